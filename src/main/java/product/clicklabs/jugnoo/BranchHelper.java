/*
 * Keeps a JSON array of {link, time} objects in Prefs. addReferringLink reads the array, appends
 * to it and writes it back; getReferringLinks filters it by age into a JSON array of plain link
 * strings. Old entries are skipped on read but never removed here.
 */
package product.clicklabs.jugnoo;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The links that opened the app, kept with the time they came, so sign-up can tell the server
 * which links referred the user.
 */
public class BranchHelper {

    private static final String KEY_LINKS = "branch_referring_links";

    private final Context context;

    public BranchHelper(Context context) {
        // Keeps the application context, so a helper that outlives an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public void addReferringLink(Uri link) {
        try {
            // With no saved pref, the array starts empty.
            JSONArray links = new JSONArray(Prefs.with(context).getString(KEY_LINKS, "[]"));
            links.put(new JSONObject().put("link", link.toString()).put("time", System.currentTimeMillis()));
            Prefs.with(context).save(KEY_LINKS, links.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The links of the last windowMs milliseconds, as a JSON array of strings.
     */
    public String getReferringLinks(long windowMs) {
        JSONArray recent = new JSONArray();
        try {
            JSONArray links = new JSONArray(Prefs.with(context).getString(KEY_LINKS, "[]"));
            // For example, windowMs of 86,400,000 at time T keeps links whose time is at least T −
            // 86,400,000, so a link exactly one day old still counts.
            long since = System.currentTimeMillis() - windowMs;
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                if (link.getLong("time") >= since) {
                    recent.put(link.getString("link"));
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop early, but links gathered before it are still
            // returned; an unreadable array returns an empty array.
            e.printStackTrace();
        }
        return recent.toString();
    }
}
