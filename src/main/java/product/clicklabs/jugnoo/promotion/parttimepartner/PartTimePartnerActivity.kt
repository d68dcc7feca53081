/*
 * The activity hosts a stack of referral-flow fragments in rlContainer and acts as their listener,
 * opening the next screen on each callback. Each fragment is added at most once, with its class
 * name used as both its tag and its back-stack entry name. The top window inset is stored and
 * pushed to the top bar and three fragments. A back-stack listener sets the top bar, its separator
 * and the title from the last entry. Back presses go through onSubmitSuccess. Withdrawals run from
 * showTransferDialog through confirmTransfer to requestWithdrawal, and a success refreshes the
 * earnings fragment.
 */
package product.clicklabs.jugnoo.promotion.parttimepartner

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import kotlinx.android.synthetic.main.activity_referrals.*
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.fragments.DocumentUploadFragment
import product.clicklabs.jugnoo.fragments.ProfileVerificationFragment
import product.clicklabs.jugnoo.home.dialogs.TransferToAccountDialog
import product.clicklabs.jugnoo.home.fragments.ReferralEarningsFragment
import product.clicklabs.jugnoo.promotion.parttimepartner.fragments.ReferralCustomerDriverFragment
import product.clicklabs.jugnoo.promotion.parttimepartner.fragments.ReferralTypesFragment
import product.clicklabs.jugnoo.promotion.parttimepartner.fragments.ReferralsFragmentNew
import product.clicklabs.jugnoo.retrofit.model.DocumentData
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R

/**
 * Implementing every fragment's listener interface lets each fragment call back here. The activity
 * itself holds only the inset, the views, the dialog and the selected document.
 */
