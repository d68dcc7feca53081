/*
 * Covers four parts of the app: the knowledge-base help centre reached from the documents screen,
 * a category picker dialog, the offer-terms screen for a coupon or a promotion, and the badge
 * strip used for feedback. Each test builds its own host activity, and rows() reads a list only
 * after laying it out at a fixed size, so that its children exist. The category and badge tests
 * supply their data through small hosts or listeners and record what the code under test reports
 * back. Their assertions therefore check the order and content of the callbacks as well as the
 * views.
 */
package product.clicklabs.jugnoo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.mimevo.datastructure.AnywhereCategory
import com.mimevo.dialogs.AnywhereSelectCategoryDialog
import com.mimevo.superScreen.SuperScreenPromoDetails
import com.sydedex.knowledgebase.KnowledgeBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.sufficientlysecure.htmltextview.HtmlTextView
import product.clicklabs.jugnoo.adapters.BadgesAdapter
import product.clicklabs.jugnoo.datastructure.CouponInfo
import product.clicklabs.jugnoo.datastructure.FeedBackInfo
import product.clicklabs.jugnoo.datastructure.PromotionInfo
import product.customer.alfa.R

/** The support help centre, the category picker, offer terms and the feedback badges. */
class HelpAndOffersTest : AccountAppTest() {

    /**
     * The 3000px height lets every row of these short lists attach; only attached children are
     * returned, so a longer list would come back cut short.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun needHelpOpensTheHelpCentreWithItsArticles() {
        signIn("+16505550401", "Asha")
        // Reuses the documents host without a document_type extra, so getIntExtra's default of 0
        // applies, and two documents must be listed before Need help is tapped.
        val documents = Robolectric.buildActivity(DocumentsTest.Host::class.java).setup().get()
        waitUntil("the documents") { documents.findViewById<RecyclerView>(R.id.rvVerificationDocs).adapter?.itemCount == 2 }
        click(documents.findViewById(R.id.tvNeedHelp))
        val help = follow(documents, KnowledgeBaseActivity::class.java).get()
        val list = help.findViewById<RecyclerView>(R.id.rvCollections)
        waitUntil("the categories") { list.adapter?.itemCount == 2 }
        // Categories come from the test server in this order, each row with its own article count.
        assertEquals(listOf("Rides and payments", "Account"), rows(list).map { text(it, R.id.tvTitle) })
        assertEquals("2 articles", text(rows(list)[0], R.id.tvArticleCount))

        click(rows(list)[0])
        assertEquals("Rides and payments", text(help.window.decorView, R.id.tvKnowledgeBaseTitle))
        // Tapping a category expands its articles into a nested list inside that row; the nested
        // list gets a layout manager here so rows() can lay it out.
        val articles = rows(list)[0].findViewById<RecyclerView>(R.id.rvArticles)
        articles.layoutManager = LinearLayoutManager(help)
        val titles = rows(articles)
        assertEquals(listOf("How is my fare calculated?", "Our fare chart"), titles.map { text(it, R.id.tvArticle) })

        // An article with a link opens it; one without shows its page.
        click(titles[1])
        assertEquals("http://127.0.0.1:8123/help/fares", shadowOf(help).nextStartedActivity.dataString)
        click(titles[0])
        // The article page loads asynchronously, and its toolbar title being filled marks it as
        // ready.
        waitUntil("the article") { help.findViewById<TextView>(R.id.tv_toolbar_name)?.text?.isNotEmpty() == true }
        assertEquals("How is my fare calculated?", text(help.window.decorView, R.id.tv_toolbar_name))
        assertTrue(help.findViewById<View>(R.id.flArticle).findViewById<HtmlTextView>(R.id.tvDescription).text.toString().contains("base fare plus a charge"))

        // The back icon only hides the article panel; the system back then leaves the category,
        // which brings back the Help title.
        click(help.findViewById(R.id.ivBackBtn))
        assertEquals(View.GONE, help.findViewById<View>(R.id.flArticle).visibility)
        help.onBackPressed()
        assertEquals("Help", text(help.window.decorView, R.id.tvKnowledgeBaseTitle))
    }

    /**
     * Supplies the categories that the dialog reads through getCategories and receives its result;
     * after a cancel the test expects the flags of these same objects to be unchanged.
     */
    class CategoryHost : AppCompatActivity(), AnywhereSelectCategoryDialog.Callback {
        /**
         * Medicines starts selected, so the picker opens with one choice already made.
         */
        val shown = arrayListOf(AnywhereCategory(1, "Groceries"), AnywhereCategory(2, "Medicines").apply { isSelected = true })
        var chosen: List<String>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun getCategories() = shown

        override fun onCategoriesSelected(categories: ArrayList<AnywhereCategory>?) {
            // Keeps only the names of the selected categories, and categoryName must not be null
            // for any of them.
            chosen = categories?.filter { it.isSelected }?.map { it.categoryName!! }
        }
    }

