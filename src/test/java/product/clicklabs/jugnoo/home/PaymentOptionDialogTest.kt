/*
 * Checks the home screen's payment picker against a fixed list of payment modes. openHome signs a
 * user in, fills the global Data.userData and Data.autoData, starts HomeActivity, waits for its
 * regions and then replaces the wallet's payment-mode config, so every test opens the picker on
 * the same modes with cash already chosen. show opens the dialog and waits until it is visible.
 * rows reads the wallet container's child ids in display order. The tests then compare row order,
 * labels and the option left in Data.autoData after a tap.
 */
package product.clicklabs.jugnoo.home

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.dialogs.ReviewRequestPaymentOptionDialog
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData
import product.customer.alfa.R

/** The payment picker (ReviewRequestPaymentOptionDialog) on the home screen. */
class PaymentOptionDialogTest : AppTest() {

    /**
     * Started in openHome; every dialog that show opens is attached to this activity's fragment
     * manager.
     */
    private lateinit var home: HomeActivity

    @Before
    fun openHome() {
        AccessTokenGenerator.saveAuthKey(app, signUp("+16505550311", "Asha"))
        // The wallet flag and a balance of 250 are set here, and the first test expects that
        // balance rendered as "$250".
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Asha", "", "").apply {
            paytmEnabled = 1; paytmBalance = 250.0
        }
        // An empty AutoData with currency USD, so Data.autoData exists before the activity starts;
        // the wait below polls until its regions list has been filled.
        Data.autoData = AutoData("", "", "", "", "", "", "", "", "", "", 0, "", "USD", 0, "", "", 0, "", "", null,
            "", "", 0, 0, 0, 0, 0, 0, 0)
        home = start(HomeActivity::class.java).get()
        waitUntil("the home data") { Data.autoData.regions.isNotEmpty() }
        // A region must be selected, since the picker leaves out whatever ways the selected region
        // restricts.
        home.setSelectedRegion(Data.autoData.regions[0])
        // The server's ways to pay, in its order: Paytm, saved cards, cash, corporate; Mobikwik off.
        app.walletCore.paymentModeConfigData = Gson().fromJson("""[
            {"enabled":1,"payment_option":2},
            {"enabled":1,"payment_option":5,"cards_data":[{"card_id":"card_1","brand":"visa","last_4":"4242"}]},
            {"enabled":1,"payment_option":1},
            {"enabled":0,"payment_option":3},
            {"enabled":1,"payment_option":9,"corporates":[{"id":11,"name":"Acme"}]}]""",
            object : TypeToken<ArrayList<PaymentModeConfigData>>() {}.type)
        // The currency is set again after the home data has loaded, and cash becomes the chosen
        // way before any test opens the picker.
        Data.autoData.currency = "USD"
        Data.autoData.setPaymentOption(PaymentOption.CASH.ordinal)
    }

    /**
     * The defaults (-1 and no title) ask for every enabled way; a real option with a title shows
     * that option alone, as the third test checks.
     */
    private fun show(option: Int = -1, title: String? = null): View {
        val dialog = ReviewRequestPaymentOptionDialog.newInstance(option, title)
        dialog.show(home.supportFragmentManager, "payment")
        waitUntil("the payment options") { dialog.view != null && dialog.dialog?.isShowing == true }
        return dialog.requireView()
    }

    /**
     * Ids come back in child order, so an equality check on the list also checks the order of the
     * rows.
     */
    private fun rows(view: View): List<Int> = view.findViewById<LinearLayout>(R.id.linearLayoutWalletContainer)
        .let { c -> (0 until c.childCount).map { c.getChildAt(it).id } }

    /**
     * A view that is missing counts as not ticked, the same as one that is hidden.
     */
    private fun ticked(view: View, id: Int) = view.findViewById<View>(id)?.visibility == View.VISIBLE

    @Test
    fun paymentPickerListsTheEnabledWaysAndATapChoosesOne() {
        val view = show()
        // The disabled entry in the config has no row, and the saved cards appear as a list
        // followed by a separate add-card row.
        assertEquals(listOf(R.id.relativeLayoutPaytm, R.id.rvStripeCards, R.id.relativeLayoutStripeCard, R.id.linearLayoutCash,
            R.id.llCorporate, R.id.rvCorporates), rows(view))
        assertEquals("$250", text(view, R.id.textViewPaytmValue))
        // A RecyclerView has no child rows until it is measured and laid out, so the card list is
        // given a 1080-pixel width before its first row is read.
        assertEquals("•••• 4242", text(view.findViewById<RecyclerView>(R.id.rvStripeCards).let {
            it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0); it.layout(0, 0, 1080, 500); it.getChildAt(0)
        }, R.id.tvStripeCardNumber))
        // Cash was chosen in openHome, so Paytm's tick starts hidden.
        assertFalse(ticked(view, R.id.radioPaytm))

        // The tap stores the choice right away, but the dialog is removed asynchronously, so its
        // fragment is waited on.
        click(view.findViewById(R.id.relativeLayoutPaytm))
        assertEquals(PaymentOption.PAYTM.ordinal, Data.autoData.paymentOption)
        waitUntil("the picker to close") { home.supportFragmentManager.findFragmentByTag("payment") == null }
    }

    @Test
    fun savedCardTapPaysWithThatCard() {
        val view = show()
        val cards = view.findViewById<RecyclerView>(R.id.rvStripeCards)
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        cards.layout(0, 0, 1080, 500)
        click(cards.getChildAt(0).findViewById(R.id.linearStripe))
        // The tapped card's card_id is kept in Prefs under "selected_stripe_card", and the payment
        // option switches to saved cards.
        assertEquals("card_1", Prefs.with(app).getString("selected_stripe_card", ""))
        assertEquals(PaymentOption.STRIPE_CARDS.ordinal, Data.autoData.paymentOption)
    }

    @Test
    fun oneRequestedWayIsShownAloneUnderTheGivenTitle() {
        val view = show(PaymentOption.CASH.ordinal, "Pay the driver")
        assertEquals(listOf(R.id.linearLayoutCash), rows(view))
        assertEquals("Pay the driver", text(view, R.id.tvPaymentOptionsLabel))
    }

    @Test
    fun waysTheRegionRestrictsAreLeftOutAndAChosenOneIsReplaced() {
        // Region 1 restricts mode 2, the Paytm entry in the config; region 2 restricts nothing.
        val regions = Gson().fromJson("""[{"region_id":1,"restricted_payment_modes":[2]},{"region_id":2}]""",
            object : TypeToken<ArrayList<Region>>() {}.type) as ArrayList<Region>
        Data.autoData.setRegions(regions)
        home.selectedRegion = regions[0]
        // Paytm is chosen before the picker opens so the test can see it replaced; the assertion
        // expects the saved cards, the first remaining way in the config order.
        Data.autoData.setPaymentOption(PaymentOption.PAYTM.ordinal)
        val view = show()
        assertFalse(rows(view).contains(R.id.relativeLayoutPaytm))
        assertEquals(PaymentOption.STRIPE_CARDS.ordinal, Data.autoData.paymentOption)
    }
}
