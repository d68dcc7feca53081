/*
 * An immutable pair of app id and package name, fixed at construction; the annotations make Gson
 * write them as app_id and package_name.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * An app of the server's monitoring list, as the app-list sync posts it back.
 */
public class AppPackage {

    @SerializedName("app_id")
    private int appId;
    @SerializedName("package_name")
    private String packageName;

    public AppPackage(int appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    public int getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }
}
