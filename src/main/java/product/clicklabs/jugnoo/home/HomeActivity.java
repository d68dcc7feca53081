/*
 * Runs the signed-in rider's whole home flow on one activity by swapping fragments in fixed
 * containers: start panel, vehicle list with fare display and options bar, place search, shuttle
 * route screens, engaged-ride panel and ride-end feedback. State lives partly in static globals
 * (Data.autoData, Data.userData, passengerScreenMode) and partly in requestModel and the fields
 * here; the fragments and dialogs read it back through the many callback getters this class
 * implements. Setting a pickup fetches home data, choosing a drop opens the booking panels,
 * selecting a region asks for a fare, and confirming either sends the request or hands a ride for
 * later to a service. While the mode is a live one, statusPoll repeats on the main looper, running
 * PassengerRequestRunnable on a single worker thread, and refreshPassengerScreen redraws whatever
 * mode the answer leaves.
 */
package product.clicklabs.jugnoo.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimevo.datastructure.GoogleGeocodeResponse;
import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.LocationFetcher;
import product.clicklabs.jugnoo.LocationUpdate;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.apis.ApiFareEstimate;
import product.clicklabs.jugnoo.apis.GeocodeCachingCallback;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.directions.JungleApisImpl;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.clicklabs.jugnoo.home.dialogs.DateTimeSelectionDialog;
import product.clicklabs.jugnoo.home.dialogs.NoServiceDialog;
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog;
import product.clicklabs.jugnoo.home.dialogs.ReviewRequestPaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleServicesDialog;
import product.clicklabs.jugnoo.home.fragments.ConfirmOptionsFragment;
import product.clicklabs.jugnoo.fixedRoute.fragments.PaymentOptionSelectorCallback;
import product.clicklabs.jugnoo.fixedRoute.fragments.ReviewRequestFragment;
import product.clicklabs.jugnoo.fixedRoute.fragments.RouteStopsDetail;
import product.clicklabs.jugnoo.fixedRoute.fragments.RoutesListFragment;
import product.clicklabs.jugnoo.fixedRoute.fragments.SelectSeatFragment;
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats;
import product.clicklabs.jugnoo.fixedRoute.model.FetchAvailableSeats;
import product.clicklabs.jugnoo.fixedRoute.model.RouteData;
import product.clicklabs.jugnoo.fixedRoute.model.Slots;
import product.clicklabs.jugnoo.fixedRoute.model.StopDetails;
import product.clicklabs.jugnoo.home.dialogs.BookingSuccessDialog;
import product.clicklabs.jugnoo.subscriptions.models.FetchFairEstimate;
import product.clicklabs.jugnoo.home.fragments.FareSummaryFragmentNew;
import product.clicklabs.jugnoo.home.fragments.InitialDropLocationFragment;
import product.clicklabs.jugnoo.home.fragments.RegionDisplayFragment;
import product.clicklabs.jugnoo.home.fragments.RegionsListFragment;
import product.clicklabs.jugnoo.home.fragments.ScheduleRideAssigningFragment;
import product.clicklabs.jugnoo.home.service.ScheduleRideIntentService;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.EndRideData;
import product.clicklabs.jugnoo.home.dialogs.CancellationOptionsDialog;
import product.clicklabs.jugnoo.home.dialogs.EditDropConfirmation;
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog;
import product.clicklabs.jugnoo.home.dialogs.RideEndFeedbackFragment;
import product.clicklabs.jugnoo.home.fragments.EngagedLayoutFragment;
import product.clicklabs.jugnoo.promotion.models.Promo;
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm;
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.retrofit.model.VehicleServices;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.utils.Utils;
import product.customer.alfa.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.mimevo.home.CallbackPaymentOptionSelector;


/**
 * The signed-in user's home: the map, the start panel, the place search, the choice of a vehicle
 * with its fare and options, and the request of a ride, followed until a driver takes it.
 */
