package product.clicklabs.jugnoo;

import android.content.Context;

import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * Reads the server's sign-in answers into the session state.
 */
public class JSONParser {

    /**
     * Sets Data.userData from the answer's user_data, signed in with the given access token.
     */
    public static UserData parseUserData(Context context, JSONObject jObj, String accessToken) {
        JSONObject user = jObj.optJSONObject("user_data");
        if (user == null) {
            user = new JSONObject();
        }
        Data.userData = new UserData(accessToken, user.optInt("user_id"), user.optString("user_name"),
                user.optString("phone_no"), user.optString("user_email"));
        return Data.userData;
    }
}
