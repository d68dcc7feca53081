package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.SearchResult;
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
            params.put("app_version", "0");
        }
        params.put("device_type", "0");
        params.put("locale", Locale.getDefault().getLanguage());
    }

    /** What the sign-in calls add: where the app came from, its OS level and the operator token. */
    public void putAppParams(Activity activity, HashMap<String, String> params) {
        params.put("source", JSONParser.getAppSource(activity));
        params.put("os_api_level", String.valueOf(Build.VERSION.SDK_INT));
        params.put("locale", LocaleHelper.getLanguage(activity));
        String operatorToken = Prefs.with(activity).getString("operator_token", "");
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

    private static final String KEY_SEARCHED_PLACES = "searched_places";

    /** Keeps a place the user picked in a search, so getSearchResult finds it by its place id. */
    public static void saveSearchResult(Context context, SearchResult searchResult) {
        if (searchResult == null || TextUtils.isEmpty(searchResult.getPlaceId())) return;
        ArrayList<SearchResult> places = searchedPlaces(context);
        for (int i = places.size() - 1; i >= 0; i--) {
            if (searchResult.getPlaceId().equals(places.get(i).getPlaceId())) places.remove(i);
        }
        places.add(0, searchResult);
        while (places.size() > 20) places.remove(places.size() - 1);
        Prefs.with(context).save(KEY_SEARCHED_PLACES, new Gson().toJson(places));
    }

    /**
     * The place with this id the user picked before, or null. With nameAsAddress the address
     * stands in for the name.
     */
    public static SearchResult getSearchResult(Context context, String placeId, boolean nameAsAddress) {
        if (TextUtils.isEmpty(placeId)) return null;
        for (SearchResult place : searchedPlaces(context)) {
            if (placeId.equals(place.getPlaceId())) {
                if (nameAsAddress) place.setName(place.getAddress());
                return place;
            }
        }
        return null;
    }

    private static ArrayList<SearchResult> searchedPlaces(Context context) {
        ArrayList<SearchResult> places = new Gson().fromJson(Prefs.with(context).getString(KEY_SEARCHED_PLACES, "[]"),
                new TypeToken<ArrayList<SearchResult>>() {}.getType());
        return places != null ? places : new ArrayList<>();
    }
}
