/*
 * Holds one integer, redirectFlag, set either directly or from a server answer.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The app's own state across its services: whether the next screen opened should redirect the
 * user onward.
 */
public class AppData {

    private int redirectFlag;

    public void setRedirectFlag(int redirectFlag) {
        this.redirectFlag = redirectFlag;
    }

    public int getRedirectFlag() {
        return redirectFlag;
    }

    /** An answer that names where the app goes next ("redirect_flag") updates it. */
    public void updateFromJson(org.json.JSONObject answer) {
        // The has check and optInt's fallback keep the old value when the key is absent or not
        // numeric, e.g. "redirect_flag":"abc" leaves it unchanged.
        if (answer.has("redirect_flag")) redirectFlag = answer.optInt("redirect_flag", redirectFlag);
    }
}
