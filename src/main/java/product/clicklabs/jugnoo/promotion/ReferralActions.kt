/*
 * Every path builds its text from Data.userData: referralLink makes the link, and shareText places
 * the link and the referral code into the user's sharing template. Each target falls back to the
 * share sheet: WhatsApp when its app can't be started, and email or SMS when no app handles them.
 * With no signed-in user the link is empty. shareViaBranchLink reports that as an error, while the
 * other paths still go ahead with empty text.
 */
package product.clicklabs.jugnoo.promotion

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.utils.BranchMetricsUtils
import product.customer.alfa.R

/**
 * Ways to share the user's referral code: the share sheet, WhatsApp, SMS and email. The shared
 * link is the app's referral link, which opens the app with the code and its sender.
 */
object ReferralActions {

    /** The app's referral link for the signed-in user. */
    private fun referralLink(): String {
        val user = Data.userData ?: return ""
        // The code is URL-encoded so characters such as & or spaces can't break the query; the
        // user id goes in as is.
        return "alfa://refer?referral_code=${Uri.encode(user.referralCode)}&user_id=${user.userId}"
    }

    /** The referral message with the user's code and link filled in. */
    private fun shareText(link: String): String {
        val user = Data.userData ?: return link
        // The template marks the code and the link with triple-brace placeholders, and every
        // occurrence of each is replaced.
        val template = user.referralMessages.referralSharingMessage
        // With no template, the text is the code, a space and the link, e.g. code AB12 gives AB12
        // followed by the link.
        if (template.isNullOrEmpty()) return "${user.referralCode} $link"
        return template.replace("{{{referral_code}}}", user.referralCode).replace("{{{link}}}", link)
    }

    private fun subject(): String = Data.userData?.referralMessages?.referralEmailSubject ?: ""

    /** The share sheet with the referral message; a handler given instead gets the link. */
    fun openGenericShareIntent(activity: Activity?, handler: BranchMetricsUtils.BranchMetricsEventHandler?) {
        // A handler takes over completely: it receives the bare link, and nothing is shown.
        if (handler != null) {
            handler.onSuccess(referralLink())
            return
        }
        activity?.let { shareContent(it, subject(), shareText(referralLink())) }
    }

    fun shareToWhatsapp(activity: Activity?) {
        activity?.let {
            if (!shareContentOnWhatsapp(it, shareText(referralLink()))) {
                openGenericShareIntent(it, null)
            }
        }
    }

    /** The referral link for the handler, or, without one, shared through the share sheet. */
    fun shareViaBranchLink(activity: Activity, handler: BranchMetricsUtils.BranchMetricsEventHandler?) {
        val link = referralLink()
        // Empty only when no user is signed in, since otherwise referralLink always returns its
        // prefix.
        if (link.isEmpty()) {
            handler?.onError(activity.getString(R.string.referrals_screen_tv_error_in_generating_branch_url))
        } else if (handler != null) {
            handler.onSuccess(link)
        } else {
            shareContent(activity, subject(), shareText(link))
        }
    }

    fun sendSmsInvite(activity: Activity, phoneNo: String) {
        sendSms(activity, phoneNo, shareText(referralLink()))
    }

    fun openEmailInvite(activity: Activity) {
        shareViaEmail(activity, subject(), shareText(referralLink()))
    }

    /** Returns false when WhatsApp can't take the text. */
    fun shareContentOnWhatsapp(activity: Activity, content: String): Boolean {
        // setPackage limits the share to the WhatsApp app, so startActivity throws
        // ActivityNotFoundException when that app is not installed.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
            .putExtra(Intent.EXTRA_TEXT, content)
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    fun shareContent(activity: Activity, subject: String, content: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, content)
        // Wrapped in a chooser, so the user picks the app each time, under a title from the app's
        // resources.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.referrals_screen_tv_share_via)))
    }

    fun shareViaEmail(activity: Activity, subject: String, content: String) {
        // ACTION_SENDTO with a bare mailto: URI matches email apps only; when none is installed,
        // the text falls back to the share sheet.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, content)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            shareContent(activity, subject, content)
        }
    }

    fun sendSms(activity: Activity, phoneNo: String, content: String) {
        // The number goes into the smsto: URI and the text into the sms_body extra. With no
        // messaging app, the share sheet is used, without a subject.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNo")).putExtra("sms_body", content)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            shareContent(activity, "", content)
        }
    }
}
