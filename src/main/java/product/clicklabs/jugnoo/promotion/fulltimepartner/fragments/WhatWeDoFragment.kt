/*
 * Shows partner benefit banners and a subscription price with a Pay Now button. On view creation
 * it signals the host, loads two banner images from AutoData and then requests subscription
 * details. A successful response sets the price label and stores the first plan's id, and Pay Now
 * hands that id to the host. subscriptionId starts at 0, so taps before a response supplies an id
 * do nothing.
 */
package product.clicklabs.jugnoo.promotion.fulltimepartner.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import kotlinx.android.synthetic.main.fragment_what_we_do.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.home.models.GetSubscriptionData
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class WhatWeDoFragment : Fragment() {

    private var listener: InteractionListener? = null
    /**
     * Set from the response's subscribed flag, where 1 means true and any other value means false.
     */
    private var subscribed : Boolean = false
    /**
     * Zero means no plan yet; it is filled from the first entry of the response data.
     */
    private var subscriptionId : Int = 0

    companion object {
        fun newInstance() =
            WhatWeDoFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (context is InteractionListener) context
        else throw Exception("Context not implementing ReferralsFragmentNew.InteractionListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_what_we_do, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvLabelLayout1.typeface = Fonts.primaryTypeface(requireContext())
        tvLabelLayout2.typeface = Fonts.primaryTypeface(requireContext())
        tvLabelLayout3.typeface = Fonts.primaryTypeface(requireContext())
        tvSubscriptionAmount1.typeface = Fonts.primaryTypeface(requireContext())
        tvSubscriptionAmount.typeface = Fonts.primaryTypeface(requireContext())
        // Unlike the other labels, this one gets the secondary typeface.
        tvSubscriptionAmount2.typeface = Fonts.secondaryTypeface(requireContext())

        listener?.onScreenReady()

        // Expects at least two entries in partnerBenefitBanners. Only the second image gets a tap
        // handler, and the image itself is the play target.
        listener?.getAutoData()?.let { autoData ->
            Glide.with(requireActivity()).load(
                autoData.partnerData.partnerBenefitBanners[0].bannerImage
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
            ).into(ivLayout1)
            Glide.with(requireActivity()).load(
                autoData.partnerData.partnerBenefitBanners[1].bannerImage
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
            ).into(ivLayout2)
            ivLayout2.setOnClickListener {
                listener?.let { it.playVideo(
                    tvLabelLayout2.text.toString(),
                    autoData.partnerData.partnerBenefitBanners[1].bannerVideo
                )}
            }
        }

        btnPayNow.setOnClickListener {
            // Blocks taps until the fetch has stored a positive plan id.
            if (subscriptionId>0) {
                listener?.onSubscriptionSelected(subscriptionId)
            }
        }
        // Called after the button handler is set, so a response that arrives later finds the
        // button already wired.
        fetchSubscriptionDetails()
    }

    private fun fetchSubscriptionDetails() {
        // The access token and coordinates come from the global Data object, and the operator
        // token comes from string resources; string templates turn the coordinates into text.
        val map = HashMap<String, String>()
        map["access_token"] = Data.userData.accessToken
        map["operator_token"]=MyApplication.getInstance().getString(R.string.operator_token)
        map["latitude"] = "${Data.latitude}"
        map["longitude"] = "${Data.longitude}"

        // The typed callback below receives the parsed GetSubscriptionData.
        ApiCommon<GetSubscriptionData>(requireActivity()).showLoader(false).execute(map,
            ApiName.FETCH_SUBSCRIPTION_DETAILS, object : APICommonCallback<GetSubscriptionData>() {
                override fun onError(
                    t: GetSubscriptionData?,
                    message: String?,
                    flag: Int
                ): Boolean {
                    // Safe calls let the callback run even when the view no longer exists by the
                    // time the response arrives.
                    btnPayNow?.isClickable = false
                    return false
                }

                override fun onSuccess(
                    t: GetSubscriptionData?,
                    message: String?,
                    flag: Int
                ) {
                    // The button becomes clickable on any success, even with no body or no plan
                    // id; the subscriptionId guard still blocks payment in that case.
                    btnPayNow?.isClickable = true
                    if (t != null) {
                        subscribed = t.subscribed == 1

                        // With a first plan amount of 499, the label reads "₹499". If data is null
                        // or empty, the template renders "₹null".
                        tvSubscriptionAmount?.text = "\u20b9${t.data?.firstOrNull()?.amount}"

                        // Only the first plan is used. If it has no id, subscriptionId keeps its
                        // earlier value.
                        t.data?.firstOrNull()?.id?.let { subscriptionId = it }
                    }
                }
            })
    }

    interface InteractionListener {
        fun onScreenReady()
        fun getAutoData(): AutoData?
        fun onSubscriptionSelected(subscriptionId : Int)
        fun playVideo(label: String, videoURL: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
