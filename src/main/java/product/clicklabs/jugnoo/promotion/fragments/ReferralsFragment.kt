/*
 * Builds the referral screen hosted by ShareActivity. It shows the user's referral code, sharing
 * buttons, a media pager or a logo, and three stats: referrals, total earned and earned today.
 * onViewCreated first fills the stats from the cached figures in Data.userData's referralMessages,
 * then fetchReferralInfo asks the server for fresh ones. A successful reply is kept in
 * referralTxnResponse, drawn by updateReferralStats and written back into that cache. Tapping a
 * stat asks the activity to open its transaction list at position 0, 1 or 2, and
 * getReferralListByState builds the list for the same position from the stored reply.
 */
package product.clicklabs.jugnoo.promotion.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.mimevo.analytics.GAUtils
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.HashMap

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.promotion.ReferralActions
import product.clicklabs.jugnoo.promotion.ShareActivity
import product.clicklabs.jugnoo.promotion.adapters.MediaInfoFragmentAdapter
import product.clicklabs.jugnoo.promotion.dialogs.ReferDriverDialog
import product.clicklabs.jugnoo.promotion.models.ReferralTxnResponse
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class ReferralsFragment : Fragment() {

    private var rootView: View? = null
    /**
     * Set by casting the host in onViewCreated and null before that, so the click listeners and
     * getReferDriverDialog depend on the view having been created.
     */
    private var activity: ShareActivity? = null
    /**
     * Read from the arguments at the end of the try block in onViewCreated. It stays false if the
     * key is absent or if an earlier statement in that block throws.
     */
    private var forC2D: Boolean = false
    private var bundle: Bundle? = null

    private var mediaAdapter: MediaInfoFragmentAdapter? = null
    /**
     * Created lazily by getReferDriverDialog, so every tap on the share-driver row reuses one
     * dialog instance.
     */
    private var referDriverDialog: ReferDriverDialog? = null

    /**
     * Latest REFERRAL_INFO reply. It is null until the first successful call, and until then
     * getReferralListByState returns only empty lists.
     */
    private var referralTxnResponse: ReferralTxnResponse? = null

    /**
     * Returns a new list for a tab position: 0 gives the referred users, 1 all transactions and 2
     * only today's transactions. Any other state, or a missing reply or sub-list, gives an empty
     * list. The positions match the openShareTab calls made from the three stat views.
     */
    fun getReferralListByState(state: Int): List<Any> {
        val list = ArrayList<Any>()
        if (state == 0 && referralTxnResponse != null && referralTxnResponse!!.data != null && referralTxnResponse!!.data!!.referralUsers != null) {
            list.addAll(referralTxnResponse!!.data!!.referralUsers!!)
            return list
        }
        if (state == 1 && referralTxnResponse != null && referralTxnResponse!!.data != null && referralTxnResponse!!.data!!.referralTxns != null) {
            list.addAll(referralTxnResponse!!.data!!.referralTxns!!)
            return list
        }
        if (state == 2 && referralTxnResponse != null && referralTxnResponse!!.data != null && referralTxnResponse!!.data!!.referralTxns != null) {
            // Filter example: a transaction with todayFlag 0 is dropped even if its date matches
            // today. One with a null todayFlag is kept only when its date string contains the
            // current date string, and a null date is dropped.
            val currentDateString = DateOperations.getCurrentDate()
            // today's transactions: by flag when present, otherwise by matching date
            list.addAll(referralTxnResponse!!.data!!.referralTxns!!.filter { txn -> if (txn.todayFlag != null) (txn.todayFlag == 1) else txn.date?.contains(currentDateString) == true })
        }
        return list
    }

    // closes the screen when it was opened only to refer a driver
    fun closeIfForC2D() {
        if (forC2D) {
            activity?.onBackPressed()
        }
    }

    /**
     * Builds the dialog on first use with this fragment as its second argument, so the activity
     * must already be set.
     */
    private fun getReferDriverDialog(): ReferDriverDialog {
        if (referDriverDialog == null) {
            referDriverDialog = ReferDriverDialog(activity, this)
        }
        return referDriverDialog!!
    }

    /**
     * With a single page the dots are hidden. Otherwise every tab view gets a dp_4 start margin
     * and no end margin. This relies on the TabLayout's first child being the strip that holds one
     * child per tab.
     */
    private fun styleTabDots(tabDots: TabLayout) {
        if (tabDots.tabCount == 1) {
            tabDots.visibility = View.GONE
        } else {
            tabDots.visibility = View.VISIBLE
            val tabsCount = tabDots.tabCount
            for (pos in 0 until tabsCount) {
                val vg = tabDots.getChildAt(0) as ViewGroup
                val tab = vg.getChildAt(pos)
                val p = tab.layoutParams as ViewGroup.MarginLayoutParams
                // setMargins sets the left margin, and marginStart is set to the same value as
                // well, so the spacing also applies in right-to-left layouts.
                p.setMargins(requireActivity().resources.getDimensionPixelSize(R.dimen.dp_4), 0, 0, 0)
                p.marginStart = requireActivity().resources.getDimensionPixelSize(R.dimen.dp_4)
                p.marginEnd = 0
                tab.requestLayout()
            }
        }
    }

    private fun fetchReferralInfo() {
        // Skips the request if redirectIfSessionLost returns true or if the referral-data feature
        // is off. Data.userData and its referralMessages are dereferenced without null checks
        // here.
        if (!HomeActivity.redirectIfSessionLost(activity) && Data.userData!!.referralMessages!!.isReferralDataEnabled) {
            val params = HashMap<String, String>()
            // Sends an empty parameter map with a loader shown. onError returns false and changes
            // nothing on screen, so the cached figures stay in place.
            ApiCommon<ReferralTxnResponse>(requireActivity())
                .showLoader(true)
                .execute(params, ApiName.REFERRAL_INFO, object : APICommonCallback<ReferralTxnResponse>() {
                    override fun onError(response: ReferralTxnResponse?, responseStr: String?, flag: Int): Boolean {
                        return false
                    }

                    override fun onSuccess(response: ReferralTxnResponse?, responseStr: String?, flag: Int) {
                        // Stored before drawing, so the lists later built by
                        // getReferralListByState come from the same reply the stats show.
                        referralTxnResponse = response
                        updateReferralStats(referralTxnResponse)
                    }
                })
        }
    }

    /**
     * Replaces the whole text with the label, then appends a line break and the value, e.g.
     * "Referrals" and "3" give "Referrals\n3". Because the text is reset first, calling this again
     * replaces the old value instead of stacking it. The value's RelativeSizeSpan factor of 1f
     * keeps it at normal size.
     */
    private fun setTextWithHighlight(textView: TextView, textToShow: String, lowerText: String) {
        textView.text = textToShow
        val highlightText = SpannableStringBuilder(lowerText)
        highlightText.setSpan(RelativeSizeSpan(1f), 0, highlightText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.append("\n")
        textView.append(highlightText)
    }

    private fun updateReferralStats(response: ReferralTxnResponse?) {
        if (response == null) {
            return
        }

        // All three figures must be present. If any is null, nothing is drawn or cached, and the
        // screen keeps the values set in onViewCreated.
        val data = response.data
        if (data == null || data.referralsCount == null
            || data.referralEarnedTotal == null
            || data.referralEarnedToday == null
        ) {
            return
        }

        // The reply can arrive after the view is gone. This check keeps requireView from throwing,
        // while the cache update below still runs.
        if (view != null) {
            // The count is truncated by toInt, so a count of 4.0 shows as "4".
            setTextWithHighlight(
                requireView().findViewById(R.id.tvReferralsCount),
                getString(R.string.referrals_screen_tv_referrals), data.referralsCount!!.toInt().toString()
            )
            setTextWithHighlight(requireView().findViewById(R.id.tvCashEarned),
                getString(R.string.referrals_screen_cash_earned),
                Utils.formatCurrencyValue(Data.autoData.currency, data.referralEarnedTotal!!))
            setTextWithHighlight(requireView().findViewById(R.id.tvCashEarnedToday),
                getString(R.string.referrals_screen_tv_earned_today),
                Utils.formatCurrencyValue(Data.autoData.currency, data.referralEarnedToday!!))
        }

        // Writes the fresh figures into the shared user data, so the next time this screen opens
        // it starts from them.
        Data.userData!!.referralMessages!!.setReferralsCount(data.referralsCount!!)
        Data.userData!!.referralMessages!!.setReferralEarnedTotal(data.referralEarnedTotal!!)
        Data.userData!!.referralMessages!!.setReferralEarnedToday(data.referralEarnedToday!!)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_referrals, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a ShareActivity; any other host throws ClassCastException here.
        activity = requireActivity() as ShareActivity
        bundle = Bundle()
        GAUtils.trackScreenView("Referral Home ")
        requireView().findViewById<TextView>(R.id.textViewDesc).typeface = Fonts.primaryFont(activity)
        // Placeholder with the currency symbol. The try block below overwrites it with the short
        // referral message, so it stays only if a statement before that point throws.
        requireView().findViewById<TextView>(R.id.textViewDesc).text = getString(R.string.referrals_screen_tv_free_ride_desc, Utils.getCurrencySymbol(Data.autoData.currency))
        requireView().findViewById<TextView>(R.id.textViewLeaderboard).typeface = Fonts.primaryFont(activity)
        requireView().findViewById<TextView>(R.id.tvShareDriver).typeface = Fonts.primaryFont(activity)
        requireView().findViewById<TextView>(R.id.tvWhatsapp).typeface = Fonts.primaryFont(activity)
        requireView().findViewById<TextView>(R.id.tvMoreSharingOptions).typeface = Fonts.secondaryFont(activity)
        Utils.setTextUnderline(requireView().findViewById(R.id.tvMoreSharingOptions), requireActivity().getString(R.string.referrals_screen_tv_view_more_sharing_options))
        requireView().findViewById<TextView>(R.id.tvYourReferralCode).typeface = Fonts.secondaryFont(activity)
        requireView().findViewById<TextView>(R.id.tvReferralCodeValue).typeface = Fonts.primaryFont(activity)

        requireView().findViewById<TextView>(R.id.tvMoreSharingOptions).setOnClickListener {
            // When offline, an alert is shown instead of the share chooser.
            if (MyApplication.getInstance().isOnline()) {
                ReferralActions.openGenericShareIntent(activity, null)
                GAUtils.event("SM ", "Free Gift ", "More Options Click ")
            } else {
                DialogPopup.alertPopup(activity, "", requireActivity().getString(R.string.alert_connection_lost_desc))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llWhatsappShare).setOnClickListener {
            // Falls back to the generic share intent when the WhatsApp package is not installed.
            // The event is logged in both cases.
            if (Utils.isAppInstalled(requireActivity(), "com.whatsapp")) {
                ReferralActions.shareToWhatsapp(activity)
            } else {
                ReferralActions.openGenericShareIntent(activity, null)
            }
            GAUtils.event("SM ", "Free Gift ", "Whatsapp Invite Click ")
        }

        requireView().findViewById<LinearLayout>(R.id.llReferralCode).setOnClickListener {
            // Copies the code shown in tvReferralCodeValue, using it as both the clip label and
            // the clip text. Any exception is swallowed, so a failed copy shows no toast.
            try {
                val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(
                    requireView().findViewById<TextView>(R.id.tvReferralCodeValue).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvReferralCodeValue).text.toString()
                )
                clipboard.setPrimaryClip(clip)
                Utils.showToast(activity, requireActivity().getString(R.string.referrals_screen_alert_referral_code_copied))
                GAUtils.event("SM ", "Free Gift ", "Referral Code Copy ")

            } catch (e: Exception) {
            }
        }

        (requireView().findViewById<View>(R.id.rlLeaderBoard)).setOnClickListener { activity!!.openLeaderboard() }

        requireView().findViewById<RelativeLayout>(R.id.rlShareDriver).setOnClickListener { getReferDriverDialog().show() }


        // Positions 0, 1 and 2 match the states handled by getReferralListByState.
        requireView().findViewById<TextView>(R.id.tvReferralsCount).setOnClickListener { openShareTab(0) }
        requireView().findViewById<TextView>(R.id.tvCashEarned).setOnClickListener { openShareTab(1) }
        requireView().findViewById<TextView>(R.id.tvCashEarnedToday).setOnClickListener { openShareTab(2) }


        try {
            // Cached stats are shown at once after the request starts; if it succeeds,
            // updateReferralStats replaces them. A null userData hides the stats block.
            if (Data.userData != null && Data.userData!!.referralMessages!!.isReferralDataEnabled) {
                fetchReferralInfo()
                requireView().findViewById<View>(R.id.llUserReferralData).visibility = View.VISIBLE
                setTextWithHighlight(requireView().findViewById(R.id.tvReferralsCount),
                    getString(R.string.referrals_screen_tv_referrals),
                    Data.userData!!.referralMessages!!.referralsCount.toInt().toString())
                setTextWithHighlight(requireView().findViewById(R.id.tvCashEarned),
                    getString(R.string.referrals_screen_cash_earned),
                    Utils.formatCurrencyValue(Data.autoData.currency, Data.userData!!.referralMessages!!.referralEarnedTotal))

                setTextWithHighlight(requireView().findViewById(R.id.tvCashEarnedToday),
                    getString(R.string.referrals_screen_tv_earned_today),
                    Utils.formatCurrencyValue(Data.autoData.currency, Data.userData!!.referralMessages!!.referralEarnedToday))
            } else {
                requireView().findViewById<View>(R.id.llUserReferralData).visibility = View.GONE
            }

            // The pager is shown, and the logo hidden, only when there is at least one media item;
            // with none, the logo is shown instead.
            if (Data.userData != null && Data.userData!!.referralMessages != null && Data.userData!!.referralMessages!!.mediaInfos != null && Data.userData!!.referralMessages!!.mediaInfos!!.size != 0) {
                requireView().findViewById<View>(R.id.rlViewPager).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.imageViewLogo).visibility = View.GONE
                mediaAdapter = MediaInfoFragmentAdapter(childFragmentManager, Data.userData!!.referralMessages!!.mediaInfos!!)
                requireView().findViewById<ViewPager>(R.id.viewPagerImageVideo).adapter = mediaAdapter
                requireView().findViewById<TabLayout>(R.id.tabDots).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerImageVideo))
                styleTabDots(requireView().findViewById<TabLayout>(R.id.tabDots))
            } else {
                requireView().findViewById<View>(R.id.rlViewPager).visibility = View.GONE
                requireView().findViewById<View>(R.id.imageViewLogo).visibility = View.VISIBLE
            }


            requireView().findViewById<TextView>(R.id.tvReferralCodeValue).text = Data.userData!!.referralCode
            // Adds a space after the short message only when it is non-empty, e.g. "Invite
            // friends" becomes "Invite friends " before the details link is appended.
            requireView().findViewById<TextView>(R.id.textViewDesc).text = Data.userData!!.referralMessages!!.referralShortMessage +
                    if (Data.userData!!.referralMessages!!.referralShortMessage.isEmpty()) "" else " "
            val textSource = getString(R.string.referrals_screen_tv_details)
            val ssbDetailsClick = SpannableString(textSource)
            // The whole details string is clickable. A tap shows the full referral message in a
            // popup, rendered as HTML when Utils.DetectHtml says it is HTML.
            ssbDetailsClick.setSpan(object : ClickableSpan() {
                override fun onClick(textView: View) {
                    try {
                        val isHtml = Utils.DetectHtml.isHtml(Data.userData!!.referralMessages!!.referralMessage)
                        DialogPopup.showAlertPopup(activity, "", Data.userData!!.referralMessages!!.referralMessage, true, true, isHtml)
                        GAUtils.event("SM ", "Free Gift ", "Details Click ")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }, 0, ssbDetailsClick.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            requireView().findViewById<TextView>(R.id.textViewDesc).append(ssbDetailsClick)
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            requireView().findViewById<TextView>(R.id.textViewDesc).movementMethod = LinkMovementMethod.getInstance()

            // Loads the referral image into the logo view unless the URL equals the empty string,
            // ignoring case.
            if (!"".equals(Data.userData!!.referralImageUrl, ignoreCase = true)) {
                Picasso.with(activity).load(Data.userData!!.referralImageUrl).into(requireView().findViewById<ImageView>(R.id.imageViewLogo))
            }

            if (Data.userData != null) {
                // Leaderboard
                requireView().findViewById<View>(R.id.linearLayoutMultipleTab).visibility = View.GONE
                requireView().findViewById<View>(R.id.vSepAboveMultipleTab).visibility = View.GONE
                requireView().findViewById<View>(R.id.rlLeaderBoard).visibility = View.GONE
                requireView().findViewById<View>(R.id.ivDivLeaderboard).visibility = View.GONE
                requireView().findViewById<View>(R.id.ivDivReinvite).visibility = View.GONE
                requireView().findViewById<View>(R.id.rlShareDriver).visibility = View.GONE

                if (Data.userData!!.leaderboardEnabled == 1) {
                    requireView().findViewById<View>(R.id.linearLayoutMultipleTab).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.vSepAboveMultipleTab).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.rlLeaderBoard).visibility = View.VISIBLE
                }
                if (Data.userData!!.referDriverEnabled == 1) {
                    requireView().findViewById<View>(R.id.linearLayoutMultipleTab).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.vSepAboveMultipleTab).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.rlShareDriver).visibility = View.VISIBLE
                }
                // The leaderboard divider appears only when both rows are visible, while the
                // reinvite divider follows the share-driver row alone.
                if (requireView().findViewById<RelativeLayout>(R.id.rlLeaderBoard).visibility == View.VISIBLE
                    && requireView().findViewById<RelativeLayout>(R.id.rlShareDriver).visibility == View.VISIBLE) {
                    requireView().findViewById<View>(R.id.ivDivLeaderboard).visibility = View.VISIBLE
                }
                if (requireView().findViewById<RelativeLayout>(R.id.rlShareDriver).visibility == View.VISIBLE) {
                    requireView().findViewById<View>(R.id.ivDivReinvite).visibility = View.VISIBLE
                }

            }

            // In C2D mode the share-driver row is clicked programmatically, which runs its
            // listener and opens the refer-driver dialog even if the row was hidden above.
            if (arguments != null && requireArguments().containsKey("isForC2D")) {
                forC2D = requireArguments().getBoolean("isForC2D", false)
                if (forC2D) {
                    requireView().findViewById<View>(R.id.rlShareDriver).performClick()
                }
            }

        } catch (e: Exception) {
            // Any exception stops the remaining setup in this block, so later views keep their
            // layout defaults.
            e.printStackTrace()
        }

    }

    private fun openShareTab(pos: Int) {
        // Needs the activity set in onViewCreated. Because the stat listeners are attached after
        // that assignment, it is set whenever one of them fires.
        activity!!.openReferralTxnFragment(pos)
    }

    companion object {

        @JvmStatic
        fun newInstance(forC2D: Boolean): ReferralsFragment {
            val referralsFragment = ReferralsFragment()
            val bundle = Bundle()
            bundle.putBoolean("isForC2D", forC2D)
            referralsFragment.arguments = bundle
            return referralsFragment
        }
    }

}
