/*
 * Drives the home screen's booking dialogs and two of its list adapters on a started HomeActivity,
 * and checks both what they show and what they write back into the activity's request model or the
 * shared Data state. The @Before step seeds a signed-up user and a blank ride profile in dollars,
 * then starts the activity. Each dialog test sets its inputs on the activity or in Data, opens the
 * dialog through show, then reads views or taps rows laid out by row. Fare expectations follow
 * from the sedan region JSON below, so editing its numbers means editing the asserted strings too.
 */
package product.clicklabs.jugnoo.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.adapters.StripeCardAdapter
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.adapters.ScheduleRideVehicleListAdapter
import product.clicklabs.jugnoo.home.dialogs.DateTimeSelectionDialog
import product.clicklabs.jugnoo.home.dialogs.NoServiceDialog
import product.clicklabs.jugnoo.home.dialogs.PartnerWithJugnooDialog
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog
import product.clicklabs.jugnoo.home.dialogs.RideConfirmationDialog
import product.clicklabs.jugnoo.home.dialogs.VehicleFareEstimateDialog
import product.clicklabs.jugnoo.home.dialogs.VehicleServicesDialog
import product.clicklabs.jugnoo.home.models.PartnerData
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.RequestRideConfirm
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import java.util.Calendar
import java.util.Date

class HomeDialogsTest : AppTest() {

    /**
     * Set afresh before every test. The dialogs read the selected region and request model from
     * this activity, and their choices are written back to it.
     */
    private lateinit var home: HomeActivity

    @Before
    fun openHome() {
        // The user data must hold the access token saved here, and everything in Data must be
        // seeded before HomeActivity is started below.
        AccessTokenGenerator.saveAuthKey(app, signUp("+16505550301", "Asha"))
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Asha", "", "")
        // Every field is empty or zero apart from the currency, which is why amounts come out with
        // a "$" prefix in the assertions.
        Data.autoData = AutoData("", "", "", "", "", "", "", "", "", "", 0, "", "USD", 0, "", "", 0, "", "", null,
            "", "", 0, 0, 0, 0, 0, 0, 0)
        Data.autoData.currency = "USD"
        // Data is shared state that outlives a single test, so menu tags and the tip are reset
        // here rather than carried over from an earlier test.
        Data.menuTags.clear()
        Data.rideData.tipAmount = 0.0
        home = start(HomeActivity::class.java).get()
    }

    /**
     * Regions are built from server-shaped JSON through Gson, so each test can derive a variant of
     * sedan by string replacement.
     */
    private fun region(json: String): Region = Gson().fromJson(json, Region::class.java)

    /**
     * The base region that most tests use. The fare dialog's expected strings come from these
     * numbers, for example a toll of 45 from toll_charge 40 plus toll_tax 5, and a tax of 36 at
     * 18%. The two vehicle services give the services list its rows.
     */
    private val sedan = """{"id":3,"region_id":3,"region_name":"Sedan","ride_type":0,"service_type":0,"max_people_allowed":4,
        "images":{"icon_url":""},
        "fare_structure":{"currency":"USD","fare_fixed":50,"fare_per_km":12,"fare_per_min":2},
        "region_fare":{"fare":120,"fare_amount":140,"toll_charge":40,"toll_tax":5,"tax_percentage":18,"tax_value":36},
        "vehicle_services":[{"id":1,"name":"Child seat","charges":5,"status":1},{"id":2,"name":"Pet","charges":0,"status":1}]}"""

    /** Shows the dialog on home as the booking flow does; its view once it is up. */
    private fun show(dialog: DialogFragment): View {
        // The tag is fixed. A dialog opened again later in the same test is added under the same
        // tag.
        dialog.show(home.supportFragmentManager, "dialog")
        // show only schedules the fragment, so its view and window exist a little later. Returning
        // earlier would hand back a null view.
        waitUntil("the dialog") { dialog.view != null && dialog.dialog?.isShowing == true }
        return dialog.requireView()
    }

