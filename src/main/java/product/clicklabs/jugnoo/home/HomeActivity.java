package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import product.clicklabs.jugnoo.AccessTokenGenerator;
import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.dialogs.DateTimeSelectionDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog;
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog;
import product.clicklabs.jugnoo.home.dialogs.VehicleServicesDialog;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.retrofit.model.Package;
import product.clicklabs.jugnoo.retrofit.model.VehicleServices;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.customer.alfa.R;

import com.mimevo.home.CallbackPaymentOptionSelector;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's home screen.
 */
public class HomeActivity extends BaseAppCompatActivity implements PromoCouponsDialog.Callback,
        VehicleFareEstimateDialog.Callback, VehicleServicesDialog.Callback,
        DateTimeSelectionDialog.Callback, RideConfirmationDialog.RideRequestConfirmListener {

    /** Set while a home screen is alive; pushes and links hand over to it. */
    public static Handler interruptHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Data.userData == null) {
            startActivity(new Intent(this, SplashNewActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        interruptHandler = new Handler(Looper.getMainLooper());
        ((TextView) findViewById(R.id.tvGreeting)).setText(getString(R.string.home_screen_tv_greeting, Data.userData.userName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        validateAccessToken(this);
    }

    @Override
    protected void onDestroy() {
        interruptHandler = null;
        super.onDestroy();
    }

    /**
     * A screen of a signed-in session checks that the saved session is still the one it runs
     * with; when the user signed out meanwhile, it goes back to the splash screen.
     */
    public static void validateAccessToken(Activity activity) {
        if (Data.userData != null
                && !Data.userData.accessToken.equals(AccessTokenGenerator.getAccessTokenPair(activity).first)) {
            Data.userData = null;
            activity.startActivity(new Intent(activity, SplashNewActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
    }

    // --- needed by home dialogs (helper) ---

    /** The ride request being put together on the home screen. */
    public RequestModel requestModel = new RequestModel();

    public static class RequestModel {
        public PromoCoupon selectedCoupon;
        public ArrayList<PromoCoupon> coupons = new ArrayList<>();
        public Package selectedPackage;
        public ArrayList<VehicleServices> selectedServices = new ArrayList<>();
        public Date scheduleDate;
        public boolean requestConfirmed;
    }

    /** The vehicle chosen in the schedule-ride list: its region id and its service type. */
    public int pendingFare, pendingTime;
    private Region selectedRegion;

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    public void setSelectedRegion(Region selectedRegion) {
        this.selectedRegion = selectedRegion;
    }

    public interface RegionSelector {
        Region getSelectedRegion();
    }

    public RegionSelector getRegionSelector() {
        return this::getSelectedRegion;
    }

    /** The local date-time text that DateOperations.localToUTC reads. */
    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat(DateOperations.SERVER_FORMAT, Locale.ENGLISH);
    }

    /** The coupons carry no limits on the drop yet: every coupon applies. */
    public static boolean isCouponApplicable(PromoCoupon promoCoupon) {
        return true;
    }

    /** The coupons carry no limits on the way to pay or the service yet: every coupon is valid. */
    public static boolean isCouponValidForServiceType(PromoCoupon promoCoupon) {
        return true;
    }

    @Override
    public ArrayList<PromoCoupon> getCoupons() {
        return requestModel.coupons;
    }

    @Override
    public void onCouponChosen(PromoCoupon couponSelected, int couponSelectedIndex, boolean refreshNeeded) {
        requestModel.selectedCoupon = couponSelected;
    }

    @Override
    public void onInviteFriendsRequested() {
    }

    private final CallbackPaymentOptionSelector paymentOptionSelector = new CallbackPaymentOptionSelector() {
        @Override
        public void onPaymentOptionSelected(PaymentOption paymentOption) {
            setSelectedPaymentOption(paymentOption.getOrdinal());
        }

        @Override
        public boolean isRazorpayEnabled() {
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

    // ReviewRequestPaymentOptionDialog.Callback: HomeActivity implements it once that dialog is
    // built (it waits for utils/UtilsKt).
    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
        return paymentOptionSelector;
    }

    public void onPaymentDialogDismiss() {
    }

    public void onPaymentModeUpdated() {
    }

    @Override
    public Region getRegion() {
        return selectedRegion;
    }

    @Override
    public Package getPackage() {
        return requestModel.selectedPackage;
    }

    @Override
    public ArrayList<VehicleServices> getAvailableServices() {
        return selectedRegion != null ? selectedRegion.getVehicleServices() : null;
    }

    @Override
    public ArrayList<VehicleServices> getSelectedServices() {
        return requestModel.selectedServices;
    }

    @Override
    public void onServicesConfirmed(ArrayList<VehicleServices> vehicleServicesList) {
        requestModel.selectedServices = vehicleServicesList != null ? vehicleServicesList : new ArrayList<>();
    }

    @Override
    public AutoData getAutoData() {
        return Data.autoData;
    }

    @Override
    public void onDateSelected(Date selectedDate) {
        requestModel.scheduleDate = selectedDate;
    }

    @Override
    public void onOkConfirmed(boolean pickup) {
        requestModel.requestConfirmed = true;
    }

    @Override
    public void onCancelConfirmed(boolean pickup) {
        requestModel.requestConfirmed = false;
    }
}
