/*
 * Shows three partner to-do banners, loading each image with Glide and giving each a play button
 * that passes the banner's label and video URL to the host. The host must implement
 * InteractionListener, which onAttach captures. onViewCreated then sets fonts, signals
 * onViewReady, wires the What We Do button and fills the banners from AutoData. If getAutoData
 * returns null, the images keep their layout defaults and the play buttons get no handlers.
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
import kotlinx.android.synthetic.main.fragment_what_to_do.*
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class WhatToDoFragment : Fragment() {

    /**
     * Set in onAttach; the later calls use safe access because it is nullable.
     */
    private var listener: InteractionListener? = null

    companion object {
        /**
         * The bundle is empty, and nothing in this fragment reads arguments back.
         */
        fun newInstance() =
            WhatToDoFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement InteractionListener makes attach fail at once with an
        // exception, rather than leaving listener null.
        listener = if (context is InteractionListener) context
        else throw Exception("Context not implementing ReferralsFragmentNew.InteractionListener")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_what_to_do, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvLayout1Label.typeface = Fonts.primaryTypeface(requireContext())
        tvLayout2Label.typeface = Fonts.primaryTypeface(requireContext())
        tvLayout3Label.typeface = Fonts.primaryTypeface(requireContext())

        // Fires after the label fonts are applied and before the banner images start loading.
        listener?.onViewReady()

        btnWhatWeDo.setOnClickListener {
            listener?.openWhatWeDo()
        }

        // Expects partnerTodoBanners to hold at least three entries: indexes 0, 1 and 2 feed
        // ivLayout1, ivLayout2 and ivLayout3 and their play buttons, so a shorter list throws at
        // the first missing index.
        listener?.getAutoData()?.let { autoData ->
            Glide.with(requireActivity()).load(
                autoData.partnerData.partnerTodoBanners[0].bannerImage
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
            ).into(ivLayout1)
            Glide.with(requireActivity()).load(
                autoData.partnerData.partnerTodoBanners[1].bannerImage
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
            ).into(ivLayout2)
            Glide.with(requireActivity()).load(
                autoData.partnerData.partnerTodoBanners[2].bannerImage
            ).apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_fresh_item_placeholder)
            ).into(ivLayout3)
            // The label text is read when the button is tapped, not when the handler is set, so
            // the host gets whatever the label shows at that moment.
            ivLayout1Play.setOnClickListener {
                listener?.let {
                    it.playVideo(
                        tvLayout1Label.text.toString(),
                        autoData.partnerData.partnerTodoBanners[0].bannerVideo
                    )
                }
            }
            ivLayout2Play.setOnClickListener {
                listener?.let { it.playVideo(
                    tvLayout2Label.text.toString(),
                    autoData.partnerData.partnerTodoBanners[1].bannerVideo
                )}
            }
            ivLayout3Play.setOnClickListener {
                listener?.let { it.playVideo(
                    tvLayout3Label.text.toString(),
                    autoData.partnerData.partnerTodoBanners[2].bannerVideo
                )}
            }
        }
    }

    interface InteractionListener {
        fun onViewReady()
        fun openWhatWeDo()
        fun getAutoData(): AutoData?
        fun playVideo(label: String, videoURL: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