    private fun visible(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /** The row at this position of a list, laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        // A RecyclerView only creates rows during layout. The width is forced to 1080 and the
        // height is allowed up to 1920. A position outside that height has no view, and the !!
        // below then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    @Test
    fun fareEstimateShowsTheSelectedRegionsFare() {
        home.selectedRegion = region(sedan)
        val view = show(VehicleFareEstimateDialog.newInstance())
        assertEquals("Sedan", text(view, R.id.tvVehicle))
        // The range pairs region_fare's fare (120) with its fare_amount (140).
        assertEquals("Estimated fare: $ 120 - $ 140", text(view, R.id.tvEstimate))
        assertEquals("$ 50", text(view, R.id.tvBaseFareValue))
        assertEquals("$ 45", text(view, R.id.tvTollFareValue))
        assertEquals("$ 12", text(view, R.id.tvPerKmValue))
        assertEquals("$ 2", text(view, R.id.tvPerMinValue))
        // The sedan JSON has no congestion or waiting charge, so both rows stay hidden.
        assertFalse(visible(view, R.id.tvCongestionCharge) || visible(view, R.id.tvPerWaitMin))
        // The percentage appears as 18.0 because the dialog shows it as a decimal.
        assertEquals("Net tax (18.0%)", text(view, R.id.tvNetTax1))
        assertEquals("$ 36", text(view, R.id.tvNetTaxValue1))
        assertFalse(visible(view, R.id.tvNetTax2))
        assertEquals("Max people: 4", text(view, R.id.textViewMaxPeople))
    }

    @Test
    fun fareEstimateSplitsTaxAndUsesTheRentalPackage() {
        // Turning on the split makes the one 18% tax show as two halves. Each half is 9% and worth
        // 18 of the 36, and it is printed without the space that the other amounts use.
        Prefs.with(app).save("gst_tax_split_enabled", 1)
        // ride_type 1 together with a travel package switches the base and per-km figures to the
        // package. The toll fields are swapped for night charges, which hides the toll row.
        home.selectedRegion = region(sedan.replace("\"ride_type\":0", "\"ride_type\":1")
            .replace("\"toll_charge\":40,\"toll_tax\":5", "\"night_charges\":30,\"nights\":2"))
        Data.autoData.travelPackage = Gson().fromJson("""{"package_id":7,"base_fare":300,"fare_per_km":10,
            "fare_threshold_time":60.5,"fare_per_min_before_threshold":2,"fare_per_min_after_threshold":3}""", Package::class.java)
        val view = show(VehicleFareEstimateDialog.newInstance())
        assertEquals("CGST (9%)", text(view, R.id.tvNetTax1))
        assertEquals("$18", text(view, R.id.tvNetTaxValue2))
        assertEquals("$ 300", text(view, R.id.tvBaseFareValue))
        assertEquals("$ 10", text(view, R.id.tvPerKmValue))
        // The threshold of 60.5 is shown as 60 Min, and the rate is fare_per_min_after_threshold.
        assertEquals("$ 3/min after 60 Min", text(view, R.id.textViewThresholdPerMin))
        assertEquals("Night charges (2 nights)", text(view, R.id.tvNightCharges))
        assertFalse(visible(view, R.id.tvTollFare))
    }

    @Test
    fun vehicleServicesAreChosenOnContinueOnly() {
        home.selectedRegion = region(sedan)
        var view = show(VehicleServicesDialog.newInstance())
        val list = view.findViewById<RecyclerView>(R.id.rvServices)
        // Ticking alone changes nothing. The selection reaches requestModel only when Continue is
        // tapped.
        click(row(list, 0).findViewById(R.id.cbService))
        click(view.findViewById(R.id.buttonContinue))
        assertEquals(listOf("Child seat"), home.requestModel.selectedServices.map { it.name })

        view = show(VehicleServicesDialog.newInstance())
        // Child seat is already chosen, so this tap changes the tick. Closing with the cross must
        // still leave the saved choice as it was.
        click(row(view.findViewById(R.id.rvServices), 0).findViewById(R.id.cbService))
        click(view.findViewById(R.id.ivCross))
        assertEquals(listOf("Child seat"), home.requestModel.selectedServices.map { it.name })
    }

    /**
     * Only the fields the coupon list looks at are filled. An empty expiry is allowed for coupons
     * whose status is 0.
     */
    private fun coupon(id: Int, title: String, status: Int, expiry: String = "") =
        Gson().fromJson("""{"id":$id,"title":"$title","status":$status,"expiry_date":"$expiry"}""", PromoCoupon::class.java)

    @Test
    fun couponsListShowsUsableOffersAndContinueChoosesOne() {
        val open = coupon(1, "10% off", 0)
        val weekend = coupon(2, "Weekend", 1, "2099-01-01 00:00:00")
        // Three coupons go in but the list shows two. The status-1 coupon whose expiry is already
        // past is left out, while the open one and the one expiring in the future stay.
        home.requestModel.coupons = arrayListOf(open, weekend, coupon(3, "Expired", 1, "2000-01-01 00:00:00"))
        home.requestModel.selectedCoupon = open
        val view = show(PromoCouponsDialog.newInstance())
        val list = view.findViewById<RecyclerView>(R.id.listViewPromoCoupons)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Weekend", text(row(list, 1), R.id.tvPromoTitle))

        // Row 1 is Weekend. Tapping it moves the choice away from the preselected open coupon.
        click(row(list, 1))
        click(view.findViewById(R.id.buttonContinue))
        assertSame(weekend, home.requestModel.selectedCoupon)

        val again = show(PromoCouponsDialog.newInstance())
        // Tapping the coupon that is already chosen clears it, so Continue saves no coupon at all.
        click(row(again.findViewById(R.id.listViewPromoCoupons), 1))
        click(again.findViewById(R.id.buttonContinue))
        assertNull(home.requestModel.selectedCoupon)
    }

    @Test
    fun couponsListWithoutOffersShowsTheFreeRidesPromptAndItsInviteOpensThem() {
        Data.userData.promoMessages.noOffersText = "Invite friends for free rides"
        var view = show(PromoCouponsDialog.newInstance())
        // With no coupons and no free_rides menu tag, the dialog shows neither Continue nor the
        // no-offers prompt.
        assertFalse(visible(view, R.id.buttonContinue) || visible(view, R.id.textViewNoCurrentOffers))
        click(view.findViewById(R.id.ivCross))

        // The prompt and its invite button depend on the free_rides tag that the server turns on
        // in the menu.
        Data.menuTags.add("free_rides")
        view = show(PromoCouponsDialog.newInstance())
        assertTrue(visible(view, R.id.textViewNoCurrentOffers))
        assertEquals("Invite friends for free rides", text(view, R.id.textViewNoCurrentOffers))
        click(view.findViewById(R.id.buttonInviteFriends))
        follow(home, product.clicklabs.jugnoo.promotion.PartnerTypesActivity::class.java)
    }

    @Test
    fun scheduleTimeStartsAtTheEarliestStepAndContinueChoosesIt() {
        // No preset date is passed. The 30 is the minimum lead in minutes, as the tests below
        // show.
        val view = show(DateTimeSelectionDialog.newInstance(null, 2, 30))
        val picker = view.findViewById<SingleDateAndTimePicker>(R.id.singleDateTimePicker)
        // The first time offered falls on a 5-minute step, at or after now plus the 30-minute
        // lead.
        assertEquals(0, Calendar.getInstance().apply { time = picker.date }.get(Calendar.MINUTE) % 5)
        assertTrue(picker.date.time >= System.currentTimeMillis() + 30 * 60_000)
        // Clear appears only when there is a time to drop, and here none was given.
        assertFalse(visible(view, R.id.buttonClear))

        val tomorrow = Date(System.currentTimeMillis() + 86_400_000)
        picker.selectDate(tomorrow)
        click(view.findViewById(R.id.buttonContinue))
        assertEquals(picker.date, home.requestModel.scheduleDate)
    }

    @Test
    fun scheduleTimeTooSoonIsRefusedAndClearDropsTheTime() {
        home.requestModel.scheduleDate = Date()
        // The preset time is 10 minutes ahead, which is less than the 30-minute lead, so Continue
        // is refused with a toast and the dialog stays open.
        val view = show(DateTimeSelectionDialog.newInstance(Date(System.currentTimeMillis() + 10 * 60_000), 2, 30))
        click(view.findViewById(R.id.buttonContinue))
        assertEquals("Please select a time at least 30 mins after the current time.", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(view, R.id.buttonClear))
        click(view.findViewById(R.id.buttonClear))
        // Clear removes the schedule date that was set before the dialog opened.
        assertNull(home.requestModel.scheduleDate)
    }

    @Test
    fun rideConfirmationAddsTheTipToTheFareAndKeepsIt() {
        Data.rideData.tipAmount = 20.0
        // The range is 100 to 150, the tip flag is on, and a 20 tip is already saved in rideData.
        val dialog = RideConfirmationDialog.newInstance(RequestRideConfirm("Sector 17", "Airport", "Sedan", "", "Two bags", "USD", 0.0, 100.0, 150.0, true))
        val view = show(dialog)
        // The saved tip is added to both ends of the range: 100 + 20 and 150 + 20.
        assertEquals("$ 120 - $ 170", text(view, R.id.tvEstimateFare))
        view.findViewById<EditText>(R.id.etAdditionalFare).setText("30")
        // A typed tip takes the place of the saved one instead of adding to it: 100 + 30 and 150 +
        // 30.
        assertEquals("$ 130 - $ 180", text(view, R.id.tvEstimateFare))
        click(view.findViewById(R.id.btnOk))
        // OK stores the typed tip back into rideData and marks the request as confirmed on the
        // home model.
        assertEquals(30.0, Data.rideData.tipAmount, 0.0)
        assertTrue(home.requestModel.requestConfirmed)
    }

    @Test
    fun rideConfirmationWithoutDropOrTipShowsTheFareAlone() {
        // The range is zero, so the fare of 90 is shown on its own. There is no drop, notes or tip
        // flag, so their views stay hidden.
        val view = show(RideConfirmationDialog.newInstance(RequestRideConfirm("Sector 17", "", "Sedan", null, "", "USD", 90.0, 0.0, 0.0, false)))
        assertEquals("$ 90", text(view, R.id.tvEstimateFare))
        assertFalse(visible(view, R.id.tvDrop) || visible(view, R.id.etAdditionalFare) || visible(view, R.id.tvNotes))
        home.requestModel.requestConfirmed = true
        // Cancel must clear a confirmation that was set earlier, and not only skip setting one.
        click(view.findViewById(R.id.btnCancel))
        assertFalse(home.requestModel.requestConfirmed)
    }

    @Test
    fun noServiceDialogOpensTheChosenServicesPage() {
        var dismissed = false
        // This dialog is shown through its own showDialog rather than as a DialogFragment, so it
        // is found afterwards through latestDialog.
        NoServiceDialog().showDialog(home, object : NoServiceDialog.Callback { override fun onDismissed() { dismissed = true } })
        val dialog = latestDialog()!!
        click(dialog.findViewById(R.id.clShuttleServiceParent))
        // The callback runs once the dialog has closed, and only then is the started activity
        // checked.
        waitUntil("the dismissal") { dismissed }
        assertFalse(dialog.isShowing)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://company.example/shuttle-software/", opened.dataString)
    }

    @Test
    fun partnerDialogOpensTheFranchisePageOrTheFreeRidesScreen() {
        // The partner button opens the address saved under this preference whenever partner data
        // has no image.
        Prefs.with(app).save("customer_partner_url", "https://partners.example/city")
        PartnerWithJugnooDialog().showDialog(home, "Earn with us", "Run a franchise", object : PartnerWithJugnooDialog.Callback { override fun onDismissed() {} })
        var dialog = latestDialog()!!
        // The button label is fixed text, whatever title and body are passed in.
        assertEquals("Partner with Alfa", (dialog.findViewById<TextView>(R.id.bPartnerWithJugnoo)).text.toString())
        click(dialog.findViewById(R.id.bPartnerWithJugnoo))
        assertEquals("https://partners.example/city", shadowOf(home).nextStartedActivity.dataString)

        // Once partner data has an image, the same button opens the partner types screen instead
        // of the saved address.
        Data.autoData.partnerData = PartnerData().apply { imageUrl = "http://127.0.0.1:8123/partner.png" }
        PartnerWithJugnooDialog().showDialog(home, "कमाएँ", "फ्रैंचाइज़ी", object : PartnerWithJugnooDialog.Callback { override fun onDismissed() {} })
        dialog = latestDialog()!!
        // The language toggle moves from the Hindi text that was passed in to the English title. A
        // second tap brings back the Hindi title from resources.
        click(dialog.findViewById(R.id.tvChangeLanguage))
        assertEquals("Become a partner", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        click(dialog.findViewById(R.id.tvChangeLanguage))
        assertEquals(app.getString(R.string.customer_partner_dialog_title_hi), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        click(dialog.findViewById(R.id.bPartnerWithJugnoo))
        assertEquals("product.clicklabs.jugnoo.promotion.PartnerTypesActivity", shadowOf(home).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    /** A list on the home screen showing the adapter. */
    private fun list(list: RecyclerView = RecyclerView(home), adapter: (RecyclerView) -> RecyclerView.Adapter<*>) = list.apply {
        layoutManager = LinearLayoutManager(home)
        this.adapter = adapter(this)
        home.addContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    @Test
    fun scheduleVehicleListMarksTheChosenVehicle() {
        // The rental variant has region_id 5, service_type 1 and a package list, which makes its
        // row show a package rate.
        val rental = region(sedan.replace("\"region_id\":3", "\"region_id\":5").replace("\"service_type\":0", "\"service_type\":1")
            .replace("\"max_people_allowed\":4", "\"packages\":[{\"package_id\":7,\"fare\":300,\"fare_per_km\":10,\"fare_per_min\":2}]"))
        var chosen: Region? = null
        val list = list {
            ScheduleRideVehicleListAdapter(home, arrayListOf(region(sedan), rental), object : ScheduleRideVehicleListAdapter.OnSelectedCallback {
                override fun onVehicleSelected(selectedRegion: Region) { chosen = selectedRegion }
                override fun getSelectedPackage(): Package? = null
            })
        }
        click(row(list, 1).findViewById(R.id.clRoot))
        assertSame(rental, chosen)
        // After the tap, pendingFare and pendingTime hold 5 and 1, the rental's region_id and
        // service_type.
        assertEquals(5, home.pendingFare)
        assertEquals(1, home.pendingTime)
        assertSame(rental, home.selectedRegion)
        // Only the chosen row shows the selected mark. Both rows are laid out again, so they are
        // read after the rebind.
        assertTrue(visible(row(list, 1), R.id.ivSelected) && !visible(row(list, 0), R.id.ivSelected))
        assertTrue(text(row(list, 1), R.id.tvBaseFare).startsWith("Package rate"))
        assertTrue(text(row(list, 0), R.id.tvBaseFare).startsWith("Base fare"))
    }

    @Test
    fun savedCardListKeepsOneCardChosen() {
        // The card id saved under this preference decides which card starts out selected.
        Prefs.with(app).save("selected_stripe_card", "card_2")
        val cards = arrayListOf(StripeCardData("card_1", "visa", "4242"), StripeCardData("card_2", "visa", "1881"))
        var tapped: StripeCardData? = null
        lateinit var adapter: StripeCardAdapter
        val list = list { list ->
            StripeCardAdapter(cards, list, null, object : StripeCardAdapter.OnSelectedCallback {
                override fun onCardSelected(stripeCards: StripeCardData?, pos: Int) { tapped = stripeCards }
            }, home).also { adapter = it }
        }
        // The saved selection is applied by hand after the adapter is built. The adapter itself
        // does not read it.
        adapter.applySavedSelection()
        assertEquals(listOf(false, true), cards.map { it.selected })
        // Only the last four digits stored for the card are shown, behind a mask.
        assertEquals("•••• 4242", text(row(list, 0), R.id.tvStripeCardNumber))

        click(row(list, 0).findViewById(R.id.linearStripe))
        assertSame(cards[0], tapped)
        // Tapping a card moves the selection to it and clears the other card, so exactly one card
        // stays selected.
        assertEquals(listOf(true, false), cards.map { it.selected })
    }
}
