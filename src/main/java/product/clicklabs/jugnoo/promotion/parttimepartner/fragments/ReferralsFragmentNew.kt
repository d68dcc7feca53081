/*
 * Shows the referral screen, which holds a referral-code bottom sheet, share actions, the total
 * earned, the list of referred users and an optional media pager. The host must implement
 * InteractionListener, because onAttach throws otherwise. onViewCreated styles the views, wires
 * the clicks and creates the list adapter, then starts loadCreditDetails and fills the profile and
 * referral texts from the listener's userData. Each successful load stores the transactions,
 * updates the adapter, chooses between the list and the empty state, and sets the earnings texts.
 * Pull-to-refresh runs the same load without the loader. The sheet callback dims the background,
 * and the host can collapse the sheet or move the top bar through the two public methods.
 */
package product.clicklabs.jugnoo.promotion.parttimepartner.fragments

import android.content.ClipData
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import com.mimevo.analytics.GAUtils
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.widgets.LockableBottomSheetBehavior
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.models.CustomerCreditDetailsResponse
import product.clicklabs.jugnoo.promotion.ReferralActions
import product.clicklabs.jugnoo.promotion.adapters.MediaInfoFragmentAdapter
import product.clicklabs.jugnoo.promotion.adapters.ReferredUsersAdapter
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R as AppR

/**
 * Cannot stand alone: it reads user data, the top inset and every navigation action from the host
 * it is attached to.
 */
class ReferralsFragmentNew: Fragment() {

    /**
     * Set in onViewCreated from the sheet's layout params and stays null before that, so
     * collapseBottomSheetIfExpanded returns false when no view has been created yet.
     */
    private var bottomSheetBehavior: LockableBottomSheetBehavior<RelativeLayout>? = null
    private var referredUsersAdapter: ReferredUsersAdapter? = null
    /**
     * Holds the latest list from the credit-details response. It is null until the first
     * successful load and is replaced on each later success.
     */
    private var transactions: ArrayList<CustomerCreditDetailsResponse.CreditTransaction>? = null
    /**
     * Assigned in onAttach. The back, total-earnings and refer-more actions are delegated to it
     * rather than handled here.
     */
    private var listener: InteractionListener? = null
    /**
     * Created only when the user data has a non-empty list of media infos; otherwise it stays null
     * and the pager is hidden.
     */
    private var mediaInfoAdapter: MediaInfoFragmentAdapter? = null

