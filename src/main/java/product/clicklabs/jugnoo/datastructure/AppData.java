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
}
