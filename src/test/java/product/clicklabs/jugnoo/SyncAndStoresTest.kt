/*
 * Checks three pieces that run outside the screens: FetchAppDataService, which posts the app list,
 * the Database singleton's previous-paths table, and LocaleFetcherUtil's download of server
 * strings. The service is run straight through Robolectric's intent-service controller, so each
 * sync finishes before the next line. Results are read from the server's history record, from
 * Prefs and from the locale file written to disk.
 */
package product.clicklabs.jugnoo

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import product.clicklabs.jugnoo.restring.LocaleFetcherUtil
import product.clicklabs.jugnoo.utils.Prefs
import java.io.File

/** The app-list sync service, the previous-paths store and the server's locale strings. */
class SyncAndStoresTest : AccountAppTest() {

    /**
     * create() then handleIntent() runs the service's work once on the test thread, so there is
     * nothing to wait for.
     */
    private fun sync(intent: Intent) =
        Robolectric.buildIntentService(FetchAppDataService::class.java, intent).create().handleIntent()

    @Test
    fun appListSyncPostsTheServersListBackAndRemembersWhen() {
        val user = signIn("+16505550501", "Asha")
        // The service takes the session and the monitoring time from the intent's extras.
        sync(Intent(app, FetchAppDataService::class.java)
            .putExtra("access_token", Data.userData.accessToken).putExtra("app_monitoring_time", 1_700_000_000_000L))
        val posted = server.history.appDataByUser[user.userId]!!
        // The posted list holds the server's package names in this order.
        assertEquals(listOf("com.whatsapp", "com.google.android.apps.maps", "com.ubercab"),
            posted.map { it.asJsonObject.get("package_name").asString })
        // The first entry's app_id is 1.
        assertEquals(1, posted[0].asJsonObject.get("app_id").asInt)
        // The time from the extra is saved as the trigger time.
        assertEquals(1_700_000_000_000L, Prefs.with(app).getLong("app_monitoring_trigger_time", 0))
    }

    @Test
    fun appListSyncNeedsASessionAndKeepsTheLastTimeOnFailure() {
        val user = signIn("+16505550502", "Ravi")
        // With no access_token extra, nothing is posted.
        sync(Intent(app, FetchAppDataService::class.java).putExtra("app_monitoring_time", 5L))
        // With an unknown session nothing is stored either, and the time 6 is not saved.
        sync(Intent(app, FetchAppDataService::class.java).putExtra("access_token", "not-a-session").putExtra("app_monitoring_time", 6L))
        assertFalse(server.history.appDataByUser.containsKey(user.userId))
        // 0 is the default here, so it shows that no time was written.
        assertEquals(0L, Prefs.with(app).getLong("app_monitoring_trigger_time", 0))
    }

    @Test
    fun previousPathsStoreOpensOnceAndClears() {
        val database = Database.getInstance(app)
        // getInstance gives back the same object on each call.
        assertTrue(database === Database.getInstance(app))
        // Clearing first makes the count below depend only on the row inserted here.
        database.clearPreviousPaths()
        val file = app.getDatabasePath(app.getString(product.customer.alfa.R.string.db_name))
        // Opens the same file directly, with flags 0 (read-write), so a row can be added outside
        // the store.
        val db = android.database.sqlite.SQLiteDatabase.openDatabase(file.path, null, 0)
        db.execSQL("INSERT INTO table_previous_path VALUES (30.7, 76.7, 30.8, 76.8)")
        database.clearPreviousPaths()
        // use closes the cursor afterwards. The count must be 0 after clearPreviousPaths.
        db.rawQuery("SELECT COUNT(*) FROM table_previous_path", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        db.close()
    }

    @Test
    fun serverStringsAreDownloadedOnceForTheirVersion() {
        val done = ArrayList<String>()
        val callback = object : LocaleFetcherUtil.Callback {
            override fun onComplete() { done.add("complete") }
            override fun onError(e: Exception) { done.add("error") }
        }
        // The server's answer names the file's link and its version under app_string_set.
        val strings = JSONObject().put("app_string_set", JSONObject()
            .put("LINK", "http://127.0.0.1:8123/locales/en.json").put("VERSION", "3")).toString()
        // The download runs in the background. The callback is the only signal, so its calls are
        // collected in done.
        LocaleFetcherUtil.setLocaleStrings(app, null, strings, LatLng(30.7, 76.7), callback)
        waitUntil("the strings") { done.isNotEmpty() }
        assertEquals(listOf("complete"), done)
        assertEquals("3", Prefs.with(app).getString("sp_locale_file_version", ""))
        // The file is under external files when present, else under internal files, and whichever
        // exists is read.
        val file = listOf(File(app.getExternalFilesDir(null), "locales/en.json"), File(app.filesDir, "locales/en.json")).first { it.exists() }
        assertEquals("Your trips", JSONObject(file.readText()).getString("history_screen_tv_my_rides"))

        // Without a string set in the server's answer nothing is downloaded.
        file.delete()
        // With null strings the callback still reports complete.
        LocaleFetcherUtil.setLocaleStrings(app, null, null, LatLng(30.7, 76.7), callback)
        waitUntil("the answer") { done.size == 2 }
        assertEquals("complete", done[1])
        // The deleted file was not fetched again.
        assertFalse(file.exists())
    }
}
