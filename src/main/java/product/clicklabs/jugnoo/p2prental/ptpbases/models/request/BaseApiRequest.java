/*
 * Gson serialises the fields under their snake_case names. Every value is filled when the object
 * is built, from Data, the app's preferences and the device locale, so a request reflects the
 * state at construction. After that, only the access token and the user type can be changed.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The fields every rental request carries: who asks (the signed-in user's access token, as a
 * renter unless set otherwise) and from which app.
 */
public class BaseApiRequest {

    /**
     * Null when no user is signed in; with Gson's default settings, a null field is left out of
     * the body.
     */
    @Expose
    @SerializedName("access_token")
    private String accessToken = Data.userData != null ? Data.userData.accessToken : null;
    /**
     * Read from preferences under operator_token. It is an empty string when unset or when the
     * application instance is not yet available.
     */
    @Expose
    @SerializedName("operator_token")
    private String operatorToken = MyApplication.getInstance() == null ? ""
            : Prefs.with(MyApplication.getInstance()).getString("operator_token", "");
    @Expose
    @SerializedName("customer_package_name")
    private String customerPackageName = MyApplication.getInstance() == null ? "" : MyApplication.getInstance().getPackageName();
    /**
     * Only the language part of the default locale, e.g. en when the device is set to English
     * (US).
     */
    @Expose
    @SerializedName("locale")
    private String locale = Locale.getDefault().getLanguage();
    @Expose
    @SerializedName("device_type")
    private String deviceType = "0";
    @Expose
    @SerializedName("user_type")
    private Integer userType = P2PStatuses.USERTYPE.CUSTOMER.getPUSERTYPE();
    @Expose
    @SerializedName("login_type")
    private Integer loginType = 0;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOperatorToken() {
        return operatorToken;
    }

    public String getCustomerPackageName() {
        return customerPackageName;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getLoginType() {
        return loginType;
    }
}