public class HomeActivity extends BaseAppCompatActivity implements OnMapReadyCallback, LocationUpdate,
        InitialDropLocationFragment.InteractionListener, RegionsListFragment.InteractionListener,
        RegionDisplayFragment.InteractionListener, ConfirmOptionsFragment.InteractionListener,
        FareSummaryFragmentNew.InteractionListener, ApiFareEstimate.Callback,
        SearchListAdapter.SearchListActionsHandler, PromoCouponsDialog.Callback,
        VehicleFareEstimateDialog.Callback, VehicleServicesDialog.Callback,
        DateTimeSelectionDialog.Callback, RideConfirmationDialog.RideRequestConfirmListener,
        ReviewRequestPaymentOptionDialog.Callback, RoutesListFragment.InteractionListener,
        RouteStopsDetail.RouteStopsInteractionListener, SelectSeatFragment.SeatSelectListener,
        ReviewRequestFragment.InteractionListener, BookingSuccessDialog.Callback,
        EngagedLayoutFragment.InteractionListener,
        RideEndFeedbackFragment.InteractionListener, CancellationOptionsDialog.Callback, EditDropDialog.Callback {

    private static final String TAG = "HomeActivity";
    /** How often the ride's status is asked while a request or ride is under way. */
    private static final long STATUS_INTERVAL_MS = 5000;
    /**
     * Request code of the notification permission ask; onRequestPermissionsResult matches on it to
     * carry the request on.
     */
    private static final int REQUEST_CODE_PUSH = 1201;

    /** Set while a home screen is alive; pushes and links hand over to it. */
    public static Handler interruptHandler;
    /** Where the home screen is along a ride. */
    public static PassengerScreenMode passengerScreenMode = PassengerScreenMode.P_INITIAL;
    /** The last fix of the device. */
    public static Location lastKnownLocation;
    /** A scheduled ride changed elsewhere; the home screen reloads when it shows next. */
    public static boolean deferredDisplay;
    /** An online payment of the ride's end is running. */
    public static boolean paymentInProcess;

    /**
     * Null until onMapReady. Every method that draws returns early while it is null, and
     * onMapReady redraws the pickup and drop pins once the map arrives.
     */
    GoogleMap googleMap;
    /**
     * Each pin is removed before being added again, so at most one of each kind is on the map.
     */
    Marker pickupMarker, dropMarker, driverMarker;
    /**
     * The route drawn from pickup to drop: onDirectionsReceived replaces it and clearDrop removes
     * it.
     */
    Polyline routePolyline;
    PolylineOptions routePolylineOptions;
    /** A status answer is ignored while the user changes the screen. */
    boolean hasPendingUpdate;
    /** The schedule vehicle list's choice: its region id, service type and region. */
    public int pendingFare, pendingTime;
    /**
     * The vehicle the request is for. It stays null until showBookingPanels selects one or the
     * user taps one. The outstation, rental and airport checks all read its service type.
     */
    public Region selectedRegion;

    /** What the ride request will carry. */
    public static class RequestModel {
        /**
         * Null means no coupon; even a set coupon goes with the request only when its id is above
         * zero.
         */
        public PromoCoupon selectedCoupon;
        /**
         * Refilled from the user's ride coupons each time offers are opened; the coupons dialog
         * reads it through getCoupons.
         */
        public ArrayList<PromoCoupon> coupons = new ArrayList<>();
        /**
         * The extras the user ticked. They are sent as comma-joined ids and copied into autoData
         * when a request goes out; setClearServicesFlag(true) empties them.
         */
        public ArrayList<VehicleServices> selectedServices = new ArrayList<>();
        /**
         * Null books the ride now; any date makes onRequestConfirmed book it for later instead.
         */
        public Date scheduleDate;
        public boolean requestConfirmed;
    }

    /**
     * Final, so a fragment holding it keeps seeing the current choices; only its fields are
     * replaced.
     */
    public final RequestModel requestModel = new RequestModel();

    /**
     * Built in onCreate with this activity as both context and callback, so estimates come back
     * through the ApiFareEstimate.Callback methods here.
     */
    private ApiFareEstimate fareEstimate;
    /**
     * Connected in onResume and stopped in onPause, so the position follows the device only while
     * the screen is shown; getDefaultLatLng falls back to it before the first fix.
     */
    private LocationFetcher locationFetcher;
    /**
     * The return time of a round trip; only a date dialog opened with pickingReturn set fills it.
     */
    private Date returnDate;
    /** The date/time dialog open now picks the return time of a round trip, not the pickup time. */
    private boolean pickingReturn;
    /**
     * roundTrip is flipped by onTripTypeChanged or set by the regions list. confirmingRide refuses
     * a second request while one is under way. pickupChosen stops location fixes from moving a
     * pickup the user picked.
     */
    private boolean roundTrip, clearServices, confirmingRide, pickupChosen;
    /** Where the home data was last fetched for. */
    private LatLng homeDataLatLng;
    /** The home-data calls made: an answer to any but the last is for a place left since. */
    private int homeDataCalls;
    /**
     * One thread, so status calls run one at a time and in order, even if polls come faster than
     * the calls finish.
     */
    private final ExecutorService statusExecutor = Executors.newSingleThreadExecutor();
    /**
     * Times the polls on the main looper; removing statusPoll from it stops the loop.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick queues one status call and posts itself again only while isPolling holds, so
     * leaving the live modes ends the loop without an explicit stop.
     */
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            statusExecutor.execute(new PassengerRequestRunnable(HomeActivity.this, false));
            // The mode is read right after the call is queued, before that call can change it. So
            // when a status answer ends the ride, one more tick is already posted; that tick runs
            // a last call, finds the mode outside the live set and stops.
            if (isPolling()) {
                statusHandler.postDelayed(this, STATUS_INTERVAL_MS);
            }
        }
    };

    /** The schedule service's answer to a ride booked for later. */
    private final BroadcastReceiver scheduleAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread for a receiver registered without a handler, so
            // onScheduleAnswer may touch views.
            onScheduleAnswer(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the session check: onDestroy always unregisters, so the receiver must
        // be registered even when the activity finishes at once below.
        IntentFilter scheduleAnswer = new IntentFilter("product.clicklabs.jugnoo.INTENT_ACTION_SCHEDULE_RIDE_RESPONSE");
        // The export flag argument exists from API 33; NOT_EXPORTED lets only broadcasts sent from
        // within this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scheduleAnswerReceiver, scheduleAnswer, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(scheduleAnswerReceiver, scheduleAnswer);
        }
        // Everything below reads Data.userData, so with no session (for example after the process
        // was restarted) the splash screen takes over and nothing else runs.
        if (Data.userData == null) {
            startActivity(new Intent(this, SplashNewActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        // Made fresh for each home screen; onDestroy sets it back to null, so other code finds
        // null while no home screen is alive.
        interruptHandler = new Handler(Looper.getMainLooper());
        // The static mode outlives any one activity, so a new home screen always starts from the
        // start panel.
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        // autoData may be absent when no earlier response filled it; a fresh one lets setPickup
        // below store the pickup.
        if (Data.autoData == null) {
            Data.autoData = JSONParser.newAutoData();
        }
        // Until the server's services come, the screen offers rides on demand.
        Data.autoData.addOnDemandService();
        fareEstimate = new ApiFareEstimate(this, this);
        locationFetcher = new LocationFetcher(this);
        // Sets a pickup at once from the best known position. That also fetches the home data for
        // it and starts a reverse geocode for its address.
        setPickup(getDefaultLatLng(), null);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow attaches the map fragment before getMapAsync is called on it; the map itself
        // comes later, in onMapReady.
        getSupportFragmentManager().beginTransaction().replace(R.id.flMap, mapFragment).commitNow();
        mapFragment.getMapAsync(this);

        findViewById(R.id.tvPickupAddress).setOnClickListener(v -> openSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP));
        findViewById(R.id.bCancelRequest).setOnClickListener(v -> cancelRequest());
        androidx.drawerlayout.widget.DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        setupDrawer(this, drawerLayout);
        findViewById(R.id.bMenu).setOnClickListener(v -> drawerLayout.openDrawer(androidx.core.view.GravityCompat.START));
        showInitialPanel();
        syncAppListWhenDue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a sign-out made in another screen while this one was paused
        // sends it back to the splash screen.
        validateAccessToken(this);
        locationFetcher.connect(this, 10000);
        // Cleared before the fetch, so one change made elsewhere causes exactly one reload.
        if (deferredDisplay) {
            deferredDisplay = false;
            fetchHomeData();
        }
        // removeCallbacks before post keeps a single loop running across pause and resume; the
        // first status call comes at once, not after the interval.
        if (isPolling()) {
            statusHandler.removeCallbacks(statusPoll);
            statusHandler.post(statusPoll);
        }
    }

    @Override
    protected void onPause() {
        // Both the location updates and the polls stop while the screen is hidden; onResume starts
        // them again.
        locationFetcher.stopLocationUpdates();
        statusHandler.removeCallbacks(statusPoll);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scheduleAnswerReceiver);
        interruptHandler = null;
        // shutdown refuses new tasks but lets tasks already queued finish; any later execute on
        // either executor would throw RejectedExecutionException.
        statusExecutor.shutdown();
        streamClient.stopLocationStream();
        routeExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The order matters: shuttle screens first, then an open search, then a set drop. Each of
        // these takes the back press before the activity may close.
        if (closeShuttleScreen()) {
            return;
        } else if (findFragment(R.id.flSearch) != null) {
            // While the ride's drop is being edited, back counts as choosing nothing, which also
            // clears the editing flag.
            if (editingEngagedDrop) onEngagedDropSelected(null); else closeSearch();
        } else if (passengerScreenMode == PassengerScreenMode.P_INITIAL && Data.autoData.getDropLatLng() != null) {
            clearDrop();
            showInitialPanel();
        } else {
            super.onBackPressed();
        }
    }

    // ---- map and location

    @Override
    public void onMapReady(@NonNull GoogleMap map) {
        // A pickup or drop set before the map existed could not be drawn then; both pins are drawn
        // now.
        googleMap = map;
        updatePickupMarker();
        drawDropMarker();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastKnownLocation = location;
        Data.latitude = location.getLatitude();
        Data.longitude = location.getLongitude();
        // The pickup follows the device until the user picks one.
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        // The pickup moves only when none is set or the fix lies more than 100 away by
        // MapUtils.distance. So a fix 40 away leaves it, and one 150 away moves it, refetching
        // home data only if it also passes setPickup's own check.
        if (!pickupChosen && (Data.autoData.getPickupLatLng() == null
                || MapUtils.distance(Data.autoData.getPickupLatLng(), here) > 100)) {
            setPickup(here, null);
        }
    }

    /** The pickup pin where the pickup is, and the camera on it. */
    public void updatePickupMarker() {
        // Needs both the map and a pickup. A call made before the map is ready does nothing, and
        // onMapReady repeats it.
        if (googleMap == null || Data.autoData.getPickupLatLng() == null) return;
        if (pickupMarker != null) pickupMarker.remove();
        pickupMarker = googleMap.addMarker(new MarkerOptions().position(Data.autoData.getPickupLatLng())
                .title(getString(R.string.home_screen_tv_pickup)));
        // Zoom 15 on the pickup; the camera moves every time the pickup is set, including each
        // time it follows the device.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Data.autoData.getPickupLatLng(), 15));
    }

    /**
     * Always removes the old pin and draws a new one from autoData's drop, so after the drop is
     * set to null it only removes the pin.
     */
    private void drawDropMarker() {
        if (googleMap == null) return;
        if (dropMarker != null) dropMarker.remove();
        dropMarker = null;
        LatLng drop = Data.autoData.getDropLatLng();
        if (drop != null) {
            dropMarker = googleMap.addMarker(new MarkerOptions().position(drop).title(getString(R.string.home_screen_tv_drop)));
        }
    }

    /**
     * Stores the point and address in autoData, refreshes the label and pin, and refetches home
     * data when the point is far from where the data was fetched. With no address given, it starts
     * a reverse geocode whose answer calls setPickup again with the address; that second call
     * starts no geocode, so the chain ends there.
     */
    private void setPickup(LatLng latLng, String address) {
        Data.autoData.setPickupLatLng(latLng);
        Data.autoData.setSearchResultFromLocation(address == null ? "" : address, latLng);
        Data.autoData.setPickupAddress(address);
        // What the home screen offers depends on where the ride starts.
        if (homeDataLatLng == null || MapUtils.distance(homeDataLatLng, latLng) > 1000) {
            homeDataLatLng = latLng;
            fetchHomeData();
        }
        ((TextView) findViewById(R.id.tvPickupAddress)).setText(address == null || address.isEmpty()
                ? getString(R.string.home_screen_tv_current_location) : address);
        if (address == null) {
            reverseGeocode(latLng, (geocode, singleAddress) -> {
                // The address is the pickup's only while the pickup has not moved since.
                if (singleAddress != null && latLng.equals(Data.autoData.getPickupLatLng())) setPickup(latLng, singleAddress);
            });
        }
        updatePickupMarker();
    }

    /** The address at a point, from the server's geocoder. */
    private void reverseGeocode(LatLng latLng, GeocodeCachingCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("latlng", latLng.latitude + "," + latLng.longitude);
        // On Android, Retrofit runs this callback on the main thread, so it may reach the screen
        // directly.
        RestClient.getApiService().geocode(params, new Callback<GoogleGeocodeResponse>() {
            @Override
            public void success(GoogleGeocodeResponse geocode, Response response) {
                // An answer to a screen already closed is not for the pickup of the one open now.
                if (isDestroyed()) return;
                // Only the first result's formatted address is used; no results give null, which
                // setPickup's callback ignores.
                String first = geocode.getResults() == null || geocode.getResults().isEmpty() ? null
                        : geocode.getResults().get(0).formattedAddress;
                callback.onAddressResolved(geocode, first);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure is only logged; the pickup keeps its current-location label.
                Log.e(TAG, "geocode: " + error);
            }
        });
    }

    // ---- the server's home data

    /** Services, vehicles, banners, destinations and offers around the pickup. */
    private void fetchHomeData() {
        HashMap<String, String> params = new HashMap<>();
        // Reads the pickup from autoData, so a pickup must already be set; onCreate makes sure of
        // that through setPickup before any fetch.
        params.put("access_token", Data.userData.accessToken);
        params.put("latitude", String.valueOf(Data.autoData.getPickupLatLng().latitude));
        params.put("longitude", String.valueOf(Data.autoData.getPickupLatLng().longitude));
        new HomeUtil().putDefaultParams(params);
        // Each call takes the next number, and an answer is applied only if its number is still
        // the latest. For example, calls 3 and 4 are sent and 3 answers last: 3 != homeDataCalls
        // (4), so that answer is dropped and only the newest pickup's data is used.
        final int call = ++homeDataCalls;
        RestClient.getApiService().findADriver(params, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (isDestroyed() || call != homeDataCalls) return;
                try {
                    // The body is read as raw bytes and decoded as UTF-8. Any other kind of body,
                    // or bad JSON, throws into the catch, which only logs.
                    JSONObject answer = new JSONObject(new String(((retrofit.mime.TypedByteArray) result.getBody()).getBytes(), "UTF-8"));
                    // When the shared handler has dealt with the answer (it returns true), nothing
                    // more is done with it.
                    if (SplashNewActivity.handleCommonApiErrors(HomeActivity.this, answer)) return;
                    // Fills autoData from the answer; every step below reads from autoData, not
                    // from the JSON.
                    JSONParser.parseFindADriverResponse(answer);
                    // Opening the passes finishes this activity, so nothing else is drawn.
                    if (offerShuttlePasses(answer)) return;
                    showUpcomingRideBanner(answer);
                    // No regions at all means no service at the pickup; the dialog's action does
                    // nothing.
                    if (Data.autoData.getRegions().isEmpty()) {
                        new NoServiceDialog().showDialog(HomeActivity.this, () -> { });
                    }
                    // A panel is refreshed only if its fragment exists with a view; a panel shown
                    // later reads the fresh autoData on its own.
                    InitialDropLocationFragment initial = (InitialDropLocationFragment) findFragment(R.id.flInitialDrop);
                    if (initial != null && initial.getView() != null) initial.refresh(false);
                    RegionsListFragment regions = (RegionsListFragment) findFragment(R.id.flRegions);
                    if (regions != null && regions.getView() != null) regions.refreshContent();
                } catch (Exception e) {
                    Log.e(TAG, "find a driver: " + e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "find a driver: " + error);
            }
        });
    }

    // ---- panels

    @Nullable
    private Fragment findFragment(int containerId) {
        return getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Makes the container visible and replaces its fragment synchronously, so findFragment sees
     * the new one right after. AllowingStateLoss lets this run from callbacks after the state was
     * saved, but such a change is not kept if the activity is recreated.
     */
    private void show(int containerId, Fragment fragment) {
        findViewById(containerId).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
    }

    /**
     * Removes the container's fragment, if any, and hides the container; on an empty container it
     * only hides it.
     */
    private void hide(int containerId) {
        Fragment fragment = findFragment(containerId);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        findViewById(containerId).setVisibility(View.GONE);
    }

    /**
     * Hides every booking panel and the request sheet, then puts a new start panel in place. The
     * search, shuttle, engaged and ride-end containers are left as they are.
     */
    private void showInitialPanel() {
        hide(R.id.flRegions);
        hide(R.id.flRegionDisplay);
        hide(R.id.flConfirmOptions);
        hide(R.id.flFareSummary);
        findViewById(R.id.clRequestFinal).setVisibility(View.GONE);
        show(R.id.flInitialDrop, InitialDropLocationFragment.Companion.newInstance());
    }

    /** Choosing a vehicle, its fare and the request's options, once a drop is set. */
    private void showBookingPanels() {
        hide(R.id.flInitialDrop);
        findViewById(R.id.clRequestFinal).setVisibility(View.GONE);
        show(R.id.flRegions, RegionsListFragment.Companion.newInstance());
        show(R.id.flConfirmOptions, ConfirmOptionsFragment.Companion.newInstance());
        // A region chosen before is selected again, so its display and fare refresh; otherwise the
        // first visible one is chosen. With no visible regions nothing is selected, and no fare is
        // asked.
        List<Region> regions = Data.autoData.getVisibleRegions();
        if (selectedRegion == null && !regions.isEmpty()) {
            selectRegion(regions.get(0), false, true);
        } else if (selectedRegion != null) {
            selectRegion(selectedRegion, false, true);
        }
    }

    /**
     * The mode and the clicked mode are the same and the search starts empty. P_SEARCH makes
     * isRequestBlocked true while the search is open.
     */
    private void openSearch(PlaceSearchListFragment.PlaceSearchMode mode) {
        Bundle args = new Bundle();
        args.putInt(PlaceSearchListFragment.KEY_MODE, mode.getOrdinal());
        args.putInt(PlaceSearchListFragment.KEY_MODE_CLICKED, mode.getOrdinal());
        args.putString(PlaceSearchListFragment.KEY_TEXT, "");
        passengerScreenMode = PassengerScreenMode.P_SEARCH;
        show(R.id.flSearch, PlaceSearchListFragment.newInstance(args));
    }

    /**
     * Always sets P_INITIAL, whatever the mode was before. The ride-drop edit closes its search
     * through onEngagedDropSelected instead, so the live ride's mode is kept.
     */
    private void closeSearch() {
        hide(R.id.flSearch);
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        Utils.hideSoftKeyboard(this);
    }

    /**
     * Also removes the route line; redrawing from the now null drop removes the drop pin.
     */
    private void clearDrop() {
        Data.autoData.setDropLatLng(null);
        Data.autoData.setDropAddress(null);
        if (routePolyline != null) routePolyline.remove();
        routePolyline = null;
        drawDropMarker();
    }

    // ---- place search

    @Override
    public void onPlaceSelected(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode placeSearchMode) {
        // The search is shared with the ride-drop edit; while that flag is set, the result goes
        // there instead.
        if (editingEngagedDrop) {
            onEngagedDropSelected(searchResult);
            return;
        }
        closeSearch();
        // Null means the search was left without a choice; the panels stay as they were.
        if (searchResult == null) {
            return;
        }
        // A searched pickup is marked as chosen, so location fixes stop moving it. With a drop
        // already set, the fare is asked again from the new start.
        if (placeSearchMode == PlaceSearchListFragment.PlaceSearchMode.PICKUP) {
            pickupChosen = true;
            setPickup(searchResult.getLatLng(), searchResult.getAddress());
            if (Data.autoData.getDropLatLng() != null) requestFareForSelectedRegion();
        } else {
            onDropLocationSelected(searchResult);
        }
    }

    @Override
    public void onDropLocationSelected(SearchResult searchResult) {
        Data.autoData.setDropLatLng(searchResult.getLatLng());
        Data.autoData.setDropAddress(searchResult.getNameForText(this));
        Data.autoData.setRemarks(searchResult.getAddress());
        drawDropMarker();
        if (isShuttleSelected()) openShuttleRoutes(); else showBookingPanels();
    }

    @Override
    public void openAddPlace(SearchResult.Type type) {
        openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
        PlaceSearchListFragment search = (PlaceSearchListFragment) findFragment(R.id.flSearch);
        if (search != null) search.startSaving(type);
    }

    @Override
    public void onPlaceSaved() {
        InitialDropLocationFragment initial = (InitialDropLocationFragment) findFragment(R.id.flInitialDrop);
        if (initial != null && initial.getView() != null) initial.refresh(false);
    }

    // ---- start panel

    @Override
    public void onRideCancelled() {
        openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
    }

    @Override
    public void onSafetyInfoClicked() {
        // Nothing opens when the home data brought no safety info.
        if (Data.autoData.getSafetyInfo() != null) Utils.openUrl(this, Data.autoData.getSafetyInfo().getImageUrl());
    }

    @Override
    public void onPromoCouponSelected(PromoCoupon couponSelected, int couponSelectedIndex, boolean refreshNeeded) {
        // Only the choice is stored and ticked on the options bar; this method does not ask for a
        // new fare.
        requestModel.selectedCoupon = couponSelected;
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        if (confirm != null && confirm.getView() != null) confirm.updatePromoCouponTick(couponSelected);
    }

    @Override
    public void onMapRefresh() {
        fetchHomeData();
    }

    @Override
    public boolean isScheduleEnabled() {
        return Data.autoData.getSelectedServiceType() != null && Data.autoData.getSelectedServiceType().isScheduleSupported();
    }

    @Override
    public Date getScheduledPickupDate() {
        return requestModel.scheduleDate;
    }

    @Override
    public void showDateTimeDialog() {
        // 0 picks the pickup time, not the return time.
        pickBookingTime(0);
    }

    @Override
    public void onPollingResumed() {
        if (isPolling()) statusHandler.post(statusPoll);
    }

    @Override
    public void onRegionsListToggled(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    @NonNull
    @Override
    public LatLng getCurrentLatLng() {
        return getDefaultLatLng();
    }

    @NonNull
    @Override
    public LatLng getDefaultLatLng() {
        // Prefers the last fix. Before any fix it uses the fetcher's position, and before the
        // fetcher exists it uses the coordinates saved in Data.
        if (lastKnownLocation != null) {
            return new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        }
        return new LatLng(locationFetcher == null ? Data.latitude : locationFetcher.getLatitude(),
                locationFetcher == null ? Data.longitude : locationFetcher.getLongitude());
    }

    @Override
    public void onFreeRidesClicked() {
        new PartnerWithJugnooDialog().showDialog(this, getString(R.string.customer_partner_dialog_title),
                getString(R.string.customer_partner_dialog_message), () -> { });
    }

    // ---- shared getters

    @Override
    public AutoData getAutoData() {
        return Data.autoData;
    }

    @Override
    public UserData getUserData() {
        return Data.userData;
    }

    /** How booking times show: "15 Dec, 4:30 PM". */
    @Override
    public DateFormat getDateFormat() {
        // A new formatter on each call, as SimpleDateFormat keeps state while it formats and is
        // not safe to share across threads.
        return new SimpleDateFormat("dd MMM, h:mm a", Locale.ENGLISH);
    }

    /** The local date-time text that DateOperations.localToUTC reads. */
    public static DateFormat getTimeFormat() {
        // Formats the scheduled pickup and return times put into the schedule bundle.
        return new SimpleDateFormat(DateOperations.SERVER_FORMAT, Locale.ENGLISH);
    }

    @Override
    public Region getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * getRegion and getSelectedRegion answer the same field, under the name each interface asks
     * for.
     */
    @Override
    public Region getRegion() {
        return selectedRegion;
    }

    @Override
    public PromoCoupon getPromoCoupon() {
        return requestModel.selectedCoupon;
    }

    @Override
    public LatLng getPickupLatLng() {
        return Data.autoData.getPickupLatLng();
    }

    @Override
    public Package getPackage() {
        return Data.autoData.getTravelPackage();
    }

    @Override
    public boolean isScheduled() {
        // The only switch between a ride now and a ride for later: any non-null scheduleDate means
        // later.
        return requestModel.scheduleDate != null;
    }

    /**
     * Pickup, start and schedule dates all answer scheduleDate, while the return and end dates
     * answer returnDate: two values under the names each caller uses.
     */
    @Override
    public Date getPickupTime() {
        return requestModel.scheduleDate;
    }

    @Override
    public Date getReturnTime() {
        return returnDate;
    }

    @Override
    public Date getStartDate() {
        return requestModel.scheduleDate;
    }

    @Override
    public Date getEndDate() {
        return returnDate;
    }

    @Override
    public Date getScheduleDate() {
        return requestModel.scheduleDate;
    }

    @Override
    public Date getReturnDate() {
        return returnDate;
    }

    @Override
    public boolean isRoundTrip() {
        return roundTrip;
    }

    @Override
    public boolean isOutstation() {
        // A region with no service type counts as not outstation.
        return selectedRegion != null && selectedRegion.getServiceType() != null
                && selectedRegion.getServiceType() == ServiceTypeValue.OUTSTATION.getType();
    }

    @Override
    public int getScheduleOffsetMinutes() {
        return 30;
    }

    @Override
    public int getDispatchType() {
        return getScheduleDispatchType();
    }

    @Override
    public int getScheduleDispatchType() {
        // Gives 1 for an outstation or rental region and 0 otherwise. For example, a rental region
        // gives 1, and a region with no service type, or no region at all, gives 0.
        return isOutstation() || (selectedRegion != null && selectedRegion.getServiceType() != null
                && selectedRegion.getServiceType() == ServiceTypeValue.RENTAL.getType()) ? 1 : 0;
    }

    @Override
    public ApiFareEstimate getFareEstimate() {
        return fareEstimate;
    }

    @Override
    public ArrayList<LatLng> getPendingPoints(boolean pendingOnly) {
        return getDestinationLatLngs(pendingOnly);
    }

    /** The stops between the pickup and the drop; pendingOnly leaves out the ones reached. */
    public ArrayList<LatLng> getDestinationLatLngs(boolean pendingOnly) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (product.clicklabs.jugnoo.datastructure.MultiDestDatum stop : Data.autoData.getMultiDestinations()) {
            if (!pendingOnly || stop.isPending()) points.add(stop.getLatLng());
        }
        return points;
    }

    // ---- vehicles and fare

    @Override
    public void onRegionsListRequested() {
        showBookingPanels();
    }

    @Override
    public boolean openRegion(Region region) {
        // Always answers true, even when validateRegion turned the region down and nothing
        // changed.
        selectRegion(region, true, true);
        return true;
    }

    /**
     * Turns down restricted regions, with a toast only when the user tapped. It then makes the
     * region current, copies its default package and name into autoData, creates the display panel
     * if needed, refreshes the options bar and, when asked, the list, and finally asks for a fare.
     * notifyRegions is false when the tap came from the list itself, so the list is not refreshed
     * from inside its own callback.
     */
    @Override
    public boolean selectRegion(Region regionToSelect, boolean userClicked, boolean notifyRegions) {
        if (!validateRegion(regionToSelect, userClicked)) return false;
        selectedRegion = regionToSelect;
        // The package resets to the region's default on every selection, so a package chosen for
        // another vehicle does not carry over.
        Data.autoData.setTravelPackage(regionToSelect.getDefaultPackage());
        Data.autoData.setRegionName(regionToSelect.getRegionName());
        Fragment display = findFragment(R.id.flRegionDisplay);
        // The display panel is made on first use; show commits at once, so it can be found and
        // cast right after.
        if (display == null) {
            show(R.id.flRegionDisplay, RegionDisplayFragment.Companion.newInstance());
            display = findFragment(R.id.flRegionDisplay);
        }
        ((RegionDisplayFragment) display).updateRegionDisplay(0);
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        if (confirm != null && confirm.getView() != null) confirm.refreshOptions();
        RegionsListFragment regions = (RegionsListFragment) findFragment(R.id.flRegions);
        if (notifyRegions && regions != null && regions.getView() != null) regions.refreshContent();
        // The fare is asked last because requestFareForSelectedRegion needs the display panel's
        // view, which exists by now.
        requestFareForSelectedRegion();
        return true;
    }

    @Override
    public void onRegionChosenAt(int lastState, Region region) {
        selectRegion(region, true, false);
    }

    /**
     * Needs a region and a display panel with a view. The panel first tries to ask for its own
     * fare; only when it declines does the estimate go out from here, with pickup, drop, every
     * stop (reached or not), coupon, package and the schedule, round-trip and outstation flags.
     */
    private void requestFareForSelectedRegion() {
        RegionDisplayFragment display = (RegionDisplayFragment) findFragment(R.id.flRegionDisplay);
        if (selectedRegion == null || display == null || display.getView() == null) return;
        if (!display.tryRequestFare()) {
            fareEstimate.fetchFareEstimate(Data.autoData.getPickupLatLng(), Data.autoData.getDropLatLng(),
                    getDestinationLatLngs(false), 0, true, selectedRegion, requestModel.selectedCoupon,
                    getPackage(), "c_fero", isScheduled(), roundTrip, isOutstation(), false);
        }
    }

    @Override
    public void onDirectionsReceived(ArrayList<JungleApisImpl.DirectionsResult> list, String distanceText, String timeText,
                                     double distanceValue, double timeValue, PromoCoupon promoCoupon, boolean callFareEstimate) {
        // Only the first route of the answer is drawn. An empty or missing list, or no map yet,
        // leaves the line, camera and stored estimates as they were.
        if (googleMap == null || list == null || list.isEmpty()) return;
        if (routePolyline != null) routePolyline.remove();
        routePolylineOptions = new PolylineOptions().addAll(list.get(0).getPath()).width(Utils.dpToPx(this, 4f))
                .color(androidx.core.content.ContextCompat.getColor(this, R.color.theme_color));
        routePolyline = googleMap.addPolyline(routePolylineOptions);
        // The camera fits the whole route with 48dp of padding, converted to pixels.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : list.get(0).getPath()) bounds.include(point);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(this, 48f)));
        Data.autoData.setEstimatedDistance(distanceValue);
        Data.autoData.setEstimatedTime(timeValue);
    }

    @Override
    public void showEditFareDialog(String currency, double fare, double rideDistance, String rideDistanceUnit, double rideTime,
                                   String rideTimeUnit, int poolFareId, double convenienceCharge, String text, double tollCharge) {
        // The fare is stored in two places: in autoData for the request and the confirmation
        // dialog, and on the selected region for its fare summary.
        Data.autoData.setEstimatedFare(fare);
        // The estimate is the chosen vehicle's fare for this trip, which its fare summary shows.
        Region.RegionFare regionFare = new Region.RegionFare();
        regionFare.fare = fare;
        regionFare.currency = currency;
        if (selectedRegion != null) selectedRegion.setRegionFare(regionFare);
        RegionDisplayFragment display = (RegionDisplayFragment) findFragment(R.id.flRegionDisplay);
        if (display != null && display.getView() != null) {
            // A null currency falls back to the default one, and null units or text become empty
            // strings, so the display does not get null for them.
            display.showFareEstimate(currency == null ? Data.getDefaultCurrency() : currency, fare, rideDistance,
                    rideDistanceUnit == null ? "" : rideDistanceUnit, rideTime, rideTimeUnit == null ? "" : rideTimeUnit,
                    poolFareId, convenienceCharge, text == null ? "" : text, tollCharge);
        }
    }

    @Override
    public void showFareRange(String currency, String minFare, String maxFare, double convenienceCharge, double tollCharge) {
        RegionDisplayFragment display = (RegionDisplayFragment) findFragment(R.id.flRegionDisplay);
        if (display != null && display.getView() != null) {
            display.showFareRange(currency == null ? Data.getDefaultCurrency() : currency, minFare, maxFare,
                    convenienceCharge, tollCharge);
        }
    }

    @Override
    public void onFareLoadStarted() {
    }

    @Override
    public void onFareLoadFinished() {
        RegionsListFragment regions = (RegionsListFragment) findFragment(R.id.flRegions);
        if (regions != null && regions.getView() != null) regions.hideProgress();
    }

    @Override
    public void onFareEstimateHidden() {
    }

    @Override
    public void onFareClicked() {
        // Outstation trips show the full fare summary as a panel; every other service shows the
        // estimate as a dialog.
        if (selectedRegion == null) return;
        if (isOutstation()) {
            show(R.id.flFareSummary, FareSummaryFragmentNew.Companion.newInstance());
        } else {
            VehicleFareEstimateDialog.Companion.newInstance().show(getSupportFragmentManager(), VehicleFareEstimateDialog.class.getSimpleName());
        }
    }

    @Override
    public void onOffersClicked() {
        onPromoCouponClicked();
    }

    @Override
    public void openOffers() {
        onPromoCouponClicked();
    }

    @Override
    public void onTripTypeChanged() {
        // Flips the trip type and asks for the fare again, since the estimate carries the
        // round-trip flag.
        roundTrip = !roundTrip;
        requestFareForSelectedRegion();
    }

    @Override
    public void pickBookingTime(int isReturn) {
        // 1 picks the return time and any other value the pickup time. The dialog opens on the
        // date already chosen for that slot, or null if none was chosen.
        pickingReturn = isReturn == 1;
        DateTimeSelectionDialog.Companion.newInstance(pickingReturn ? returnDate : requestModel.scheduleDate, 2, 30)
                .show(getSupportFragmentManager(), DateTimeSelectionDialog.class.getSimpleName());
    }

    @Override
    public void openPickupTimePicker() {
        showDateTimeDialog();
    }

    @Override
    public void refreshBookingTimes() {
        RegionsListFragment regions = (RegionsListFragment) findFragment(R.id.flRegions);
        if (regions != null && regions.getView() != null) regions.updateBookingDateTimes();
    }

    @Override
    public void openOutstationDestination() {
        openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
    }

    // ---- request options

    @Override
    public boolean isFlightNumberRequired() {
        return selectedRegion != null && selectedRegion.getServiceType() != null
                && selectedRegion.getServiceType() == ServiceTypeValue.AIRPORT.getType();
    }

    @Override
    public void onPaymentModeClicked() {
        // Opens on the current payment option; the choice comes back through
        // getPaymentOptionSelector.
        ReviewRequestPaymentOptionDialog.Companion.newInstance(Data.autoData.getPaymentOption(), null)
                .show(getSupportFragmentManager(), ReviewRequestPaymentOptionDialog.class.getSimpleName());
    }

    @Override
    public void onPromoCouponClicked() {
        // Read again from the user's ride coupons each time, so the dialog shows the current set;
        // with none, a toast shows and no dialog opens.
        requestModel.coupons = Data.userData.getCoupons(product.clicklabs.jugnoo.datastructure.ProductType.AUTO, this, false);
        if (requestModel.coupons.isEmpty()) {
            Utils.showToast(this, getString(R.string.home_screen_tv_no_offers_available));
        } else {
            PromoCouponsDialog.Companion.newInstance().show(getSupportFragmentManager(), PromoCouponsDialog.class.getSimpleName());
        }
    }

    @Override
    public void onScheduleClicked() {
        showDateTimeDialog();
    }

    @Override
    public void onServicesClicked() {
        // No dialog opens when there is no region or its vehicle offers no extras.
        if (selectedRegion == null || selectedRegion.getVehicleServices() == null) return;
        VehicleServicesDialog.Companion.newInstance().show(getSupportFragmentManager(), VehicleServicesDialog.class.getSimpleName());
    }

    @Override
    public boolean shouldClearServices() {
        return clearServices;
    }

    @Override
    public void setClearServicesFlag(boolean isClearServiceArray) {
        // true also empties the current choice, so a request made afterwards carries no extras.
        clearServices = isClearServiceArray;
        if (isClearServiceArray) requestModel.selectedServices.clear();
    }

    @Override
    public boolean isReviewRequired() {
        return Data.autoData.getSelectedServiceType() != null && Data.autoData.getSelectedServiceType().isReviewRequest();
    }

    @Override
    public boolean isReturnDateRequired() {
        // A return date is needed only for an outstation round trip; scheduleRide sends one only
        // then.
        return roundTrip && isOutstation();
    }

    @Override
    public boolean validateRegion(Region region, boolean showToast) {
        // Restricted only when getRestrictedBooking is exactly 1; null or any other value leaves
        // the region bookable.
        boolean restricted = region.getRestrictedBooking() != null && region.getRestrictedBooking() == 1;
        if (restricted && showToast) {
            Utils.showToast(this, getString(R.string.home_screen_alert_vehicle_not_available_here));
        }
        return !restricted;
    }

    @Override
    public void onDestinationRequired() {
        openSearch(PlaceSearchListFragment.PlaceSearchMode.DROP);
    }

    @Override
    public boolean isRequestBlocked() {
        // Blocked in any mode but the start (searching, requesting, riding) and while a confirm is
        // under way.
        return passengerScreenMode != PassengerScreenMode.P_INITIAL || confirmingRide;
    }

    @Override
    public boolean shouldBlockRegion(Region region) {
        // On a restricted region, validateRegion also shows the not-available toast.
        return !validateRegion(region, true);
    }

    @Override
    public boolean canProceedToRequest() {
        // Only a pickup is needed; onRequestConfirmed sends the drop only when there is one.
        return Data.autoData.getPickupLatLng() != null;
    }

    /** The ride's summary with a tip to add, before the request goes out. */
    @Override
    public void showRequestPopup() {
        if (selectedRegion == null) return;
        // A missing estimate shows as a fare of 0 in the dialog.
        Double fare = Data.autoData.getEstimatedFare();
        RideConfirmationDialog.Companion.newInstance(new RequestRideConfirm(Data.autoData.getPickupAddress(null),
                Data.autoData.getDropAddress(), selectedRegion.getRegionName(), selectedRegion.getImages() == null ? null : selectedRegion.getImages().getImageUrl(),
                Data.autoData.getSuggestion(), Data.autoData.getCurrency(), fare == null ? 0 : fare, 0, 0, true))
                .show(getSupportFragmentManager(), RideConfirmationDialog.class.getSimpleName());
    }

    @Override
    public void onFaresUpdated() {
        requestFareForSelectedRegion();
    }

    @Override
    public void submitRegionRequest(Region region) {
        // Makes the region current without selectRegion's validation or autoData updates, and
        // sends the request at once.
        selectedRegion = region;
        onRequestConfirmed();
    }

    @Override
    public void onPushPermissionRequired() {
        // Below API 33 there is no runtime notification permission, so the request goes on
        // directly; it also goes on directly when the permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            onPushPermissionAnswered();
        } else {
            // The answer arrives in onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PUSH);
        }
    }

    /** Asked or not, the request goes on: pushes only tell of the ride, the status calls follow it too. */
    private void onPushPermissionAnswered() {
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        // The options bar is asked to submit, rather than onRequestConfirmed being called
        // directly; if the bar is gone, nothing is sent.
        if (confirm != null && confirm.getView() != null) confirm.submitRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PUSH) onPushPermissionAnswered();
    }

    @Override
    public boolean isOfferValidForPaymentMode() {
        // Uses the same rule as isCouponValidForServiceType.
        return isCouponValidForServiceType(requestModel.selectedCoupon);
    }

    @Override
    public void onFragmentReady() {
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        if (confirm != null && selectedRegion != null) confirm.refreshOptions();
    }

    // ---- the request and its status

    /** Asks the server for a driver for the chosen vehicle from the pickup to the drop. */
    @Override
    public void onRequestConfirmed() {
        // A second confirm while one is under way is dropped; either answer of the call clears
        // confirmingRide.
        if (selectedRegion == null || confirmingRide) return;
        // Any schedule date turns the request into a booking for later, and nothing below runs.
        if (isScheduled()) {
            scheduleRide();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        LatLng pickup = Data.autoData.getPickupLatLng();
        // The pickup is used without a null check, so a pickup must already be set
        // (canProceedToRequest checks this).
        params.put("latitude", String.valueOf(pickup.latitude));
        params.put("longitude", String.valueOf(pickup.longitude));
        params.put("pickup_location_address", Data.autoData.getPickupAddress(null));
        LatLng drop = Data.autoData.getDropLatLng();
        // The drop is optional; without one, none of the three drop keys is sent.
        if (drop != null) {
            params.put("op_drop_latitude", String.valueOf(drop.latitude));
            params.put("op_drop_longitude", String.valueOf(drop.longitude));
            params.put("drop_location_address", String.valueOf(Data.autoData.getDropAddress()));
        }
        params.put("region_id", String.valueOf(selectedRegion.getRegionId()));
        params.put("vehicle_type", String.valueOf(selectedRegion.getVehicleType()));
        params.put("ride_type", String.valueOf(selectedRegion.getRideType()));
        params.put("preferred_payment_mode", String.valueOf(Data.autoData.getPaymentOption()));
        if (isFlightNumberRequired()) params.put("flight_number", Data.autoData.getCancelReason());
        params.put("customer_note", Data.autoData.getSuggestion() == null ? "" : Data.autoData.getSuggestion());
        // A coupon goes with the request only if its id is above zero; a coupon with id 0, for
        // example, is left out.
        if (requestModel.selectedCoupon != null && requestModel.selectedCoupon.getId() > 0) {
            params.put("coupon_to_apply", String.valueOf(requestModel.selectedCoupon.getId()));
        }
        if (Data.autoData.getEstimatedFare() != null) {
            params.put("customer_fare_estimate", String.valueOf(Data.autoData.getEstimatedFare()));
        }
        // The extras go as comma-joined ids, for example 4,9; nothing is put when none were
        // ticked.
        addVehicleServicesParam(params, "vehicle_service_ids");
        if (getPackage() != null) params.put("package_id", String.valueOf(getPackage().getPackageId()));
        // The extra params go in last, so any key above with the same name is replaced by theirs.
        params.putAll(Data.autoData.getExtraParams());
        // A copy goes into autoData, so later changes to the choice do not alter what was
        // requested.
        Data.autoData.setVehicleServices(new ArrayList<>(requestModel.selectedServices));
        // A tip is sent only when it is above zero.
        if (Data.rideData.getTipAmount() > 0) params.put("tip_amount", String.valueOf(Data.rideData.getTipAmount()));
        // Set just before the call, so onRequestConfirmed and isRequestBlocked refuse another
        // request until an answer clears it.
        confirmingRide = true;
        new ApiCommon<SettleUserDebt>(this).execute(params, com.mimevo.feed.ui.api.ApiName.REQUEST_RIDE,
                new APICommonCallback<SettleUserDebt>() {
                    @Override
                    public void onSuccess(SettleUserDebt answer, String message, int flag) {
                        confirmingRide = false;
                        // P_REQUEST_FINAL is one of the live modes. Any earlier loop is removed
                        // and the first status call comes one interval later, so exactly one loop
                        // runs.
                        passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
                        refreshPassengerScreen();
                        statusHandler.removeCallbacks(statusPoll);
                        statusHandler.postDelayed(statusPoll, STATUS_INTERVAL_MS);
                    }

                    @Override
                    public boolean onError(SettleUserDebt answer, String message, int flag) {
                        // Clearing the guard lets the user try again after a failure.
                        confirmingRide = false;
                        return false;
                    }
                });
    }

    /** A ride for later goes to the schedule service, which books it and broadcasts the answer. */
    private void scheduleRide() {
        // Packs the same trip into a bundle, with the region as Gson JSON and the times as
        // SERVER_FORMAT text, then shows the waiting sheet and starts the service. confirmingRide
        // stays set until onScheduleAnswer clears it.
        Bundle ride = new Bundle();
        LatLng pickup = Data.autoData.getPickupLatLng();
        ride.putDouble("pickup_latitude", pickup.latitude);
        ride.putDouble("pickup_longitude", pickup.longitude);
        ride.putString("pickup_location_address", Data.autoData.getPickupAddress(null));
        LatLng drop = Data.autoData.getDropLatLng();
        if (drop != null) {
            ride.putDouble("drop_latitude", drop.latitude);
            ride.putDouble("drop_longitude", drop.longitude);
            ride.putString("drop_location_address", String.valueOf(Data.autoData.getDropAddress()));
        }
        ride.putString("region", new com.google.gson.Gson().toJson(selectedRegion));
        ride.putInt("schedule_ride_selected_region_id", selectedRegion.getRegionId());
        ride.putInt("vehicle_type", selectedRegion.getVehicleType());
        ride.putInt("preferred_payment_mode", Data.autoData.getPaymentOption());
        ride.putString("customer_note", Data.autoData.getSuggestion() == null ? "" : Data.autoData.getSuggestion());
        // scheduleDate is not null here, as only isScheduled leads to this method.
        ride.putString("schedule_ride_formated_date_time", getTimeFormat().format(requestModel.scheduleDate));
        if (getPackage() != null) ride.putInt("package_id", getPackage().getPackageId());
        HashMap<String, String> services = new HashMap<>();
        addVehicleServicesParam(services, "vehicle_services");
        // addVehicleServicesParam fills a scratch map, so the bundle gets the same comma-joined
        // form the request uses.
        if (!services.isEmpty()) ride.putString("vehicle_services", services.get("vehicle_services"));
        // The return time goes only for an outstation round trip that has one chosen.
        if (isReturnDateRequired() && returnDate != null) {
            ride.putString("schedule_ride_formated_date_time_return", getTimeFormat().format(returnDate));
        }
        if (isFlightNumberRequired()) ride.putString("flight_number", Data.autoData.getCancelReason());
        confirmingRide = true;
        ScheduleRideAssigningFragment.Companion.newInstance(ride)
                .show(getSupportFragmentManager(), ScheduleRideAssigningFragment.class.getSimpleName());
        ScheduleRideIntentService.launch(this, ride);
    }

    /**
     * A booked ride shows the server's message and, back on the start panel, the banner of the
     * next scheduled ride; a refusal shows its message and leaves the confirm panel as it was.
     */
    private void onScheduleAnswer(Intent intent) {
        // The guard is cleared and the waiting sheet dismissed first, whatever the outcome.
        confirmingRide = false;
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(ScheduleRideAssigningFragment.class.getSimpleName());
        if (sheet != null) ((ScheduleRideAssigningFragment) sheet).dismissAllowingStateLoss();
        // The service's error text is the message to show if the response cannot be read.
        String message = intent.getStringExtra("error");
        try {
            // A missing or malformed response throws into the catch, which keeps the error text
            // or, without one, uses the generic message.
            JSONObject answer = new JSONObject(intent.getStringExtra("response"));
            // When the shared handler has dealt with the answer, no popup shows here.
            if (SplashNewActivity.handleCommonApiErrors(this, answer)) return;
            message = JSONParser.getServerMessage(answer);
            // Only ACTION_COMPLETE resets the booking: the times and drop are cleared, the start
            // panel returns, and the home data is fetched again, which brings the upcoming-ride
            // banner. Any other flag leaves the vehicle and times in place, so the user can try
            // again.
            if (answer.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                requestModel.scheduleDate = null;
                returnDate = null;
                clearDrop();
                showInitialPanel();
                fetchHomeData();
            }
        } catch (Exception e) {
            if (message == null) message = getString(R.string.alert_some_error_occured_try_again);
        }
        DialogPopup.alertPopup(this, "", message);
    }

    private void cancelRequest() {
        HashMap<String, String> params = new HashMap<>();
        new ApiCommon<SettleUserDebt>(this).execute(params, com.mimevo.feed.ui.api.ApiName.CANCEL_REQUEST_BY_CUSTOMER,
                new APICommonCallback<SettleUserDebt>() {
                    @Override
                    public void onSuccess(SettleUserDebt answer, String message, int flag) {
                        // On success, polling stops and the screen returns to the start mode; a
                        // failure leaves the request sheet and the polling as they were.
                        statusHandler.removeCallbacks(statusPoll);
                        passengerScreenMode = PassengerScreenMode.P_INITIAL;
                        refreshPassengerScreen();
                    }

                    @Override
                    public boolean onError(SettleUserDebt answer, String message, int flag) {
                        return false;
                    }
                });
    }

    private boolean isPolling() {
        // The three live modes, in which a request or ride is under way; statusPoll, onResume and
        // onPollingResumed all use this to decide whether to poll.
        return passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                || passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                || passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
    }

    /** Puts the chosen extras of the vehicle under this key, as their ids joined by commas. */
    public void addVehicleServicesParam(HashMap<String, String> params, String key) {
        // An empty choice puts nothing under the key, not an empty string. For example, extras
        // with ids 4 and 9 give key -> 4,9.
        if (requestModel.selectedServices.isEmpty()) return;
        StringBuilder ids = new StringBuilder();
        for (VehicleServices service : requestModel.selectedServices) {
            if (ids.length() > 0) ids.append(',');
            ids.append(service.getId());
        }
        params.put(key, ids.toString());
    }

    /** Shows the screen of the mode the status answer left. */
    public void refreshPassengerScreen() {
        // In a live mode the booking panels give way to the request sheet: with no driver it says
        // a driver is being found and offers cancel; with a driver the text follows the mode and
        // the ride panel takes over. Any other mode ends the ride view: the ride panel goes, the
        // driver is cleared, ride-end feedback shows when there is end data, and the start panel
        // returns unless it is already there.
        TextView status = findViewById(R.id.tvRequestStatus);
        switch (passengerScreenMode) {
            case P_REQUEST_FINAL:
            case P_DRIVER_ARRIVED:
            case P_IN_RIDE:
                hide(R.id.flInitialDrop);
                hide(R.id.flRegions);
                hide(R.id.flRegionDisplay);
                hide(R.id.flConfirmOptions);
                hide(R.id.flFareSummary);
                findViewById(R.id.clRequestFinal).setVisibility(View.VISIBLE);
                if (Data.autoData.getDriverInfo() == null) {
                    status.setText(R.string.home_screen_tv_finding_a_driver);
                    findViewById(R.id.bCancelRequest).setVisibility(View.VISIBLE);
                } else {
                    // P_DRIVER_ARRIVED and P_IN_RIDE have their own texts; P_REQUEST_FINAL with a
                    // driver means the driver is on the way.
                    status.setText(getString(passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                                    ? R.string.home_screen_tv_driver_arrived_format
                                    : passengerScreenMode == PassengerScreenMode.P_IN_RIDE
                                    ? R.string.home_screen_tv_in_ride_with_format
                                    : R.string.home_screen_tv_driver_on_the_way_format,
                            Data.autoData.getDriverInfo().getName()));
                    findViewById(R.id.bCancelRequest).setVisibility(View.GONE);
                    showEngagedPanel();
                }
                break;
            default:
                // This must run before the driver is cleared, because it keeps the driver in
                // endedRideDriver for the ride-end screen.
                hideEngagedPanel();
                Data.autoData.setDriverInfo(null);
                showRideEndFeedback();
                // The start panel is rebuilt only when absent, so a refresh while already in the
                // start mode does not reset what the user is choosing.
                if (findFragment(R.id.flInitialDrop) == null) {
                    clearDrop();
                    showInitialPanel();
                }
        }
    }

    // ---- what the status runnables and the dialogs reach statically

    /** The bottom sheet the status call may fill, or null. */
    public static View getSheetView(HomeActivity activity) {
        // Static, so code that holds only the activity, such as the status runnables, can reach
        // its views.
        return activity.findViewById(R.id.clRequestFinal);
    }

    /** The ETA card of the start panel, after a request or ride ended. */
    public static void updateEtaCard(HomeActivity activity, boolean animate, boolean fetch) {
        // Only fetch has an effect: it fetches the home data again, which refreshes the start
        // panel's contents.
        if (fetch) activity.fetchHomeData();
    }

    public static void setConfirmingRide(HomeActivity activity, boolean confirming) {
        // Lets the status runnables lift the request guard.
        activity.confirmingRide = confirming;
    }

    /** The place search shown for this mode, or null. */
    public static PlaceSearchListFragment findPlaceSearchListFragment(HomeActivity activity, PassengerScreenMode mode) {
        // Whatever search the container holds is returned, whichever mode it was opened for.
        Fragment fragment = activity.findFragment(R.id.flSearch);
        return fragment instanceof PlaceSearchListFragment ? (PlaceSearchListFragment) fragment : null;
    }

    /** A coupon that may go with the chosen drop: any valid one (a coupon names no area here). */
    public static boolean isCouponApplicable(PromoCoupon coupon) {
        // Null counts as applicable, so having no coupon never blocks.
        return coupon == null || coupon.isValid();
    }

    /** A coupon that may go with the chosen payment: any, but for cash-only coupons paid by card. */
    public static boolean isCouponValidForServiceType(PromoCoupon coupon) {
        // True for no coupon, a valid coupon, or a cash payment. An invalid coupon with any
        // payment other than cash is the only case that gives false.
        return coupon == null || coupon.isValid() || Data.autoData.getPaymentOption() == PaymentOption.CASH.getOrdinal();
    }

    /**
     * A screen of a signed-in session checks that the saved session is still the one it runs
     * with; when the user signed out meanwhile, it goes back to the splash screen.
     */
    public static void validateAccessToken(Activity activity) {
        // Compares the token in memory with the one saved on the device. On a mismatch, the
        // session is dropped and the task cleared, so no screen of the old session stays under the
        // splash screen.
        if (Data.userData != null
                && !Data.userData.accessToken.equals(AccessTokenGenerator.getAccessTokenPair(activity).first)) {
            Data.userData = null;
            activity.startActivity(new Intent(activity, SplashNewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
    }

    // --- needed by home dialogs (helper) ---


    public void setSelectedRegion(Region selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public interface RegionSelector {
        Region getSelectedRegion();
    }

    public RegionSelector getRegionSelector() {
        // Hands out a method reference, so each call reads the selection at that moment, not when
        // the selector was made.
        return this::getSelectedRegion;
    }

    @Override
    public ArrayList<PromoCoupon> getCoupons() {
        return requestModel.coupons;
    }

    @Override
    public void onCouponChosen(PromoCoupon couponSelected, int couponSelectedIndex, boolean refreshNeeded) {
        onPromoCouponSelected(couponSelected, couponSelectedIndex, refreshNeeded);
    }

    @Override
    public void onInviteFriendsRequested() {
        // Opens what the menu's free-rides item opens, from the current best-known position.
        product.clicklabs.jugnoo.home.adapters.MenuAdapter.onClickAction(
                product.clicklabs.jugnoo.datastructure.MenuInfoTags.FREE_RIDES.getTag(), 0, 0, this, getDefaultLatLng());
    }

    /**
     * The ride request's selector: it reads autoData's pickup payment option and writes its
     * payment option.
     */
    private final CallbackPaymentOptionSelector paymentOptionSelector = new CallbackPaymentOptionSelector() {
        @Override
        public void onPaymentOptionSelected(PaymentOption paymentOption) {
            setSelectedPaymentOption(paymentOption.getOrdinal());
        }

        @Override
        public boolean isRazorpayEnabled() {
            // An option counts as enabled only when getValidPaymentOption returns that same option
            // unchanged.
            int razorpay = PaymentOption.RAZOR_PAY.getOrdinal();
            return MyApplication.getInstance().getWalletCore().getValidPaymentOption(razorpay) == razorpay;
        }

        @Override
        public int getSelectedPaymentOption() {
            return Data.autoData.getPickupPaymentOption();
        }

        @Override
        public void setSelectedPaymentOption(int paymentOption) {
            Data.autoData.setPaymentOption(paymentOption);
        }

        @Override
        public void onSelectionFinished() {
        }
    };

    @Override
    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
        // While a shuttle review is the top screen, its own selector is handed out, pointed at
        // that review; otherwise the ride request's selector is.
        if (shuttleReview() != null) return shuttlePaymentSelector(shuttleReview());
        return paymentOptionSelector;
    }

    @Override
    public void onPaymentDialogDismiss() {
    }

    /** The chosen way to pay shows on the options bar. */
    @Override
    public void onPaymentModeUpdated() {
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        // Redraws the options bar for the current region, so it shows the new payment mode.
        if (confirm != null && confirm.getView() != null && selectedRegion != null) confirm.updateRegionViews(selectedRegion);
    }

    @Override
    public ArrayList<VehicleServices> getAvailableServices() {
        // Null when no region is chosen.
        return selectedRegion != null ? selectedRegion.getVehicleServices() : null;
    }

    @Override
    public ArrayList<VehicleServices> getSelectedServices() {
        return requestModel.selectedServices;
    }

    @Override
    public void onServicesConfirmed(ArrayList<VehicleServices> vehicleServicesList) {
        // A null answer is stored as an empty list, so the request and addVehicleServicesParam
        // never see null.
        requestModel.selectedServices = vehicleServicesList != null ? vehicleServicesList : new ArrayList<>();
        ConfirmOptionsFragment confirm = (ConfirmOptionsFragment) findFragment(R.id.flConfirmOptions);
        if (confirm != null && confirm.getView() != null) confirm.setSelectedServices(requestModel.selectedServices);
    }

    @Override
    public void onDateSelected(Date selectedDate) {
        // pickingReturn, set when the dialog was opened, decides which of the two times the chosen
        // date fills.
        if (pickingReturn) returnDate = selectedDate; else requestModel.scheduleDate = selectedDate;
        refreshBookingTimes();
    }

    @Override
    public void onOkConfirmed(boolean pickup) {
        requestModel.requestConfirmed = true;
        onRequestConfirmed();
    }

    @Override
    public void onCancelConfirmed(boolean pickup) {
        requestModel.requestConfirmed = false;
    }

    /**
     * A screen opened without a signed-in session (the process was restarted meanwhile) goes
     * back to the splash screen; returns whether it did.
     */
    public static boolean redirectIfSessionLost(Activity activity) {
        // Returns true whenever the session is gone, even if the activity is null and nothing was
        // started.
        if (Data.userData != null) {
            return false;
        }
        if (activity != null) {
            activity.startActivity(new Intent(activity, SplashNewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
        return true;
    }

    /**
     * The user's next ride yet to come, as the home data names it (upcoming_ride), in a banner at
     * the top of the map: when it is, its status, the vehicle and when its driver can be tracked.
     * A tap lists the scheduled rides; without one the banner goes.
     */
    void showUpcomingRideBanner(JSONObject answer) {
        JSONObject next = answer.optJSONObject("upcoming_ride");
        // A missing upcoming_ride clears the stored ride, so the banner goes too.
        Data.autoData.setUpcomingRide(next == null ? null
                : new com.google.gson.Gson().fromJson(next.toString(), product.clicklabs.jugnoo.home.schedulerides.UpcomingRide.class));
        android.widget.FrameLayout container = findViewById(R.id.flScheduleRideBanner);
        product.clicklabs.jugnoo.home.schedulerides.UpcomingRide ride = Data.autoData.getUpcomingRide();
        // Old banner views are removed first, so at most one banner shows.
        container.removeAllViews();
        container.setVisibility(ride == null ? View.GONE : View.VISIBLE);
        if (ride == null) return;
        product.clicklabs.jugnoo.databinding.LayoutScheduleRideBannerBinding banner =
                androidx.databinding.DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_schedule_ride_banner, container, true);
        banner.tvDatePickupTime.setText(getString(R.string.ride_transactions_screen_tv_scheduled_for_format,
                DateOperations.formatDisplayDateTime(ride.getPickupDateIso())));
        banner.tvRideStatus.setText(ride.getStatusText());
        banner.tvVehicleType.setText(ride.getVehicleName());
        Double alarm = ride.getSchedulerAlarmTime();
        // An alarm time above zero shows the tracking text with that number formatted; null, zero
        // or less shows the local pickup time instead.
        banner.tvDriverStartTime.setText(alarm != null && alarm > 0
                ? getString(R.string.upcoming_rides_screen_tv_schedule_ride_driver_tracking_info_format, Utils.getDecimalFormat().format(alarm))
                : ride.getPickupTimeLocal());
        // The tap opens the list of scheduled rides.
        banner.cardView.setOnClickListener(v -> startActivity(new Intent(this, product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesActivity.class)));
    }

    // ---- shuttle routes: a shuttle service's trip opens its routes, stops, seats and booking

    private PaymentOptionSelectorCallback shuttleSelector;

    /** The chosen service runs shuttles on fixed routes. */
    private boolean isShuttleSelected() {
        // Uses the service type autoData holds as selected; no service type counts as not shuttle.
        return Data.autoData.getSelectedServiceType() != null && Data.autoData.getSelectedServiceType().isShuttle();
    }

    private void openShuttleRoutes() {
        // The routes list replaces the start panel with no back-stack entry, so it is the root
        // that later shuttle screens are stacked on.
        hide(R.id.flInitialDrop);
        show(R.id.flShuttle, RoutesListFragment.Companion.newInstance());
    }

    /** A shuttle screen over the routes list, or the list itself, closes; returns whether one did. */
    private boolean closeShuttleScreen() {
        // With screens stacked over the list, back pops the top one; with only the list left, it
        // leaves the shuttle flow as onBack does.
        if (findFragment(R.id.flShuttle) == null) return false;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            onBack();
        }
        return true;
    }

    /**
     * Added over the list rather than replacing it, so the list fragment stays alive with its
     * state while a screen is on top; each screen goes on the back stack under its class name.
     */
    private void addShuttleScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.flShuttle, fragment)
                .addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }

    @Nullable
    private RoutesListFragment shuttleRoutes() {
        // When a screen is stacked, the container's top is that screen, so every fragment is
        // searched; the last RoutesListFragment found wins.
        Fragment routes = getSupportFragmentManager().findFragmentById(R.id.flShuttle);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RoutesListFragment) routes = fragment;
        }
        return routes instanceof RoutesListFragment ? (RoutesListFragment) routes : null;
    }

    @Nullable
    private ReviewRequestFragment shuttleReview() {
        // Found only when the review is the top screen of the shuttle container.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.flShuttle);
        return top instanceof ReviewRequestFragment ? (ReviewRequestFragment) top : null;
    }

    private CallbackPaymentOptionSelector shuttlePaymentSelector(ReviewRequestFragment review) {
        // One selector is made once and pointed again at the current review each time it is handed
        // out.
        if (shuttleSelector == null) shuttleSelector = new PaymentOptionSelectorCallback();
        shuttleSelector.fragment = review;
        return shuttleSelector;
    }

    @Override
    public void openFairEstimate(RouteData selectedRoute, FetchFairEstimate fairEstimateData, ArrayList<BookedSeats> selectedSeats,
                                 String journeyId, String formatedDate, Date dateSelected) {
        addShuttleScreen(ReviewRequestFragment.Companion.newInstance(selectedRoute, fairEstimateData, selectedSeats, journeyId,
                formatedDate, dateSelected, selectedRoute.getActiveSlot()));
    }

    @Override
    public void openStopDetails(ArrayList<StopDetails> data, int pickupStopId, int dropStopId) {
        addShuttleScreen(RouteStopsDetail.Companion.newInstance(data, pickupStopId, dropStopId));
    }

    @Override
    public void onBack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every stacked shuttle screen before the
        // container is hidden and the start panel returns.
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hide(R.id.flShuttle);
        clearDrop();
        showInitialPanel();
    }

    @Override
    public void openSeatSelection(FetchAvailableSeats fetchAvailableSeats, ArrayList<BookedSeats> selectedSeats, Slots selectedSlot,
                                  RouteData selectedRoute, String pickupAddress, String dropAddress, Date dateSelected) {
        addShuttleScreen(SelectSeatFragment.Companion.newInstance(fetchAvailableSeats, selectedSeats));
    }

    @Override
    public void onClose() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onSeatInfoConfirmed(BookedSeats seatInfo) {
        RoutesListFragment routes = shuttleRoutes();
        if (routes != null) routes.selectSeat(seatInfo);
    }

    @Override
    public void onSeatsChanged(ArrayList<BookedSeats> currentSeatsSelected) {
    }

    @Override
    public void onSeatDeselected(BookedSeats seatInfo) {
        RoutesListFragment routes = shuttleRoutes();
        if (routes != null) routes.deselectSeat(seatInfo);
    }

    @Override
    public void onSeatSelectionDone() {
        // The seat screen is popped first, so the list is back on top when it applies the choice.
        getSupportFragmentManager().popBackStackImmediate();
        RoutesListFragment routes = shuttleRoutes();
        if (routes != null) routes.applySeatSelection();
    }

    @Override
    public void onBackRequested() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    /** The booking is made: the shuttle screens close and the start panel shows. */
    @Override
    public void onBookingDone() {
        onBack();
    }

    // ---- shuttle passes: an operator in shuttle mode offers its passes on the way in

    private boolean shuttlePassesOffered;

    /**
     * In shuttle mode (the server says so while the user holds no pass) the passes on sale open in
     * place of the home screen, once; their skip comes back here with skip_feedback set. Returns
     * whether they opened.
     */
    private boolean offerShuttlePasses(JSONObject answer) {
        // The shuttle mode is stored from every answer, as 0 when the key is missing.
        Data.autoData.setShuttleMode(answer.optInt("shuttle_mode", 0));
        // Opens at most once per activity and never for an activity started with skip_feedback,
        // which is how the passes screen sends the user back here, so the two do not loop.
        if (!Data.autoData.isShuttleEnabled() || shuttlePassesOffered || getIntent().getBooleanExtra("skip_feedback", false)) {
            return false;
        }
        shuttlePassesOffered = true;
        // The passes screen gets the token in its extras, and this home screen finishes.
        startActivity(new Intent(this, product.clicklabs.jugnoo.subscriptions.activities.ShuttleSubscriptions.class)
                .putExtra("mode", true).putExtra("skip_feedback", true)
                .putExtra("access_token", Data.userData.accessToken));
        finish();
        return true;
    }

    // ---- the engaged ride: the ride panel, the driver on the map, the route; the ride's end

    private final StreamClient streamClient = new StreamClient();
    /** The route of the ride is fetched apart from the status calls, which keep their pace. */
    private final ExecutorService routeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Drawn by the route tasks through setDriverPolyline; removed when the ride panel goes.
     */
    private Polyline driverPolyline;
    /**
     * routeLoaded tells moveDriverTo whether a route has been drawn yet; editingEngagedDrop marks
     * the open search as the ride-drop edit; sheetExpanded tracks whether the panel is unfolded.
     */
    private boolean routeLoaded, editingEngagedDrop, sheetExpanded;
    /**
     * Kept after the ride ends, so the ride-end screen can still show its driver.
     */
    private DriverInfo endedRideDriver;
    /** Where the driver was last shown, the start of the next move of the marker. */
    private LatLng lastDriverLatLng;

    /** The ride panel in place of the request panel, the driver's marker and the driver's stream. */
    private void showEngagedPanel() {
        // The request sheet gives way to the ride panel; a panel that already exists is updated
        // instead of rebuilt.
        findViewById(R.id.clRequestFinal).setVisibility(View.GONE);
        EngagedLayoutFragment engaged = findEngagedFragment();
        if (engaged == null) {
            show(R.id.flEngaged, EngagedLayoutFragment.Companion.newInstance());
        } else {
            engaged.updateRideDetails();
        }
        // The marker goes to the driver's last known point before the stream sends newer ones.
        if (Data.autoData.getDriverInfo() != null) moveDriverTo(Data.autoData.getDriverInfo().getLatLng());
        streamClient.startLocationStream(driverStream.getParams(), driverStream);
    }

    private void hideEngagedPanel() {
        // The driver is saved first, before refreshPassengerScreen clears it.
        if (Data.autoData.getDriverInfo() != null) endedRideDriver = Data.autoData.getDriverInfo();
        streamClient.stopLocationStream();
        EngagedLayoutFragment engaged = findEngagedFragment();
        if (engaged != null) engaged.dismissDialogs();
        hide(R.id.flEngaged);
        // The marker, last point, driver route and loaded flag all reset, so the next ride's first
        // position starts from nothing.
        if (driverMarker != null) driverMarker.remove();
        driverMarker = null;
        lastDriverLatLng = null;
        if (driverPolyline != null) driverPolyline.remove();
        driverPolyline = null;
        routeLoaded = false;
    }

    /** The driver's marker goes where the driver is now, along the way from where it was. */
    private void moveDriverTo(LatLng driver) {
        // The marker is made on the first position; each call then builds a path of the previous
        // and current points (just the current one when it is the first or unchanged) and hands it
        // to a route task. For example: first fix A gives [A]; fix B gives [A, B]; B again once
        // the route is loaded runs nothing, but before the route is loaded it is sent again.
        if (googleMap == null || driver == null) return;
        if (driverMarker == null) {
            driverMarker = googleMap.addMarker(new MarkerOptions().position(driver)
                    .title(Data.autoData.getDriverInfo() == null ? "" : Data.autoData.getDriverInfo().getName()));
        }
        List<LatLng> path = new ArrayList<>();
        if (lastDriverLatLng != null && !lastDriverLatLng.equals(driver)) path.add(lastDriverLatLng);
        path.add(driver);
        boolean animate = lastDriverLatLng == null || !lastDriverLatLng.equals(driver) || !routeLoaded;
        // Recorded before the task runs, so the next move starts here even if this one is still
        // under way.
        lastDriverLatLng = driver;
        if (animate) routeExecutor.execute(new RouteFetchRunnable(this, driver, path, true));
    }

    /** The ride panel while a driver is engaged, else null. */
    public EngagedLayoutFragment findEngagedFragment() {
        // A view is required, so a panel being torn down counts as absent.
        Fragment fragment = findFragment(R.id.flEngaged);
        return fragment instanceof EngagedLayoutFragment && fragment.getView() != null ? (EngagedLayoutFragment) fragment : null;
    }

    public boolean isInRide() {
        return passengerScreenMode == PassengerScreenMode.P_IN_RIDE;
    }

    /** The panel under the map that a moving marker may keep in view. */
    public static View getBottomBarView(HomeActivity activity) {
        return activity.findViewById(R.id.flEngaged);
    }

    /** The picture of the driver's vehicle on the ride panel, or null. */
    public static android.widget.ImageView getCarImageView(HomeActivity activity) {
        return activity.findViewById(R.id.imageViewInRideVehicle);
    }

    /** With no path to move along, the marker goes to the driver and the camera shows the way ahead. */
    public static void runEtaRoute(HomeActivity activity, LatLng driver, List<LatLng> points, int padding) {
        // Sets the marker's position without moving it along a path, then fits the driver and the
        // points, with the given padding added to 48dp.
        if (activity.googleMap == null || driver == null) return;
        if (activity.driverMarker != null) activity.driverMarker.setPosition(driver);
        LatLngBounds.Builder bounds = LatLngBounds.builder().include(driver);
        for (LatLng point : points) bounds.include(point);
        activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(activity, 48f) + padding));
    }

    public static void setRouteLoaded(HomeActivity activity, boolean loaded) {
        activity.routeLoaded = loaded;
    }

    public static Polyline getDriverPolyline(HomeActivity activity) {
        return activity.driverPolyline;
    }

    public static void setDriverPolyline(HomeActivity activity, Polyline polyline) {
        activity.driverPolyline = polyline;
    }

    /** The route lies under the markers and over the map's own lines. */
    public static float getRouteZIndex(HomeActivity activity) {
        return 5f;
    }

    /** The driver of the ride under way; after its end, of the ride that ended. */
    @Override
    public DriverInfo getDriverInfo() {
        // Falls back to the ended ride's driver, which is null until a ride has ended.
        return Data.autoData.getDriverInfo() != null ? Data.autoData.getDriverInfo() : endedRideDriver;
    }

    @Override
    public PassengerScreenMode getPassengerScreenMode() {
        return passengerScreenMode;
    }

    /** Pays the ride's fare now, online, while the ride goes on. */
    @Override
    public void payInRide() {
        // Pays the current engagement with no promo.
        startPayment(this, Data.autoData.getcEngagementId(), null);
    }

    /** A new drop for the ride under way, chosen through the place search. */
    @Override
    public void editDropLocation(DriverInfo driverInfo) {
        // Opens the search without changing the mode, unlike openSearch, so the live ride's
        // polling and view carry on.
        editingEngagedDrop = true;
        Bundle args = new Bundle();
        args.putInt(PlaceSearchListFragment.KEY_MODE, PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
        args.putInt(PlaceSearchListFragment.KEY_MODE_CLICKED, PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal());
        args.putString(PlaceSearchListFragment.KEY_TEXT, "");
        show(R.id.flSearch, PlaceSearchListFragment.newInstance(args));
    }

    private void onEngagedDropSelected(SearchResult searchResult) {
        // The flag is cleared first, so the next search result goes to the normal pickup or drop
        // flow; a null result (back pressed) only closes the search.
        editingEngagedDrop = false;
        hide(R.id.flSearch);
        Utils.hideSoftKeyboard(this);
        if (searchResult != null) {
            EditDropConfirmation.INSTANCE.getDirectionsWithNewDropAndUpdate(this, Data.autoData, searchResult, findEngagedFragment());
        }
    }

    /** The driver's fare for the new drop was confirmed: the drop goes to the server. */
    @Override
    public void onDropLocationSelected(LatLng dropLatLng, String dropAddress, String dropName, Integer poolFareId) {
        EngagedLayoutFragment engaged = findEngagedFragment();
        // Nothing is sent without the ride panel or a point; a null pool fare id is sent as 0.
        if (engaged != null && dropLatLng != null) {
            engaged.updateDropLocationResult(new SearchResult(dropName, dropAddress, "", dropLatLng.latitude, dropLatLng.longitude),
                    poolFareId == null ? 0 : poolFareId);
        }
    }

    /** The ride, its driver and vehicle, shared as text through an app the user picks. */
    @Override
    public void shareLiveRide() {
        DriverInfo driver = Data.autoData.getDriverInfo();
        if (driver == null) return;
        // The tracking address is the server's base address followed by the engagement id.
        String text = getString(R.string.home_screen_share_live_ride_format, driver.getName(), driver.getCarNumber(),
                String.valueOf(Data.autoData.getDropAddress()), product.clicklabs.jugnoo.config.Config.getServerUrl()
                        + "/track/" + Data.autoData.getcEngagementId());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share, getString(R.string.home_screen_tv_share_live_ride)));
    }

    @Override
    public void saveAutoData(AutoData autoData) {
        // A null autoData keeps the current one; the drop pin is redrawn either way.
        if (autoData != null) Data.autoData = autoData;
        drawDropMarker();
    }

    /** The drop of a ride may change unless the ride is shared with others. */
    @Override
    public boolean canModifyDrop(DriverInfo driverInfo) {
        // A pool ride flag of 1 forbids the edit, and so does a null driver.
        return driverInfo != null && driverInfo.getPoolRide() != 1;
    }

    @Override
    public void openSplitStatus() {
        startActivity(new Intent(this, product.clicklabs.jugnoo.splitfare.activity.SplitFareListActivity.class));
    }

    /** The panel's height when folded: the map keeps clear of it. */
    @Override
    public void setPeekHeight(int peekHeight) {
        View panel = findViewById(R.id.flEngaged);
        // Unfolded, the panel has no minimum height; folded, it keeps the peek height.
        panel.setMinimumHeight(sheetExpanded ? 0 : peekHeight);
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
        if (googleMap != null) googleMap.setPadding(0, 0, 0, bottomPadding);
    }

    /** The pull bar: the panel unfolds or folds, its arrow turning with it. */
    @Override
    public void registerFragment(Fragment fragment) {
        // Each call flips the fold state, so calls must pair with the user's pulls; the arrow
        // follows the new state.
        sheetExpanded = !sheetExpanded;
        if (fragment instanceof EngagedLayoutFragment) {
            ((EngagedLayoutFragment) fragment).updatePullArrow(sheetExpanded
                    ? com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
                    : com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /** The ride was cancelled: the start panel comes back. */
    @Override
    public void onRideCancelled(boolean isRideCancelled, boolean byDriver) {
        if (!isRideCancelled) return;
        // The mode changes at once, so isPolling is already false by the time the posted refresh
        // runs.
        passengerScreenMode = PassengerScreenMode.P_INITIAL;
        // After the dialog has told the user: the ride panel that holds it goes with the refresh.
        statusHandler.post(this::refreshPassengerScreen);
        // A status answer under way may still tell of the ride: the status is asked once more.
        statusHandler.removeCallbacks(statusPoll);
        // With the mode already P_INITIAL, isPolling is false, so this extra poll makes a single
        // status call and does not post itself again.
        statusHandler.post(statusPoll);
    }

    @Override
    public void onCancelReasonSubmitted(String reasons, String addtionalReason) {
    }

    /** The driver's location stream of the ride under way. */
    private final StreamClient.LocationStreamCallback driverStream = new StreamClient.LocationStreamCallback() {
        @Override
        public HashMap<String, String> getParams() {
            // The stream is keyed by the session token and the current engagement id.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            params.put("engagement_id", String.valueOf(Data.autoData.getcEngagementId()));
            return params;
        }

        /** A line of the stream: where the driver is now. */
        @Override
        public void onResponse(String response) {
            try {
                JSONObject location = new JSONObject(response);
                // Lines without a latitude are ignored.
                if (!location.has("latitude")) return;
                LatLng driver = new LatLng(location.getDouble("latitude"), location.getDouble("longitude"));
                // The map and marker are changed on the main thread; runOnUiThread runs the block
                // at once when already there.
                runOnUiThread(() -> {
                    DriverInfo info = Data.autoData.getDriverInfo();
                    // A position that comes after the ride or its panel ended is dropped.
                    if (info == null || findEngagedFragment() == null) return;
                    info.setLatLng(driver);
                    moveDriverTo(driver);
                });
            } catch (Exception e) {
                Log.e(TAG, "driver location: " + e);
            }
        }
    };

    // the ride's end

    /** An ended ride's fare, payment and rating over the start panel, until the ride is rated. */
    private void showRideEndFeedback() {
        // The panel is added only when absent, so status refreshes do not reset a rating in
        // progress.
        if (Data.autoData.getEndRideData() == null) {
            hide(R.id.flRideEnd);
        } else if (findFragment(R.id.flRideEnd) == null) {
            show(R.id.flRideEnd, RideEndFeedbackFragment.Companion.newInstance());
        }
    }

    @Override
    public EndRideData getEndRideData() {
        return Data.autoData.getEndRideData();
    }

    /** Pays the ride's fare online: the server starts the payment and tells how it went. */
    @Override
    public void startPayment(Activity activity, String engagementId, Promo promo) {
        HashMap<String, String> params = new HashMap<>();
        // After a ride ends, its end data's payment option is used rather than the one chosen for
        // the request.
        params.put("engagement_id", String.valueOf(engagementId));
        params.put("preferred_payment_mode", String.valueOf(getEndRideData() != null
                ? getEndRideData().getPaymentOption() : Data.autoData.getPaymentOption()));
        if (promo != null) params.put("promo_id", String.valueOf(promo.getId()));
        // The static flag is set before the call and cleared by either answer.
        paymentInProcess = true;
        new ApiCommon<PaymentResponse>(activity).execute(params, com.mimevo.feed.ui.api.ApiName.INITIATE_RIDE_END_PAYMENT,
                new APICommonCallback<PaymentResponse>() {
                    @Override
                    public void onSuccess(PaymentResponse answer, String message, int flag) {
                        paymentInProcess = false;
                        // Stores the new payment status on the end data, if any, before the
                        // server's message shows.
                        if (getEndRideData() != null) getEndRideData().setPaymentStatus(answer.getPaymentStatus());
                        DialogPopup.alertPopup(activity, "", message);
                    }

                    @Override
                    public boolean onError(PaymentResponse answer, String message, int flag) {
                        paymentInProcess = false;
                        return false;
                    }
                });
    }

    /** The ride's invoice: its fare, what is left to pay and how it is paid. */
    @Override
    public void openInvoice() {
        EndRideData end = getEndRideData();
        if (end == null) return;
        // Does nothing without end data; a missing ride date shows as empty text.
        DialogPopup.alertPopup(this, getString(R.string.ride_end_invoice_title_format, end.getEngagementId()),
                getString(R.string.ride_end_invoice_format, end.getRideDate() == null ? "" : end.getRideDate(),
                        Utils.formatCurrencyValue(end.getCurrency(), end.getFinalFare()),
                        Utils.formatCurrencyValue(end.getCurrency(), end.getToPay()),
                        MyApplication.getInstance().getPaymentHelper().getPaymentOptionName(end.getPaymentOption(), this)));
    }

    @Override
    public void startOnlinePayment() {
        if (getEndRideData() != null) startPayment(this, getEndRideData().getEngagementId(), null);
    }

    /** The ride is rated: its end is done with. */
    @Override
    public void onRatingSubmitted(int rating) {
        // With the end data cleared, later refreshes no longer bring back the feedback panel.
        Data.autoData.setEndRideData(null);
        hide(R.id.flRideEnd);
        Utils.showToast(this, getString(R.string.ride_end_feedback_screen_tv_thanks_for_rating));
    }

    @Override
    public void onFeedbackShown() {
        Utils.hideSoftKeyboard(this);
    }

    /** The installed-apps sync (FetchAppDataService) runs once the time it saved last has come. */
    private void syncAppListWhenDue() {
        // Due when now is at or past the saved time; with no time saved (0), the sync runs at
        // once.
        if (System.currentTimeMillis() >= product.clicklabs.jugnoo.utils.Prefs.with(this).getLong("app_monitoring_trigger_time", 0)) {
            startService(new Intent(this, product.clicklabs.jugnoo.FetchAppDataService.class)
                    .putExtra("access_token", Data.userData.accessToken));
        }
    }
}
