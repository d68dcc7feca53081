/*
 * Shows a dialog that cannot be cancelled by the user, fetches referral gift details from the
 * server and lets the user claim the gift. newInstance packs the referral code and referee id into
 * arguments. onViewCreated reads them back, dismisses at once if the id is empty, and otherwise
 * calls loadClaimGift with the content hidden. A successful response fills in the texts and an
 * optional round avatar through bindGift and then reveals the content. The claim button passes the
 * referral code to the host, which must implement InteractionListener, and then closes the dialog.
 */
package product.clicklabs.jugnoo.splash.fragments

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.layout_splash_free_gift.*
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.retrofit.model.ReferralClaimGift
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Dialog fragment to claim a referral gift.
 */
class ClaimGiftFragment : DialogFragment() {
    private val tag = ClaimGiftFragment::class.java.simpleName
    /**
     * Assigned in onAttach, so it is set before any click handler can use it.
     */
    private lateinit var listener: InteractionListener
    /**
     * Both are read from arguments in onViewCreated, and as lateinit they throw if accessed before
     * that.
     */
    private lateinit var refreeUserId: String
    private lateinit var referralCode: String

    companion object {
        fun newInstance(
            referralCode: String,
            refreeUserId: String
        ): ClaimGiftFragment {
            // These argument keys must match the ones read in onViewCreated.
            return ClaimGiftFragment().apply {
                arguments = Bundle().also {
                    it.putString("referral_code", referralCode)
                    it.putString("refreeUserId", refreeUserId)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails at attach time when the host does not implement the callback, instead of failing
        // later on the button click.
        if (context !is InteractionListener) {
            throw IllegalStateException("context not implementing ClaimGiftFragment.InteractionListener")
        }
        listener = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_splash_free_gift, container, false)
    }

    /**
     * Configure the dialog size and set margin for the dialog
     */
    override fun onStart() {
        super.onStart()

        dialog?.let {
            it.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Neither a back press nor a touch outside closes the dialog, so it is closed only
            // from code.
            it.setCancelable(false)

            // A transparent background inset by 20dp on every side leaves a margin around the
            // full-width window: on a 360dp-wide screen the visible content is 320dp wide.
            val cd = ResourcesCompat.getDrawable(resources, R.color.transparent, null)

            val margin = Utils.dpToPx(requireContext(), 20f)
            val inset = InsetDrawable(cd, margin)
            it.window?.setBackgroundDrawable(inset)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyFonts()
        setupClickListener()
        // INVISIBLE rather than GONE keeps the space for the content reserved while the gift
        // loads.
        groupContent.visibility = View.INVISIBLE
        progressBar.visibility = View.GONE

        arguments?.let {
            refreeUserId = it.getString("refreeUserId", "")
            referralCode = it.getString("referral_code", "")

            // An empty referee id, which is also the default when the key is absent, closes the
            // dialog without sending a request.
            if (!TextUtils.isEmpty(refreeUserId)) {
                // load gift details
                loadClaimGift()
            } else {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadClaimGift() {
        // Hidden again in the callback's onFinish.
        progressBar.visibility = View.VISIBLE

        val params = hashMapOf<String, String>()
        params["user_id"] = refreeUserId
        params["device_name"] = MyApplication.getInstance().deviceName()
        params["referral_code"] = referralCode

        // The shared loader is turned off because the dialog's own progress bar shows the loading
        // state.
        ApiCommon<ReferralClaimGift>(requireActivity())
            .showLoader(false)
            .execute(
                params,
                ApiName.CLAIM_GIFT,
                object : APICommonCallback<ReferralClaimGift>() {
                    override fun onSuccess(
                        gift: ReferralClaimGift?,
                        message: String?,
                        flag: Int
                    ) {
                        // A null gift leaves the content invisible.
                        gift?.let {
                            bindGift(it)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        progressBar.visibility = View.GONE
                    }

                    override fun onError(
                        t: ReferralClaimGift?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    private fun bindGift(gift: ReferralClaimGift) {
        // Exceptions while binding are printed and ignored, so any fields already set stay as they
        // are.
        try {
            groupContent.visibility = View.VISIBLE
            tvGiftFrom.text = gift.getGiftFrom()
            tvGiftDetail.text = gift.getGiftDetail()
            btnClaimGift.text = gift.getButtonText()
            val imageUrl = gift.getImageUrl()
            // The image is resized to a 77dp square, center-cropped and clipped to a circle, and
            // the placeholder shows until it loads.
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                val dimension = Utils.dpToPx(requireContext(), 77f)
                Picasso
                    .with(requireContext())
                    .load(imageUrl)
                    .transform(CircleTransform())
                    .resize(dimension, dimension)
                    .placeholder(R.drawable.ic_profile_img_placeholder)
                    .centerCrop()
                    .into(ivUser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupClickListener() {
        btnClaimGift.setOnClickListener {
            // Hands the referral code to the host first, then closes the dialog.
            listener.onClaimGift(referralCode)
            dismiss()
        }
    }

    private fun applyFonts() {
        // The gift-from line is bold, and the other two use the default weight.
        tvGiftFrom.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvGiftDetail.setTypeface(Fonts.defaultTypeface(requireContext()))
        btnClaimGift.setTypeface(Fonts.defaultTypeface(requireContext()))
    }

    /**
     * Must be implemented by the Context the fragment attaches to, which onAttach checks.
     */
    interface InteractionListener {
        fun onClaimGift(referralCode: String)
    }
}