class PartTimePartnerActivity : BaseAppCompatActivity(),ReferralsFragmentNew.InteractionListener,
    ReferralTypesFragment.InteractionListener, ReferralCustomerDriverFragment.InteractionListener,
    ReferralEarningsFragment.InteractionListener,ProfileVerificationFragment.InteractionListener,
    DocumentUploadFragment.InteractionListener, TransferToAccountDialog.Callback{
    /**
     * Holds the last top system-window inset. It is zero until the insets listener first runs, and
     * fragments read it through windowInsetTop.
     */
    private var topInset:Int = 0
    private var tvTitle: TextView? = null
    private var imageViewBack: ImageView? = null
    /**
     * Only one transfer dialog is kept, because showTransferDialog dismisses the old one before
     * replacing it.
     */
    private var transferDialog:TransferToAccountDialog?=null
    /**
     * Set by onDocumentSelected and read once DocumentUploadFragment becomes the current entry, so
     * the title can show that document's name.
     */
    private var selectedDocument: DocumentData?=null

    override val windowInsetTop: Int
        get() = topInset

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referrals)
        // The layout draws behind the status bar, so the insets listener pads the top bar by the
        // inset instead.
        relative.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // The top inset is taken here and handed to the top bar and the fragments
        ViewCompat.setOnApplyWindowInsetsListener(relative) { v, insets ->
            topInset = insets.systemWindowInsetTop
            UtilsKt.setPaddingTop(topBar, topInset)
            findReferralsFragmentNew()?.updateTopInset(topInset)
            findReferralTypesFragment()?.applyWindowInsets(topInset)
            findReferralCustomerDriverFragment()?.updateTopGuideline(topInset)
            // The top inset is set to zero so that children of relative don't pad for the status
            // bar a second time. Left, right and bottom pass through unchanged.
            insets.replaceSystemWindowInsets(insets.systemWindowInsetLeft, 0,
                insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        }

        UtilsKt.makeStatusBarTransparent(this)

        // Resizes the window for the soft keyboard instead of panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        imageViewBack = findViewById<View>(R.id.imageViewBack) as ImageView
        tvTitle = findViewById<View>(R.id.textViewTitle) as TextView

        tvTitle?.setTypeface(Fonts.titleTypeface(this))

        // The back arrow takes the same path as the system back button.
        imageViewBack?.setOnClickListener {
            onSubmitSuccess()
        }
        tvTitle?.text = MyApplication.getInstance().appName

        // Adds the first fragment. As the only back-stack entry, back from it finishes the
        // activity.
        showReferralsFragment()

        // Runs after each push and pop. getCurrentFragment matches the last entry name against the
        // tag used in each add to pick the matching title and bar state.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val fragment = getCurrentFragment()
                if (fragment is ReferralEarningsFragment) {
                    topBar.visibility = View.VISIBLE
                    vSepTopBar.visibility = View.GONE

                    tvTitle?.text =
                        getString(R.string.referrals_screen_tv_referral_earnings)
                } else if (fragment is ProfileVerificationFragment) {
                    topBar.visibility = View.VISIBLE
                    vSepTopBar.visibility = View.VISIBLE

                    tvTitle?.text =
                        getString(R.string.referrals_screen_tv_bank_documents)
                } else if (fragment is DocumentUploadFragment) {
                    topBar.visibility = View.VISIBLE
                    vSepTopBar.visibility = View.VISIBLE

                    // With no selected document, the title keeps its previous text.
                    selectedDocument?.let {
                        tvTitle?.text = it.getDocName()
                    }
                } else if (fragment is ReferralTypesFragment) {
                    // The three referral fragments hide the top bar and leave vSepTopBar as it
                    // was; the insets listener hands them the inset directly.
                    topBar.visibility = View.GONE
                    tvTitle?.text =
                        getString(R.string.referrals_screen_tv_referrals)
                } else if (fragment is ReferralCustomerDriverFragment) {
                    topBar.visibility = View.GONE
                    tvTitle?.text =
                        getString(R.string.referrals_screen_tv_referrals)
                } else if (fragment is ReferralsFragmentNew) {
                    topBar.visibility = View.GONE
                    tvTitle?.text =
                        getString(R.string.referrals_screen_tv_referrals)
                } else {
                    // Any other fragment, or none, gets the default bar with the app name as
                    // title.
                    topBar.visibility = View.VISIBLE
                    vSepTopBar.visibility = View.GONE

                    tvTitle?.text = MyApplication.getInstance().appName
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        onResumeChecks()
    }

    private fun showReferralsFragment() {
        val referralsFragment = findReferralsFragmentNew()
        // Adds the fragment only when none is attached or the existing one is being removed, so
        // repeated calls don't stack duplicates. The other open methods below follow the same
        // pattern.
        if (referralsFragment == null || referralsFragment.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, ReferralsFragmentNew.newInstance(), ReferralsFragmentNew::class.java.name)
                .addToBackStack(ReferralsFragmentNew::class.java.name)
                .commitAllowingStateLoss()
        }
    }


    private fun findReferralsFragmentNew(): ReferralsFragmentNew? {
        // Looks the fragment up by the same fully qualified class name used as its tag. The
        // nullable cast yields null when no fragment has that tag.
        return supportFragmentManager.findFragmentByTag(ReferralsFragmentNew::class.java.name) as ReferralsFragmentNew?
    }

    private fun findReferralTypesFragment(): ReferralTypesFragment? {
        return supportFragmentManager.findFragmentByTag(ReferralTypesFragment::class.java.name) as ReferralTypesFragment?
    }

    private fun findReferralCustomerDriverFragment(): ReferralCustomerDriverFragment? {
        return supportFragmentManager.findFragmentByTag(ReferralCustomerDriverFragment::class.java.name) as ReferralCustomerDriverFragment?
    }

    private fun findReferralEarningsFragment(): ReferralEarningsFragment? {
        return supportFragmentManager.findFragmentByTag(ReferralEarningsFragment::class.java.name) as ReferralEarningsFragment?
    }

    private fun findProfileVerificationFragment(): ProfileVerificationFragment? {
        return supportFragmentManager.findFragmentByTag(ProfileVerificationFragment::class.java.name) as ProfileVerificationFragment?
    }

    private fun findDocumentUploadFragment(): DocumentUploadFragment? {
        return supportFragmentManager.findFragmentByTag(DocumentUploadFragment::class.java.name) as DocumentUploadFragment?
    }

    /**
     * Returns the fragment whose tag matches the last back-stack entry name.
     */
    private fun getCurrentFragment(): Fragment? {
        var fragment: Fragment? = null
        try {
            // With an empty back stack the index is -1 and getBackStackEntryAt throws. The catch
            // turns that into null, which the back-stack listener treats as the fallback branch.
            fragment = supportFragmentManager.findFragmentByTag(
                supportFragmentManager
                    .getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fragment
    }

    private fun refreshEarningsFragment() {
        findReferralEarningsFragment()?.let {
            // Skipped when the fragment has no view, so the withdraw button is only refreshed on a
            // created layout.
            if(it.view!=null){
                findReferralEarningsFragment()?.refreshWithdrawButton(true, true)
            }
        }
    }

    /**
     * Posts the amount and the stored Data.latitude and Data.longitude to MLM_WITHDRAW_MONEY with
     * a loader. The amount is sent through Double.toString, so 250 goes as "250.0".
     */
    private fun requestWithdrawal(amount: Double) {
        val params = HashMap<String, String>()
        params["amount"] = amount.toString()
        params["latitude"] = "${Data.latitude}"
        params["longitude"] = "${Data.longitude}"
        ApiCommon<FeedCommonResponse>(this).showLoader(true).execute(params,
            ApiName.MLM_WITHDRAW_MONEY,
            object : APICommonCallback<FeedCommonResponse>() {
                override fun onSuccess(t: FeedCommonResponse, message: String?, flag: Int) {
                    // Shows the server's message under an empty title, then refreshes the earnings
                    // fragment's withdraw button.
                    DialogPopup.alertPopup(this@PartTimePartnerActivity, "", message)
                    refreshEarningsFragment()
                }

                override fun onError(t: FeedCommonResponse, message: String?, flag: Int): Boolean {
                    return false
                }
            })
    }

    override fun onEmptyCallback() {
    }

    /**
     * Called by a fragment with the currency and wallet balance. The dialog is shown through a new
     * transaction, tagged with its class name.
     */
    override fun showTransferDialog(currency: String, walletBalance: Double) {
        transferDialog?.dismiss()
        transferDialog = TransferToAccountDialog.newInstance(currency, walletBalance)
        transferDialog?.show(
            supportFragmentManager.beginTransaction(),
            TransferToAccountDialog::class.java.name
        )
    }

    override fun openProfileVerification() {
        val fragment = findProfileVerificationFragment()
        if (fragment == null || fragment.isRemoving) {
            // The arguments to newInstance are passed as they stand. The add-once check still
            // applies.
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, ProfileVerificationFragment.newInstance(5, true), ProfileVerificationFragment::class.java.name)
                .addToBackStack(ProfileVerificationFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    override fun onTotalEarningClicked() {
        val fragment = findReferralEarningsFragment()
        if (fragment == null || fragment.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, ReferralEarningsFragment.newInstance(true), ReferralEarningsFragment::class.java.name)
                .addToBackStack(ReferralEarningsFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Sends the fetched list to both fragments that show documents. Either may be absent, in which
     * case its call is skipped.
     */
    override fun onDocumentsFetched(documentDatas: ArrayList<DocumentData>) {
        findProfileVerificationFragment()?.showDocuments(documentDatas)
        findReferralEarningsFragment()?.updateDocuments((documentDatas))
    }

    override fun onDocumentSelected(documentData: DocumentData, documentType: Int) {
        val fragment = findDocumentUploadFragment()
        // Stored before the commit, because the back-stack listener runs after the transaction
        // executes and reads this field to set the upload screen's title.
        selectedDocument = documentData
        // If an upload fragment is already present, it keeps its old document and only
        // selectedDocument and the title change.
        if (fragment == null || fragment.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, DocumentUploadFragment.newInstance(documentData, documentType), DocumentUploadFragment::class.java.name)
                .addToBackStack(DocumentUploadFragment::class.java.name)
                .commitAllowingStateLoss()
        }
        // Also sets the title immediately, without waiting for the back-stack listener.
        selectedDocument?.let{
            tvTitle?.text = it.getDocName()
        }
    }

    /**
     * Doesn't call super directly; onSubmitSuccess decides whether to pop the stack or finish.
     */
    override fun onBackPressed() {
        onSubmitSuccess()
    }

    override fun onReferMoreClicked() {
        val referralTypesFragment = findReferralTypesFragment()
        if (referralTypesFragment == null || referralTypesFragment.isRemoving) {
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, ReferralTypesFragment.newInstance(), ReferralTypesFragment::class.java.name)
                .addToBackStack(ReferralTypesFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    override fun onSubmitSuccess() {
        val fragment = findReferralsFragmentNew()
        // An expanded bottom sheet in the referrals fragment consumes the back press, and nothing
        // is popped.
        if (fragment != null && fragment.collapseBottomSheetIfExpanded()) {
            return
        }
        // More than one entry means a screen sits above the referrals fragment, so the default
        // back pops it. With a single entry, popping would leave rlContainer empty, so the
        // activity finishes with a slide-out animation instead.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }

    override fun onReferralTypeSelected(isDriverReferral: Boolean) {
        val referralCustomerDriverFragment = findReferralCustomerDriverFragment()
        if (referralCustomerDriverFragment == null || referralCustomerDriverFragment.isRemoving) {
            // The flag chosen on the types screen is fixed into the new fragment. If one is
            // already present, the flag is not applied to it.
            supportFragmentManager.beginTransaction()
                .add(rlContainer.id, ReferralCustomerDriverFragment.newInstance(isDriverReferral), ReferralCustomerDriverFragment::class.java.name)
                .addToBackStack(ReferralCustomerDriverFragment::class.java.name)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Reads the shared Data.userData on each access, so it may be null.
     */
    override val userData: UserData?
        get() = Data.userData

    /**
     * Formats the amount with Utils.formatCurrencyAmount into the confirmation text. The
     * withdrawal request runs only from the popup's confirm action.
     */
    override fun confirmTransfer(currency: String, amount: Double) {
        DialogPopup.confirmPopup(this,
            getString(
                R.string.referrals_screen_alert_are_you_sure_you_want_to_transfer_amount_to_account_format,
                Utils.formatCurrencyAmount(
                    currency,
                    amount, false
                )
            )
        ) {
            requestWithdrawal(amount)
        }
    }
}
