/*
 * Stores the server's auth key in Prefs and derives the token from it on every read, hashing the
 * key with the app secret appended. A blank stored key, such as the one clearDataOnLogout saves,
 * reads as signed out.
 */
package product.clicklabs.jugnoo;

import android.content.Context;
import android.util.Pair;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.SHA256Convertor;

/**
 * The signed-in session: the server hands out an auth key, and the access token every call sends
 * is the SHA-256 of that key followed by the app's secret. No key saved means signed out.
 */
public class AccessTokenGenerator {

    private static final String KEY_AUTH_KEY = "auth_key";

    public static void saveAuthKey(Context context, String authKey) {
        Prefs.with(context).save(KEY_AUTH_KEY, authKey);
    }

    /**
     * The access token, and 1 when it comes from a saved key or 0 when there is none.
     */
    public static Pair<String, Integer> getAccessTokenPair(Context context) {
        String authKey = Prefs.with(context).getString(KEY_AUTH_KEY, "");
        // A missing pref and a blank saved key both land here. The result is an empty token with
        // flag 0, which callers treat as signed out.
        if ("".equals(authKey)) {
            return new Pair<>("", 0);
        }
        // The token itself is never stored. It is recomputed on each call, so a new key takes
        // effect on the next read.
        return new Pair<>(SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey()), 1);
    }
}
