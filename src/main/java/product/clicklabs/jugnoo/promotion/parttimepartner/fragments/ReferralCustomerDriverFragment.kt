/*
 * Shows a referral screen in either driver or customer mode, chosen by a boolean argument, and
 * routes each share button to a different flow for each mode. The host must implement
 * InteractionListener, which supplies the user data, the top window inset and the completion
 * callback. In driver mode, the share buttons go through shareReferral: generateBranchUrlForC2D
 * gets a link from preference settings or the branch API, then buildShareContent and
 * buildShareSubject fill in the templates before the link goes to the chosen target. Customer mode
 * hands off to ReferralActions, and driver mode with the c2d flag off sends the SMS form to the
 * REFER_DRIVER API.
 */
package product.clicklabs.jugnoo.promotion.parttimepartner.fragments

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mimevo.analytics.GAUtils
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.utils.applyGradient

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_referral_customer_driver.*

import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.promotion.ReferralActions
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.BranchUrlRequest
import product.clicklabs.jugnoo.retrofit.model.BranchUrlResponse
import product.clicklabs.jugnoo.utils.BranchMetricsUtils
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class ReferralCustomerDriverFragment: Fragment() {
	// Share targets for the driver referral branch link
	private val whatsappShareType = 0
	private val facebookShareType = 1
	private val twitterShareType = 2
	private val gmailShareType = 3
	private val smsShareType = 4
	/**
	 * Set in onAttach to the host context; every later callback reads user data and the inset
	 * through it.
	 */
	private var interactionListener: InteractionListener? = null
	/**
	 * Stays false until onViewCreated reads the argument, and every click handler branches on it.
	 */
	private var isDriverReferral = false

	companion object {
		/**
		 * The bundle key must match the one onViewCreated reads back, or the fragment silently
		 * falls back to customer mode.
		 */
		fun newInstance(isDriverReferral: Boolean): ReferralCustomerDriverFragment =
			ReferralCustomerDriverFragment().apply {
				arguments = Bundle().apply {
					putBoolean("isDriverReferral", isDriverReferral)
				}
			}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Enforces the host contract early, so a host without the listener fails on attach rather
		// than on the first click.
		if (context is InteractionListener) {
			interactionListener = context
		} else {
			throw Exception("Context not implementing ReferralCustomerDriverFragment.InteractionListener")
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_referral_customer_driver, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		GAUtils.trackScreenView("Referral Customer Driver ")

		// Uses the host's current inset, or 0 without a listener; updateTopGuideline moves it
		// later when the inset changes.
		glTop.setGuidelineBegin(interactionListener?.windowInsetTop ?: 0)

		// Missing arguments give false, which means customer mode.
		isDriverReferral = arguments?.getBoolean("isDriverReferral") ?: false

		tvReferTitle.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvReferCodeText.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvReferCodeValue.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvReferCodeCopy.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvReferralCodeInfo.setTypeface(Fonts.defaultFont(requireContext()))
		tvBenefitText.setTypeface(Fonts.defaultFont(requireContext()))
		tvBenefitsValue.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvDriverNameText.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		etDriverName.setTypeface(Fonts.defaultFont(requireContext()))
		tvDriverPhoneNoText.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		etDriverPhone.setTypeface(Fonts.defaultFont(requireContext()))
		btnSendSMS.setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
		tvReferralSharingInfo.setTypeface(Fonts.defaultFont(requireContext()))
		tvShareFacebook.setTypeface(Fonts.shareLabelFont(requireContext()), Typeface.BOLD)
		tvShareWhatsapp.setTypeface(Fonts.shareLabelFont(requireContext()), Typeface.BOLD)
		tvShareTwitter.setTypeface(Fonts.shareLabelFont(requireContext()), Typeface.BOLD)
		tvShareGmail.setTypeface(Fonts.shareLabelFont(requireContext()), Typeface.BOLD)

		vBgReferralCodeClick.setOnClickListener { copyReferralCode() }
		btnSendSMS.setOnClickListener { onSendSmsClick() }
		vBgWhatsapp.setOnClickListener { onWhatsappClick() }
		vBgFacebook.setOnClickListener { onFacebookClick() }
		vBgTwitter.setOnClickListener { onTwitterClick() }
		vBgGmail.setOnClickListener { onGmailClick() }
		ivBack.setOnClickListener { onBackClick() }

		// Without user data, the code view keeps whatever text the layout gives it.
		val userData = interactionListener?.userData
		if (userData != null) {
			tvReferCodeValue.text = userData.referralCode
		}

		if (isDriverReferral) {
			// Only a stored value of exactly 1 shows the customer-referral group; a missing key
			// reads as 0 and hides it.
			if (Prefs.with(requireContext()).getInt("c2d_branch_share_enabled", 0) == 1) {
				groupCustomerReferral.visibility = View.VISIBLE
			} else {
				groupCustomerReferral.visibility = View.GONE
			}
			groupSMSReferral.visibility = View.VISIBLE

			tvReferTitle.text = getString(R.string.referrals_screen_tv_refer_a_driver)

			vBgGradient.setBackgroundResource(R.drawable.bg_cyan_green_gradient)
			btnSendSMS.setBackgroundResource(R.drawable.btn_cyan_green_gradient_round_selector)
			vBgReferralBenefit.setBackgroundResource(R.drawable.bg_referral_benefit_cyan_green)
			tvBenefitText.applyGradient(
				R.color.cyan_green_gradient_start,
				R.color.cyan_green_gradient_end
			)

			// The benefit text comes from preferences and is empty when the key is unset.
			tvBenefitsValue.text = Prefs.with(requireContext()).getString("mlm_driver_referral_benefit", "")
			tvBenefitsValue.applyGradient(
				R.color.cyan_green_gradient_start,
				R.color.cyan_green_gradient_end
			)
		} else {
			groupSMSReferral.visibility = View.VISIBLE
			groupCustomerReferral.visibility = View.VISIBLE

			tvReferTitle.text = getString(R.string.refer_a_customer_screen_tv_refer_a_customer)

			vBgGradient.setBackgroundResource(R.drawable.bg_blue_purple_gradient)
			btnSendSMS.setBackgroundResource(R.drawable.btn_blue_purple_gradient_round_selector)
			vBgReferralBenefit.setBackgroundResource(R.drawable.bg_referral_benefit_blue_purple)
			tvBenefitText.applyGradient(
				R.color.blue_purple_gradient_start,
				R.color.blue_purple_gradient_end
			)

			tvBenefitsValue.text = Prefs.with(requireContext()).getString("mlm_customer_referral_benefit", "")
			tvBenefitsValue.applyGradient(
				R.color.blue_purple_gradient_start,
				R.color.blue_purple_gradient_end
			)
		}
	}

	/**
	 * The caption is appended as the quote parameter only when non-empty; for example, link L and
	 * caption C open the sharer with u=L&quote=C.
	 */
	private fun shareOnFacebook(link: String, caption: String) {
		var url = "https://www.facebook.com/sharer/sharer.php?u=$link"
		if (caption.isNotEmpty()) {
			url += "&quote=$caption"
		}
		Utils.openUrl(requireContext(), url)
	}

	/**
	 * Same pattern as shareOnFacebook, with the caption sent as the text parameter.
	 */
	private fun shareOnTwitter(link: String, caption: String) {
		var url = "http://twitter.com/share?url=$link"
		if (caption.isNotEmpty()) {
			url += "&text=$caption"
		}
		Utils.openUrl(requireContext(), url)
	}

	/**
	 * Sends name and phone to the server with a loader showing; onSubmitSuccess runs only after
	 * the user dismisses the alert with the server's message, and a null response body does
	 * nothing.
	 */
	private fun referDriver(driverName: String, driverPhoneNo: String) {
		val params = HashMap<String, String>()
		params["driver_name"] = driverName
		params["driver_phone_no"] = driverPhoneNo

		ApiCommon<FeedCommonResponse>(requireActivity())
			.showLoader(true)
			.execute(params, ApiName.REFER_DRIVER, object : APICommonCallback<FeedCommonResponse>() {
				override fun onSuccess(t: FeedCommonResponse?, message: String?, flag: Int) {
					if (t != null) {
						DialogPopup.showAlertWithListener(requireActivity(), "", t.message) {
							interactionListener?.onSubmitSuccess()
						}
					}
				}
				override fun onError(t: FeedCommonResponse?, message: String?, flag: Int): Boolean = false
			})
	}

	/**
	 * Back uses the same callback as a successful submit, so the host handles both alike.
	 */
	private fun onBackClick() {
		interactionListener?.onSubmitSuccess()
	}

	/**
	 * Checks run in order: name, empty phone, then phone format; the first failure shows a toast
	 * and stops. The name is sent only on the driver API path.
	 */
	private fun onSendSmsClick() {
		val driverName = etDriverName.text.toString().trim()
		val driverPhone = etDriverPhone.text.toString().trim()

		if (TextUtils.isEmpty(driverName)) {
			Utils.showToast(requireContext(), getString(if (isDriverReferral)
				R.string.referrals_screen_alert_please_enter_driver_name else
				R.string.referrals_screen_tv_please_enter_customer_name))
		} else if (TextUtils.isEmpty(driverPhone)) {
			Utils.showToast(requireContext(), getString(R.string.referrals_screen_alert_please_enter_phone_number))
		} else if (!Utils.isValidPhoneNumber(driverPhone)) {
			Utils.showToast(requireContext(), getString(R.string.referrals_screen_alert_please_enter_valid_phone))
		} else {
			if (isDriverReferral) {
				// With the c2d flag at 1, a driver referral goes out as an SMS carrying the branch
				// link instead of being posted to the server.
				if (Prefs.with(requireContext()).getInt("c2d_branch_share_enabled", 0) == 1) {
					shareReferral(smsShareType, driverPhone)
				} else {
					referDriver(driverName, driverPhone)
				}
			} else {
				// The customer invite is sent only when user data is present, and only the phone
				// is passed on.
				interactionListener?.userData?.let {
					ReferralActions.sendSmsInvite(requireActivity(), driverPhone)
				}
			}
		}
	}

	/**
	 * In driver mode, every share button calls shareReferral regardless of the flag;
	 * generateBranchUrlForC2D then reports "Feature not enabled" when the flag is off.
	 */
	private fun onWhatsappClick() {
		if (isDriverReferral) {
			shareReferral(whatsappShareType, "")
		} else {
			// In customer mode, WhatsApp is used only if it is installed; otherwise a generic
			// branch-link share runs without a result handler. The analytics event fires only in
			// this mode.
			if (Utils.isAppInstalled(requireContext(), "com.whatsapp")) {
				ReferralActions.shareToWhatsapp(requireActivity())
			} else {
				ReferralActions.shareViaBranchLink(requireActivity(), null)
			}

			GAUtils.event("SM ", "Free Gift ", "Whatsapp Invite Click ")
		}
	}

	private fun onFacebookClick() {
		if (isDriverReferral) {
			shareReferral(facebookShareType, "")
		} else {
			// Gets a branch link first, then opens the Facebook sharer with the user's
			// fbShareCaption; nothing happens without user data.
			interactionListener?.userData?.let { userData ->
				ReferralActions.shareViaBranchLink(requireActivity(), object: BranchMetricsUtils.BranchMetricsEventHandler{
					override fun onSuccess(link: String?) {
						if (link != null) {
							shareOnFacebook(link, userData.referralMessages.fbShareCaption)
						}
					}
					override fun onError(error: String?) {
						Utils.showToast(requireContext(), error)
					}
				})
			}
		}
	}

	private fun onTwitterClick() {
		if (isDriverReferral) {
			shareReferral(twitterShareType, "")
		} else {
			// Uses the same fbShareCaption field as the Facebook path for its caption.
			interactionListener?.userData?.let { userData ->
				ReferralActions.shareViaBranchLink(requireActivity(), object: BranchMetricsUtils.BranchMetricsEventHandler {
					override fun onSuccess(link: String?) {
						if (link != null) {
							shareOnTwitter(link, userData.referralMessages.fbShareCaption)
						}
					}
					override fun onError(error: String?) {
						Utils.showToast(requireContext(), error)
					}

				})
			}
		}
	}

	private fun onGmailClick() {
		if (isDriverReferral) {
			shareReferral(gmailShareType, "")
		} else {
			interactionListener?.userData?.let {
				ReferralActions.openEmailInvite(requireActivity())
			}
		}
	}

	/**
	 * The clipboard label and text are both the shown code; any exception is swallowed, so the
	 * toast and the event are skipped when copying fails.
	 */
	private fun copyReferralCode() {
		try {
			val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
			clipboard.setPrimaryClip(android.content.ClipData.newPlainText(tvReferCodeValue.text.toString(), tvReferCodeValue.text.toString()))
			Utils.showToast(
				requireContext(), requireActivity().getString(R.string.referrals_screen_alert_referral_code_copied)
			)

			GAUtils.event("SM ", "Free Gift ", "Referral Code Copy ")
		} catch (e: Exception) {
		}
	}

	/**
	 * Has three outcomes: the flag is not 1, which reports an error; the key or secret is empty,
	 * which returns the preference's default share URL without a network call; otherwise, a branch
	 * URL is requested from the API.
	 */
	private fun generateBranchUrlForC2D(branchListener: BranchMetricsUtils.BranchMetricsEventHandler) {
		if (Prefs.with(requireContext()).getInt("c2d_branch_share_enabled", 0) != 1) {
			branchListener.onError("Feature not enabled")
			return
		}

		val branchKey = Prefs.with(requireContext()).getString("c2d_branch_key", "")
		val branchSecret = Prefs.with(requireContext()).getString("c2d_branch_secret", "")
		if (TextUtils.isEmpty(branchKey) || TextUtils.isEmpty(branchSecret)) {
			branchListener.onSuccess(Prefs.with(requireContext()).getString("c2d_default_share_url", ""))
			return
		}

		// Each metadata entry is added only when its source is present: referral_code needs user
		// data, and each og field needs a non-empty preference.
		val metaData = HashMap<String, String>()
		val u = interactionListener?.userData
		if (u != null) {
			metaData["referral_code"] = u.referralCode
		}
		val branchTitle = Prefs.with(requireContext()).getString("c2d_branch_title", "")
		if (!TextUtils.isEmpty(branchTitle)) {
			metaData["\$og_title"] = branchTitle
		}
		val branchDescription = Prefs.with(requireContext()).getString("c2d_branch_description", "")
		if (!TextUtils.isEmpty(branchDescription)) {
			metaData["\$og_description"] = branchDescription
		}
		val branchImage = Prefs.with(requireContext()).getString("c2d_branch_image", "")
		if (!TextUtils.isEmpty(branchImage)) {
			metaData["\$og_image_url"] = branchImage
		}
		val request = BranchUrlRequest(metaData, branchKey, branchSecret)

		// The loading dialog opens before the request, and both callbacks dismiss it.
		DialogPopup.showLoadingDialog(requireContext(), getString(R.string.progress_wheel_loading))
		RestClient.getBranchApiService().generateBranchUrl(request, object : Callback<BranchUrlResponse> {
			override fun success(t: BranchUrlResponse?, response: Response?) {
				DialogPopup.dismissLoadingDialog()
				// A null body still dismisses the dialog but calls neither listener method, so the
				// share silently does nothing.
				if (t != null) {
					branchListener.onSuccess(t.url)
				}
			}

			override fun failure(error: RetrofitError?) {
				DialogPopup.dismissLoadingDialog()
				// Falls back to a localized message when the Retrofit error has no message.
				branchListener.onError(error?.message ?: getString(R.string.referrals_screen_tv_error_in_generating_branch_url))
			}
		})
	}

	/**
	 * Replaces the referral-code placeholder first, but only when user data exists, then the link
	 * placeholder. For example, "Use {{{referral_code}}} at {{{link}}}" with code AB12 and link L
	 * becomes "Use AB12 at L". Without user data, the code placeholder stays in the text.
	 */
	private fun buildShareContent(link: String): String {
		var template = Prefs.with(requireContext()).getString("c2d_share_content", "")
		interactionListener?.userData?.let {
			template = template.replace("{{{referral_code}}}", it.referralCode)

		}
		return template.replace("{{{link}}}", link)
	}

	/**
	 * Fills the same code placeholder as buildShareContent; the subject template has no link
	 * substitution.
	 */
	private fun buildShareSubject(): String {
		var subject = Prefs.with(requireContext()).getString("c2d_share_subject", "")
		interactionListener?.userData?.let {
			subject = subject.replace("{{{referral_code}}}", it.referralCode)
		}
		return subject
	}

	/**
	 * A null link ends the share with no feedback. Facebook and Twitter get the raw link plus the
	 * subject, while the other targets get the filled content. Only the SMS type uses phoneNo; the
	 * other callers pass an empty string.
	 */
	private fun shareReferral(shareType: Int, phoneNo: String) {
		generateBranchUrlForC2D(object: BranchMetricsUtils.BranchMetricsEventHandler{
			override fun onSuccess(link: String?) {
				if (link != null) {
					val shareContent = buildShareContent(link)
					val shareSubject = buildShareSubject()
					when (shareType) {
						// When the WhatsApp share reports failure, the same content falls back to
						// the generic share sheet with the subject.
						whatsappShareType ->
							if (!ReferralActions.shareContentOnWhatsapp(requireActivity(), shareContent)) {
								ReferralActions.shareContent(requireActivity(), shareSubject, shareContent)
							}

						facebookShareType -> shareOnFacebook(link, shareSubject)
						twitterShareType -> shareOnTwitter(link, shareSubject)
						gmailShareType -> {
						 	ReferralActions.shareViaEmail(requireActivity(), shareSubject, shareContent)
						}
						smsShareType -> {
							ReferralActions.sendSms(requireActivity(), phoneNo, shareContent)
						}
					}
				}
			}
			override fun onError(error: String?) {
				Utils.showToast(requireContext(), error)
			}
		})
	}

	/**
	 * Does nothing when the view does not exist, so the guideline is only touched between
	 * onCreateView and view destruction.
	 */
	fun updateTopGuideline(windowInsetTopMargin: Int) {
		view?.let {
			glTop.setGuidelineBegin(windowInsetTopMargin)
		}
	}

	/**
	 * Implemented by the hosting context, which onAttach checks; userData may be null, and each
	 * caller checks for that.
	 */
	interface InteractionListener {
		val userData : UserData?
		val windowInsetTop : Int
		fun onSubmitSuccess()
	}
}