    companion object {

        /**
         * The arguments bundle is left empty, and nothing in this fragment reads arguments.
         */
        fun newInstance(): ReferralsFragmentNew {
            return ReferralsFragmentNew().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    /**
     * userData supplies the referral code, messages, logo, name and image. windowInsetTop gives
     * the first top-bar margin. The three callbacks are triggered by the back, total-earnings and
     * refer-more clicks.
     */
    interface InteractionListener{
        fun onSubmitSuccess()
        val userData: UserData?
        fun onReferMoreClicked()
        fun onTotalEarningClicked()
        val windowInsetTop: Int
    }

    /**
     * Keeps the dim overlay vBgBlackLight in step with the sheet: it is hidden when the sheet is
     * collapsed and shown when the sheet is expanded or being dragged. Other states, such as
     * settling, leave its visibility unchanged.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    requireView().findViewById<View>(R.id.vBgBlackLight).visibility = View.GONE
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                    requireView().findViewById<View>(R.id.vBgBlackLight).visibility = View.VISIBLE
                }
                BottomSheetBehavior.STATE_DRAGGING -> {
                    requireView().findViewById<View>(R.id.vBgBlackLight).visibility = View.VISIBLE
                }
            }
        }

        // The slide offset becomes the overlay's alpha. Between collapsed (0) and expanded (1) the
        // overlay fades in proportion, so a sheet halfway open gives an alpha of 0.5.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            requireView().findViewById<View>(R.id.vBgBlackLight).alpha = slideOffset
        }
    }

    /**
     * Requests the credit history and renders it. The first load passes true to show a blocking
     * loader; a refresh passes false because the swipe spinner already shows progress.
     */
    private fun loadCreditDetails(showLoader:Boolean){
        val params = HashMap<String, String>()
        // Every value in this map is a String, so the flag is sent as "1".
        params["direct_referral_only"] = "1"

        ApiCommon<CustomerCreditDetailsResponse>(requireActivity())
            .showLoader(showLoader)
            .setMessageFlag(ApiResponseFlags.TRANSACTION_HISTORY.getOrdinal())
            .execute(params, ApiName.CUSTOMER_CREDIT_DETAILS, object : APICommonCallback<CustomerCreditDetailsResponse>() {
                override fun onSuccess(
                    customerCreditDetailsResponse: CustomerCreditDetailsResponse?,
                    message: String?,
                    flag: Int
                ) {
                    // A null response skips every UI update. Only onFinish still runs to stop the
                    // refresh spinner.
                    customerCreditDetailsResponse?.run {
                        // The qualified this is needed because, inside run, the bare name
                        // transactions refers to the response's own property.
                        this@ReferralsFragmentNew.transactions = this.transactions
                        // adapter
                        referredUsersAdapter?.setUserDetails(transactions)
                        // A null or empty list shows the empty-state group and hides the list
                        // header; any other list does the reverse.
                        if (this@ReferralsFragmentNew.transactions.isNullOrEmpty()) {
                            requireView().findViewById<Group>(R.id.groupNoReferredUsers)?.visibility = View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.tvReferredUsers)?.visibility = View.GONE
                            // Builds a two-line message: the first string in bold across its whole
                            // length, then a newline, then the second string at 0.8 times the text
                            // size.
                            requireView().findViewById<TextView>(R.id.tvNoReferredUsers)?.run {
                                val noReferredUser =
                                    SpannableStringBuilder(getString(AppR.string.referrals_screen_tv_no_referred_users))
                                noReferredUser.setSpan(
                                    android.text.style.StyleSpan(Typeface.BOLD),
                                    0,
                                    noReferredUser.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                this.text = noReferredUser
                                val notWaiting =
                                    SpannableStringBuilder(getString(AppR.string.referrals_screen_tv_we_are_waiting_for_you_to_refer_and_earn))
                                notWaiting.setSpan(
                                    android.text.style.RelativeSizeSpan(0.8f),
                                    0,
                                    notWaiting.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                                this.append("\n")
                                this.append(notWaiting)
                            }
                        } else{
                            requireView().findViewById<Group>(R.id.groupNoReferredUsers)?.visibility = View.GONE
                            requireView().findViewById<AppCompatTextView>(R.id.tvReferredUsers)?.visibility = View.VISIBLE
                        }

                        // total earning
                        // value of the first transaction, else the default
                        var usdToInrConversion = Data.maxUsdToInrConversion
                        if(!this.transactions.isNullOrEmpty()){
                            usdToInrConversion = this.transactions[0].getUsdToInrOrDefault()
                        }
                        // Formats the response's totalPayoutCreditsInr with the response's own
                        // currency.
                        requireView().findViewById<TextView>(R.id.tvTotalEarnings)
                            .text = Utils.formatCurrencyAmount(customerCreditDetailsResponse.currency, customerCreditDetailsResponse.totalPayoutCreditsInr)

                        // A total above zero shows the "earn more" label; a total of zero or below
                        // shows "start earning".
                        requireView().findViewById<TextView>(R.id.tvReferMore)
                            .setText(if (customerCreditDetailsResponse.totalPayoutCreditsInr > 0) AppR.string.referrals_screen_tv_earn_more else AppR.string.referrals_screen_tv_start_earning)
                    }
                }

                // Runs after either success or error. It uses the nullable view, so stopping the
                // spinner is skipped when the fragment has no view.
                override fun onFinish() {
                    super.onFinish()
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }

                // Returning false leaves the screen unchanged, so the list and earnings keep the
                // values from the last successful load.
                override fun onError(
                    customerCreditDetailsResponse: CustomerCreditDetailsResponse?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    return false
                }
            })
    }


    /**
     * Checks connectivity first. When offline it shows the connection-lost alert and records no
     * analytics event.
     */
    private fun onMoreOptionsClick(view: View?){
        if (MyApplication.getInstance().isOnline) {
            ReferralActions.openGenericShareIntent(activity, null)
            GAUtils.event("SM ", "Free Gift ","More Options Click ")
        } else {
            DialogPopup.alertPopup(activity, "", getString(AppR.string.alert_connection_lost_desc))
        }
    }


    /**
     * Shares straight to WhatsApp when that package is installed and falls back to the generic
     * share sheet otherwise. The analytics event is logged in both cases.
     */
    private fun onWhatsappShareClick(view: View?){
        if (Utils.isAppInstalled(requireContext(), "com.whatsapp")) {
            ReferralActions.shareToWhatsapp(activity)
        }else {
            ReferralActions.openGenericShareIntent(activity, null)
        }
        GAUtils.event("SM ", "Free Gift ", "Whatsapp Invite Click ")
    }

    /**
     * Uses the displayed code text as both the clip's label and its content. Any exception ends
     * the method without the toast or the event.
     */
    private fun onReferralCodeCopyClick(view: View?){
        try {
            val clipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText(
                requireView().findViewById<TextView>(R.id.tvReferralCodeValue).getText().toString(),
                requireView().findViewById<TextView>(R.id.tvReferralCodeValue).getText().toString()
            )
            clipboard.setPrimaryClip(clip)
            Utils.showToast(
                requireContext(),
                getString(AppR.string.referrals_screen_alert_referral_code_copied)
            )
            GAUtils.event("SM ", "Free Gift ", "Referral Code Copy ")
        } catch (e: Exception) {
        }
    }

    /**
     * Going back is left to the host through onSubmitSuccess; the fragment does not remove itself.
     */
    private fun onBackClick(view: View?){
        listener?.onSubmitSuccess()
    }

    private fun onTotalEarningClick(view: View?){
        listener?.onTotalEarningClicked()
    }

    private fun onReferMoreClick(view: View?){
        listener?.onReferMoreClicked()
    }

    /**
     * Reloads without the blocking loader, and onFinish of the load clears the refresh indicator.
     */
    private fun onRefreshRequested(){
        loadCreditDetails(false)
    }


    /**
     * A single page hides the dot indicator. Otherwise each tab view, reached as child i of the
     * TabLayout's first child, gets a 4dp start gap and no end gap, so three pages give three dots
     * each preceded by 4dp. With zero tabs the indicator stays visible and the loop does nothing.
     */
    private fun setupDots(d: TabLayout): Unit {
        if (d.tabCount == 1) {
            d.visibility = View.GONE
        } else {
            d.visibility = View.VISIBLE
            for (i in 0 until d.tabCount) {
                val tab =
                    (d.getChildAt(0) as ViewGroup).getChildAt(i)
                val p = tab.layoutParams as ViewGroup.MarginLayoutParams
                p.setMargins(
                    requireActivity().resources.getDimensionPixelSize(AppR.dimen.dp_4),
                    0,
                    0,
                    0
                )
                // Start and end margins are set as well as the left margin, so the gap also falls
                // on the start side in right-to-left layouts.
                p.marginStart = requireActivity().resources.getDimensionPixelSize(AppR.dimen.dp_4)
                p.marginEnd = 0
                tab.requestLayout()
            }
        }
    }

    /**
     * Meant for the host's back handling. It returns true and starts collapsing only when the
     * sheet is fully expanded; for any other state, or before the view exists, it returns false
     * and changes nothing.
     */
    fun collapseBottomSheetIfExpanded(): Boolean{
        if(bottomSheetBehavior != null && (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED)){
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Makes InteractionListener a hard precondition: a host that does not implement it fails
        // at attach time.
        if (context is InteractionListener) {
            listener = context
        } else {
            throw Exception("Context not implementing ReferralsFragmentNew.InteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(AppR.layout.fragment_referrals_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GAUtils.trackScreenView("Referral Home ")
        val topBar = requireView().findViewById<ConstraintLayout>(R.id.clTopBar)
        // Falls back to a zero margin when no listener is set.
        UtilsKt.setMarginTop(topBar, listener?.windowInsetTop ?: 0)
        requireView().findViewById<TextView>(R.id.textViewDesc).apply {
            setTypeface(Fonts.primary(requireContext()))
            // A first description built from the default conversion value. It is overwritten below
            // with the referral short message when user data is available.
            text =  getString(AppR.string.referrals_screen_tv_free_ride_desc, Utils.formatCurrency(Data.maxUsdToInrConversion))
        }
        // Requires the sheet's layout behavior to be a LockableBottomSheetBehavior; any other
        // behavior makes this cast throw.
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<RelativeLayout>(R.id.rlReferralCodeSheet)) as LockableBottomSheetBehavior<RelativeLayout>
        bottomSheetBehavior?.addBottomSheetCallback(bottomSheetCallback)

        requireView().findViewById<TextView>(R.id.tvWhatsapp).setTypeface(Fonts.primary(requireContext()))

        requireView().findViewById<TextView>(R.id.tvMoreSharingOptions)?.apply {
            setTypeface(Fonts.primary(requireContext()))
            Utils.setTextUnderline(this, getString(AppR.string.referrals_screen_tv_view_more_sharing_options))
        }

        requireView().findViewById<TextView>(R.id.tvYourReferralCode).setTypeface(Fonts.secondary(requireContext()))
        requireView().findViewById<TextView>(R.id.tvReferralCodeValue).setTypeface(Fonts.primary(requireContext()))

        requireView().findViewById<AppCompatTextView>(R.id.tvUserName).setTypeface(Fonts.primary(requireContext()), Typeface.BOLD)
        requireView().findViewById<AppCompatTextView>(R.id.tvWelcome).setTypeface(Fonts.primary(requireContext()))

        requireView().findViewById<TextView>(R.id.tvTotalEarningsText).setTypeface(Fonts.primary(requireContext()))
        requireView().findViewById<TextView>(R.id.tvTotalEarnings).setTypeface(Fonts.primary(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvReferMore).setTypeface(Fonts.primary(requireContext()), Typeface.BOLD)
        requireView().findViewById<AppCompatTextView>(R.id.tvReferredUsers).setTypeface(Fonts.primary(requireContext()))

        requireView().findViewById<TextView>(R.id.tvNoReferredUsers).setTypeface(Fonts.primary(requireContext()))

        // set list
        requireView().findViewById<Group>(R.id.groupNoReferredUsers)?.visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvReferredUsers)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvReferredUsers)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // Created with the current transactions field, which is null on a first creation, and
            // with the RecyclerView it fills. Later loads push data in through setUserDetails.
            referredUsersAdapter = ReferredUsersAdapter(transactions, requireView().findViewById<RecyclerView>(R.id.rvReferredUsers))
            adapter = referredUsersAdapter
        }

        requireView().findViewById<TextView>(R.id.tvMoreSharingOptions).setOnClickListener {onMoreOptionsClick(it)}
        requireView().findViewById<LinearLayout>(R.id.llWhatsappShare).setOnClickListener {onWhatsappShareClick(it)}
        requireView().findViewById<LinearLayout>(R.id.llReferralCode).setOnClickListener {onReferralCodeCopyClick(it)}
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {onBackClick(it)}
        requireView().findViewById<CardView>(R.id.cvTotalEarning).setOnClickListener {onTotalEarningClick(it)}
        requireView().findViewById<CardView>(R.id.cvReferMore).setOnClickListener {onReferMoreClick(it)}
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { onRefreshRequested() }

        // Called after the adapter exists, so a successful response always has an adapter to
        // update.
        loadCreditDetails(true)

        // Any exception in this block is only printed and stops the remaining steps, while the
        // steps that already ran keep their effect.
        try {
            listener?.userData?.apply {
                // Shows the media pager when media infos exist; otherwise the static logo image is
                // shown in its place.
                if(referralMessages?.getMediaInfos()?.isNotEmpty() == true) {
                    requireView().findViewById<RelativeLayout>(R.id.rlViewPager).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imageViewLogo).visibility = View.GONE
                    mediaInfoAdapter =  MediaInfoFragmentAdapter(childFragmentManager, referralMessages?.getMediaInfos())
                    requireView().findViewById<ViewPager>(R.id.viewPagerImageVideo)?.adapter = mediaInfoAdapter
                    requireView().findViewById<TabLayout>(R.id.tabDots)?.apply {
                        setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerImageVideo))
                        // Runs after setupWithViewPager, so the tab count already matches the
                        // pager's page count.
                        setupDots(this)
                    }

                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlViewPager).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imageViewLogo).visibility = View.VISIBLE
                }

                requireView().findViewById<TextView>(R.id.tvReferralCodeValue).text = referralCode
                // Adds a trailing space only to a non-empty short message, so the appended details
                // link is separated from it. "Invite friends" becomes "Invite friends " plus the
                // link, while an empty message stays empty.
                requireView().findViewById<TextView>(R.id.textViewDesc).text = (referralMessages!!.referralShortMessage + (if (referralMessages!!.referralShortMessage.isEmpty()) "" else " "))
                val ss2 = getString(AppR.string.referrals_screen_tv_details)
                val spannableString = SpannableString(ss2)
                // The whole details string is clickable. The click opens a popup with
                // referralDetails, rendered as HTML when the text is detected as HTML.
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        try {
                            val isSpanned = Utils.DetectHtml.isHtml(referralMessages!!.referralDetails)
                            DialogPopup.showAlertPopup(
                                requireActivity(),
                                "",
                                referralMessages!!.referralDetails,
                                true,
                                true,
                                isSpanned
                            )
                            GAUtils.event(
                                "SM ",
                                "Free Gift ",
                                "Details Click "
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                requireView().findViewById<TextView>(R.id.textViewDesc).append(spannableString)
                // Without LinkMovementMethod, the clickable span above would not receive taps.
                requireView().findViewById<TextView>(R.id.textViewDesc).setMovementMethod(LinkMovementMethod.getInstance())

                // Loads the logo only when its URL is non-empty. The logo view may still be hidden
                // when the media pager is shown.
                if (!"".equals(getLogoImageUrl(), ignoreCase = true)) {
                    Picasso.with(requireContext()).load(getLogoImageUrl())
                        .into(requireView().findViewById<ImageView>(R.id.imageViewLogo))
                }

                if (!TextUtils.isEmpty(userImage)) {
                    // Converts 45dp to pixels, and the image is resized to that square,
                    // center-cropped and drawn as a circle. The placeholder is shown while loading
                    // and after a failure.
                    val size = Utils.dpToPx(requireContext(), 45f)
                    Picasso.with(requireContext()).load(userImage)
                        .placeholder(AppR.drawable.ic_profile_img_placeholder).transform(CircleTransform())
                        .error(AppR.drawable.ic_profile_img_placeholder).resize(size, size).centerCrop()
                        .into(requireView().findViewById<ImageView>(R.id.ivUserImage))
                } else {
                    // No user image means the placeholder is shown directly, with no network load.
                    requireView().findViewById<ImageView>(R.id.ivUserImage).setImageResource(AppR.drawable.ic_profile_img_placeholder)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvUserName).setText(userName)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Lets the host reapply the window inset after the view exists. It does nothing when the
     * fragment has no view.
     */
    fun updateTopInset(windowInsetTopMargin: Int) {
        view?.run {
            val clTopBar = this.findViewById<ConstraintLayout>(R.id.clTopBar)
            UtilsKt.setMarginTop(clTopBar, windowInsetTopMargin)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
