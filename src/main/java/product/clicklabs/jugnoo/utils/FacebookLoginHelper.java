package product.clicklabs.jugnoo.utils;

/**
 * The Facebook session of the app's sign-in.
 */
public class FacebookLoginHelper {

    /**
     * Forgets the Facebook account the user signed in with. The sign-in stand-in
     * (standin.SocialSignIn) hands over its account once and keeps no session, so nothing stays
     * to forget.
     */
    public static void logout() {
    }
}
