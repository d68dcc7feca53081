/*
 * Runs in the background to fetch from the server a list of apps (each an id and a package name),
 * serialize it to JSON with Gson and post it back. A successful upload saves the monitoring time
 * in preferences under "app_monitoring_trigger_time". onHandleIntent runs on the IntentService
 * worker thread, which allows the blocking Retrofit calls that return a Response directly.
 * syncAppList calls uploadAppData only after the fetch returns ACTION_COMPLETE. Every failure is
 * caught and printed, and nothing is retried.
 */
package product.clicklabs.jugnoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.AppPackage;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.Prefs;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FetchAppDataService extends IntentService {

    private final String logTag = FetchAppDataService.class.getSimpleName();

    public FetchAppDataService() {
        // Android needs a public no-argument constructor to create the service. It passes a fixed
        // name for the worker thread.
        this("FetchAppDataService");
    }


    public FetchAppDataService(String name) {
        super(name);
    }

    /**
     * Fetch app list and then upload it to server
     */
    public void syncAppList(Context context, String accessToken, long appMonitoringTime) {

        try {
            // When offline, nothing is requested and nothing is saved.
            if (MyApplication.getInstance().isOnline()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                new HomeUtil().putDefaultParams(params);
                // A synchronous call: it blocks the calling thread until the response arrives.
                Response response = RestClient.getApiService().fetchAppList(params);
                if (response != null) {
                    try {
                        String responseBody = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // getInt and getJSONArray throw JSONException when a key is missing, and
                        // the inner catch handles it.
                        int flag = jsonObject.getInt("flag");

                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                            ArrayList<AppPackage> appPackages = new ArrayList<>();
                            JSONArray appsArray = jsonObject.getJSONArray("app_list");
                            for(int i=0; i< appsArray.length(); i++){
                                JSONObject app = appsArray.getJSONObject(i);
                                // Every element needs both "app_id" and "package_name". One bad
                                // element throws out of the loop, so nothing is uploaded.
                                AppPackage appPackage = new AppPackage(app.getInt("app_id"), app.getString("package_name"));
                                appPackages.add(appPackage);
                            }

                            // The list is sent as a JSON array of AppPackage objects in the
                            // "app_data" field.
                            String appData = new Gson().toJson(appPackages);
                            uploadAppData(context, accessToken, appData, appMonitoringTime);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Upload app list to the server
     */
    public void uploadAppData(Context context, String accessToken, String appData, long appMonitoringTime) {

        try {
            if (MyApplication.getInstance().isOnline()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("app_data", appData);
                new HomeUtil().putDefaultParams(params);
                Response response = RestClient.getApiService().postAppData(params);
                if (response != null) {
                    try {
                        String responseBody = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int flag = jsonObject.getInt("flag");

                        if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                            // Saved only on ACTION_COMPLETE, so a failed upload keeps the previous
                            // trigger time.
                            Prefs.with(context).saveLong("app_monitoring_trigger_time",
                                    appMonitoringTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // An intent without "access_token" is ignored.
            if (intent.hasExtra("access_token")) {
                // When no monitoring time is passed, it defaults to now plus 1000*60*60*24 =
                // 86,400,000 ms, one day. That product fits in an int and is then added to the
                // long time.
                syncAppList(this, intent.getStringExtra("access_token"),
                        intent.getLongExtra("app_monitoring_time",
                                System.currentTimeMillis()+1000*60*60*24));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
