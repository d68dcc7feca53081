/*
 * Drives the gift ride form, where a user books a ride for someone else. The form is reached from
 * the home screen's confirm bar after a drop is chosen, or started directly from the search
 * screen; on Continue it stores the recipient's full number and name in Data.autoData.extraParams
 * and finishes with result 10025. Recipients are typed, given a code through the country picker or
 * taken from the phone's contacts via a ContentProvider registered for the contacts authority, and
 * the form refuses an empty number, the user's own number and a blank country code.
 */
package product.clicklabs.jugnoo.promotion

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.country.picker.CountryPickerDialog
import com.google.android.material.textview.MaterialTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MultiStopsActivity
import product.clicklabs.jugnoo.giftride.activity.GiftRidesListActivity
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

class GiftRideTest : PromoTest() {

    /** Opened from the home's confirm bar, which offers a gift ride where the home data says so. */
    private lateinit var home: HomeActivity

    /**
     * Opens home as this user, waits for the home data, chooses a drop so the confirm bar shows
     * its gift ride offer, and follows the link to the form.
     */
    private fun openGiftRide(phone: String): GiftRidesListActivity {
        home = openHome(phone)
        // Banners are used as the sign that the home data has arrived.
        waitUntil("the home data") { Data.autoData.banners.isNotEmpty() }
        chooseDrop(home, "airport")
        waitUntil("the gift ride offer") { home.findViewById<View>(R.id.groupGiftRide)?.visibility == View.VISIBLE }
        click(home.findViewById(R.id.tvGiftRideTapHere))
        val activity = follow(home, GiftRidesListActivity::class.java).get()
        waitUntil("the form") { activity.findViewById<Button>(R.id.btContinue) != null }
        return activity
    }

    @Test
    fun rideIsBookedForARecipientTypedByHand() {
        val activity = openGiftRide("+16505550401")
        // The country code starts as the user's own, +1 here.
        assertEquals("+1", activity.findViewById<TextView>(R.id.tvCountryCode).text.toString())

        activity.findViewById<EditText>(R.id.etPhone).setText("6505550402")
        activity.findViewById<EditText>(R.id.etCustName).setText("Ravi")
        click(activity.findViewById(R.id.btContinue))

        assertTrue(activity.isFinishing)
        // The form finishes with result 10025 and a true extra under its own simple name.
        assertEquals(10025, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(GiftRidesListActivity::class.java.simpleName, false))
        // The stored number joins code and digits: +1 and 6505550402 give +16505550402.
        assertEquals("+16505550402", Data.autoData.extraParams["customer_phone_no"])
        assertEquals("Ravi", Data.autoData.extraParams["customer_name"])
        // Only after confirming on home does the ride request, carrying the recipient's number,
        // reach the server.
        confirmRequest(home)
        waitUntil("the gift ride's request") { server.home.rides.values.singleOrNull()?.customerPhoneNo == "+16505550402" }
    }

    @Test
    fun fromTheSearchScreenTheStopsComeNextAndSettleTheBooking() {
        signIn("+16505550405", "Asha")
        // Started directly, the form takes its mode from the extra under its simple name.
        val gift = start(GiftRidesListActivity::class.java, Intent(app, GiftRidesListActivity::class.java)
            .putExtra(GiftRidesListActivity::class.java.simpleName, MultiStopsActivity.ScreenIdentifiers.SEARCH_SCREEN)).get()
        gift.findViewById<EditText>(R.id.etPhone).setText("6505550406")
        click(gift.findViewById(R.id.btContinue))

        // From the search screen, Continue opens the stops screen instead of finishing.
        val stops = follow(gift, MultiStopsActivity::class.java).get()
        click(stops.findViewById(R.id.btnDone))
        assertEquals(10025, shadowOf(stops).resultCode)
        // Robolectric does not pass results between activities by itself, so the stops screen's
        // result is handed to the form here.
        shadowOf(gift).receiveResult(Intent(gift, MultiStopsActivity::class.java), 10025, shadowOf(stops).resultIntent)
        assertTrue(gift.isFinishing)
        assertTrue(shadowOf(gift).resultIntent.getBooleanExtra(MultiStopsActivity::class.java.simpleName, false))
        assertEquals("+16505550406", Data.autoData.extraParams["customer_phone_no"])
    }

    @Test
    fun recipientMustBeSomeoneElseWithANumber() {
        val activity = openGiftRide("+16505550403")
        val phone = activity.findViewById<EditText>(R.id.etPhone)

        // The empty number is refused first.
        click(activity.findViewById(R.id.btContinue))
        assertEquals(activity.getString(R.string.gift_ride_screen_alert_invalid_phone_error), ShadowToast.getTextOfLatestToast())
        // The user's own digits under the same +1 code are refused.
        phone.setText("6505550403")
        click(activity.findViewById(R.id.btContinue))
        assertEquals(activity.getString(R.string.gift_ride_screen_alert_cannot_gift_ride_to_yourself), ShadowToast.getTextOfLatestToast())
        // A blank code is refused even with a valid number.
        activity.findViewById<TextView>(R.id.tvCountryCode).text = ""
        click(activity.findViewById(R.id.btContinue))
        assertEquals(activity.getString(R.string.gift_ride_screen_tv_required_country_code), ShadowToast.getTextOfLatestToast())
        // No refusal finishes the form or stores anything.
        assertTrue(!activity.isFinishing && Data.autoData.extraParams.isEmpty())

        // The country picker sets the code.
        click(activity.findViewById(R.id.tvCountryCode))
        // The picker is a child fragment of one of the activity's fragments, so the search looks
        // one level down.
        waitUntil("the picker") { activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is CountryPickerDialog<*> } }
        val picker = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is CountryPickerDialog<*> }
        // The search text narrows the list, and its first row is clicked.
        picker.requireView().findViewById<EditText>(R.id.etSearch).setText("India (+91)")
        val list = picker.requireView().findViewById<ListView>(R.id.lvItems)
        list.performItemClick(list, 0, 0)
        assertEquals("+91", activity.findViewById<TextView>(R.id.tvCountryCode).text.toString())
    }

    /** The phone's contacts: one person with a number in another country. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query gets the same single row, whatever it asks for.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                .apply { addRow(arrayOf("+91 98765 43210", "Kiran")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun recipientIsPickedFromContactsAndConfirmed() {
        // The provider is registered under the contacts authority and the permission granted
        // before the form opens.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = openGiftRide("+16505550404")

        click(activity.findViewById(R.id.tvContact))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked row's id, 7, is not looked at by the provider, which always returns its one
        // contact.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")))

        // The confirm-contact dialog shows the number with its country.
        val dialog = DialogPopup.dialog
        // The contact's number +91 98765 43210 is split into its country code and the digits
        // without spaces.
        assertEquals("+91", dialog.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        assertEquals("9876543210", dialog.findViewById<MaterialTextView>(R.id.editTextPhoneNumber).text.toString())
        click(dialog.findViewById(R.id.btnOk))

        assertEquals("+91", activity.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        assertEquals("9876543210", activity.findViewById<EditText>(R.id.etPhone).text.toString())
        click(activity.findViewById(R.id.btContinue))
        // Continue joins them into +919876543210.
        assertEquals("+919876543210", Data.autoData.extraParams["customer_phone_no"])
    }
}
