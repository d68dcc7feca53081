/*
 * Builds the parameters that go with server calls and keeps the user's saved places in preferences
 * as JSON. Home and work are each stored as one JSON object under their own key, and other places
 * as a JSON array under a third key. getSavedPlaces merges them into one list, which
 * findSavedPlace and getSearchResult search, while savePlace and deleteSavedPlace rewrite only the
 * key for the place's type. The rest chooses a payment option the current region allows, maps
 * icon-set names from the server, and loads vehicle icons with Picasso.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.MapUtils;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The params every server call carries.
 */
public class HomeUtil {

    /** The app's version, the device type (0 for Android) and the language. */
    public void putDefaultParams(HashMap<String, String> params) {
        MyApplication app = MyApplication.getInstance();
        try {
            params.put("app_version", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, "0" is sent so the key is always present.
            params.put("app_version", "0");
        }
        params.put("device_type", "0");
        // The JVM's default language goes here; if putAppParams runs after this on the same map,
        // its LocaleHelper language replaces this value.
        params.put("locale", Locale.getDefault().getLanguage());
    }

    /** What the sign-in calls add: where the app came from, its OS level and the operator token. */
    public void putAppParams(Activity activity, HashMap<String, String> params) {
        params.put("source", JSONParser.getAppSource(activity));
        params.put("os_api_level", String.valueOf(Build.VERSION.SDK_INT));
        params.put("locale", LocaleHelper.getLanguage(activity));
        String operatorToken = Prefs.with(activity).getString("operator_token", "");
        // The operator_token key is left out entirely when no token is stored, rather than sent
        // empty.
        if (!operatorToken.isEmpty()) {
            params.put("operator_token", operatorToken);
        }
    }

    /**
     * The fields every JSON request body of the app carries: the session's access token, the
     * language and the device type. Made when the request is made, with the session of then.
     */
    public static class DefaultParams {
        @SerializedName("access_token")
        private String accessToken = Data.userData != null ? Data.userData.accessToken : "";
        @SerializedName("locale")
        private String locale = LocaleHelper.getLanguage(MyApplication.getInstance());
        @SerializedName("device_type")
        private String deviceType = "0";

        public String getAccessToken() {
            return accessToken;
        }
    }

    private static final String KEY_HOME = "Home", KEY_WORK = "Work", KEY_SAVED = "saved_places";

    /** The user's home, work and other saved places, in that order. */
    public static ArrayList<SearchResult> getSavedPlaces(Context context) {
        ArrayList<SearchResult> places = new ArrayList<>();
        Gson gson = new Gson();
        // Home is added before Work, so search order is home, then work, then the others; an empty
        // string, as deleteSavedPlace writes, means none is stored.
        for (String key : new String[]{KEY_HOME, KEY_WORK}) {
            String json = Prefs.with(context).getString(key, "");
            if (!json.isEmpty()) {
                places.add(gson.fromJson(json, SearchResult.class));
            }
        }
        // The "[]" default makes an unset key parse to an empty list instead of null.
        ArrayList<SearchResult> others = gson.fromJson(Prefs.with(context).getString(KEY_SAVED, "[]"),
                new TypeToken<ArrayList<SearchResult>>() { }.getType());
        places.addAll(others);
        return places;
    }

    /** Keeps a place as home, work (replacing the one before) or one more saved place. */
    public static void savePlace(Context context, SearchResult place, SearchResult.Type type) {
        // The type is set on the caller's object before serializing, so the stored JSON carries it
        // and deleteSavedPlace can later route on it.
        place.setType(type);
        Gson gson = new Gson();
        if (type == SearchResult.Type.HOME) {
            Prefs.with(context).save(KEY_HOME, gson.toJson(place));
        } else if (type == SearchResult.Type.WORK) {
            Prefs.with(context).save(KEY_WORK, gson.toJson(place));
        } else {
            // The whole array is read, extended and written back; there is no duplicate check, so
            // saving the same place twice stores two entries.
            ArrayList<SearchResult> others = gson.fromJson(Prefs.with(context).getString(KEY_SAVED, "[]"),
                    new TypeToken<ArrayList<SearchResult>>() { }.getType());
            others.add(place);
            Prefs.with(context).save(KEY_SAVED, gson.toJson(others));
        }
    }

    public static void deleteSavedPlace(Context context, SearchResult place) {
        if (place.getType() == SearchResult.Type.HOME) {
            // The key is cleared with an empty string rather than removed; getSavedPlaces skips
            // empty values.
            Prefs.with(context).save(KEY_HOME, "");
        } else if (place.getType() == SearchResult.Type.WORK) {
            Prefs.with(context).save(KEY_WORK, "");
        } else {
            Gson gson = new Gson();
            ArrayList<SearchResult> others = gson.fromJson(Prefs.with(context).getString(KEY_SAVED, "[]"),
                    new TypeToken<ArrayList<SearchResult>>() { }.getType());
            ArrayList<SearchResult> kept = new ArrayList<>();
            for (SearchResult other : others) {
                // An entry is dropped only when both its LatLng and its name match, and every such
                // entry is dropped; String.valueOf keeps a stored null name from throwing.
                if (!(other.getLatLng().equals(place.getLatLng()) && String.valueOf(other.getName()).equals(place.getName()))) {
                    kept.add(other);
                }
            }
            Prefs.with(context).save(KEY_SAVED, gson.toJson(kept));
        }
    }

    /** The saved place within 50 m of this point, or null; homeOrWorkOnly leaves the others out. */
    public static SearchResult findSavedPlace(Context context, LatLng latLng, boolean homeOrWorkOnly) {
        for (SearchResult place : getSavedPlaces(context)) {
            // Entries of type SAVED are skipped; the first match in list order wins, so a point
            // near both home and a saved place returns home.
            if (homeOrWorkOnly && place.getType() == SearchResult.Type.SAVED) {
                continue;
            }
            if (MapUtils.distance(place.getLatLng(), latLng) < 50) {
                return place;
            }
        }
        return null;
    }

    /**
     * What the app's own server calls carry besides their fields: the session's access token
     * (unless the caller put one) and the default params.
     */
    public static void addCommonParams(Map<String, String> params) {
        // An access_token the caller already put is kept, but putAll then overwrites app_version,
        // device_type and locale with the defaults. For example, a caller's locale "fr" becomes
        // the device default language.
        if (Data.userData != null && !params.containsKey("access_token")) {
            params.put("access_token", Data.userData.accessToken);
        }
        HashMap<String, String> defaults = new HashMap<>();
        new HomeUtil().putDefaultParams(defaults);
        params.putAll(defaults);
    }

    /**
     * A payment option the selected region allows in place of the given one: the first enabled
     * way to pay that the region does not restrict, else cash.
     */
    public static int getAllowedPaymentOption(int paymentOption, HomeActivity activity) {
        ArrayList<Region> regions = Data.autoData.getRegions();
        // With several regions the selector's choice is used, with one region that region, and
        // with none null, in which case the given option comes back unchanged.
        Region region = regions.size() > 1 ? activity.getRegionSelector().getSelectedRegion()
                : (regions.size() > 0 ? regions.get(0) : null);
        if (region == null || !region.getRestrictedPaymentModes().contains(paymentOption)) {
            return paymentOption;
        }
        // The order of the wallet's config list decides the result: the first entry with enabled
        // equal to 1 whose option the region does not restrict is returned.
        for (PaymentModeConfigData data : MyApplication.getInstance().getWalletCore().getPaymentModeConfigData()) {
            if (data.getEnabled() == 1 && !region.getRestrictedPaymentModes().contains(data.getPaymentOption())) {
                return data.getPaymentOption();
            }
        }
        // Cash is returned when no enabled option is free of the region's restrictions.
        return PaymentOption.CASH.getOrdinal();
    }

    /** The icon set the server names for a vehicle; the auto's when the name is unknown. */
    public static product.clicklabs.jugnoo.home.models.VehicleIconSet getVehicleIconSet(String iconSet) {
        for (product.clicklabs.jugnoo.home.models.VehicleIconSet set : product.clicklabs.jugnoo.home.models.VehicleIconSet.values()) {
            // Matching ignores case; a null name never matches, so it falls through to AUTO.
            if (set.getName().equalsIgnoreCase(iconSet)) {
                return set;
            }
        }
        return product.clicklabs.jugnoo.home.models.VehicleIconSet.AUTO;
    }

    /**
     * A vehicle's icon from the server's image, with the local icon while it loads and when it
     * can't be loaded (or there is none); skipMemoryCache loads it afresh.
     */
    public static void loadVehicleIcon(Activity activity, android.widget.ImageView imageView, String url, int iconRes,
                                       boolean skipMemoryCache, com.squareup.picasso.Callback callback) {
        // With no URL, the local icon is set directly and no network request is made.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(iconRes);
            return;
        }
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(activity).load(url)
                .placeholder(iconRes).error(iconRes);
        // Only the memory cache is bypassed for this request; the result still goes into the view.
        if (skipMemoryCache) {
            request = request.skipMemoryCache();
        }
        // The callback is told about success or failure; it is not called on the no-URL path
        // above.
        request.into(imageView, callback);
    }

    /**
     * The user's saved place with this place id, or null. With nameAsAddress the address stands
     * in for the name.
     */
    public static SearchResult getSearchResult(Context context, String placeId, boolean nameAsAddress) {
        // A null or empty id returns null before any preferences are read.
        if (TextUtils.isEmpty(placeId)) return null;
        for (SearchResult place : getSavedPlaces(context)) {
            if (placeId.equals(place.getPlaceId())) {
                // getSavedPlaces builds fresh objects from the stored JSON, so renaming this one
                // leaves the stored place unchanged.
                if (nameAsAddress) place.setName(place.getAddress());
                return place;
            }
        }
        return null;
    }
}
