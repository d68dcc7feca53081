package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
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
}