    @Test
    fun categoryPickerTogglesCategoriesAndCancelRestoresThem() {
        val host = Robolectric.buildActivity(CategoryHost::class.java).setup().get()
        fun open(): RecyclerView {
            AnywhereSelectCategoryDialog.newInstance().show(host.supportFragmentManager, "categories")
            host.supportFragmentManager.executePendingTransactions()
            waitUntil("the sheet") { latestDialog()?.findViewById<RecyclerView>(R.id.rvCategories) != null }
            return latestDialog()!!.findViewById(R.id.rvCategories)
        }
        var list = open()
        // Tapping both turns Groceries on and Medicines off; Cancel must discard that, leaving
        // false, true.
        click(rows(list)[0].findViewById(R.id.textViewCategory))
        click(rows(list)[1].findViewById(R.id.textViewCategory))
        click(latestDialog()!!.findViewById(R.id.buttonCancel))
        assertEquals(listOf(false, true), host.shown.map { it.isSelected })

        list = open()
        // Deselecting Medicines leaves nothing selected, so Select refuses with a toast and the
        // dialog stays open for the next tap.
        click(rows(list)[1].findViewById(R.id.textViewCategory))
        click(latestDialog()!!.findViewById(R.id.buttonSelect))
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast())
        click(rows(list)[0].findViewById(R.id.textViewCategory))
        click(latestDialog()!!.findViewById(R.id.buttonSelect))
        // Only Groceries is reported, as Medicines was deselected in this round.
        assertEquals(listOf("Groceries"), host.chosen)
    }

    @Test
    fun offerTermsShowTheCouponOrPromotionUntilItsExpiry() {
        // The expiry is a date-time string; only the "Valid until " prefix and the year are pinned
        // below, so the day and month format is free.
        val coupon = CouponInfo(5, "20% off your next ride").apply { expiryDate = "2030-06-30 18:30:00"; terms = "Valid on Mini rides only" }
        var screen = Robolectric.buildActivity(SuperScreenPromoDetails::class.java,
            Intent(app, SuperScreenPromoDetails::class.java).putExtra("Username", "Asha").putExtra("promoCoupon", coupon)).setup().get()
        var root = screen.window.decorView
        assertEquals("Asha", text(root, R.id.tvSuperOfferingName))
        assertEquals("20% off your next ride", text(root, R.id.tvSuperOfferTitle))
        assertTrue(text(root, R.id.tvSuperOfferExpireDate).startsWith("Valid until "))
        assertTrue(text(root, R.id.tvSuperOfferExpireDate).endsWith("2030"))
        assertEquals("Valid on Mini rides only", text(root, R.id.tvSuperOfferTerms))
        assertEquals("Terms of Use", text(root, R.id.tvTitle))

        // The terms hold a literal backslash followed by n; the screen splits on it and puts a
        // bullet before each line.
        val promotion = PromotionInfo(6, "Free first ride").apply { expiryDate = "2030-01-01 00:00:00"; terms = "First ride only\\nUp to ₹100" }
        screen = Robolectric.buildActivity(SuperScreenPromoDetails::class.java,
            Intent(app, SuperScreenPromoDetails::class.java).putExtra("promoCoupon", promotion)).setup().get()
        root = screen.window.decorView
        assertEquals("• First ride only\n• Up to ₹100", text(root, R.id.tvSuperOfferTerms))
        click(screen.findViewById(R.id.ivBack))
        // The back icon finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun feedbackBadgesToggleAndReportTheSelection() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A horizontal list, so the badges sit side by side.
        val list = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host, RecyclerView.HORIZONTAL, false) }
        host.setContentView(list)
        val events = ArrayList<String>()
        val adapter = BadgesAdapter(host, list, object : BadgesAdapter.BadgesClickListener {
            override fun onSelectionChanged(show: Boolean, resetList: Boolean) { events.add("selection $show $resetList") }
            override fun onVisibilityChanged(visibilty: Int) { events.add("visible ${visibilty == View.VISIBLE}") }
            override fun onBadgeClicked(badgeId: Int, position: Int) { events.add("badge $badgeId at $position") }
        })
        list.adapter = adapter
        // Builds a badge from JSON, as the server would send it, with its image path and is_first
        // flag passed in.
        fun badge(id: Int, name: String, first: Boolean) = Gson().fromJson(
            "{\"id\":$id,\"name\":\"$name\",\"image_url\":\"http://127.0.0.1:8123/badges/$id.png\",\"is_first\":$first,\"is_category_first\":false}", FeedBackInfo.ImageBadges::class.java)
        // Row 0 is an empty placeholder before the two real badges, and setting the list reports
        // one reset event with the selection hidden.
        adapter.setImageBadges(arrayListOf(BadgesAdapter.EmptyBadge(), badge(3, "Polite", true), badge(7, "Clean car", false)))
        assertEquals(listOf("selection false true"), events)

        // Clean car is tapped before Polite, yet the ids come back as 3,7 and not in the 7,3 order
        // of the taps.
        click(rows(list)[2])
        click(rows(list)[1])
        assertEquals("3,7", adapter.getSelectedBadgeIds())
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.ivBadgeTick).visibility)
        click(rows(list)[1])
        assertEquals("7", adapter.getSelectedBadgeIds())
        // Each tap reports the badge and its position, then a visibility change, then a selection
        // change; the last tap leaves badge 7 still selected and reports no selection change.
        assertEquals(listOf("selection false true", "badge 7 at 2", "visible false", "selection true false", "badge 3 at 1",
            "visible true", "selection false false", "badge 3 at 1", "visible false"), events)
        // The placeholder row must not be a plain TextView.
        assertFalse(rows(list)[0] is TextView)
    }
}
