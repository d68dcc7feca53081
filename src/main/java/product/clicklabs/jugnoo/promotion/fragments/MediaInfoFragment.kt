/*
 * Shows one MediaInfo passed in the arguments. newInstance stores it serialized under a key, and
 * onViewCreated reads it back and loads its picture with Picasso. The play mark and the tap that
 * opens the video appear only when the item has a video link.
 */
package product.clicklabs.jugnoo.promotion.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.retrofit.model.MediaInfo
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * A page of the referral media: its picture; one with a video opens the video when tapped.
 */
class MediaInfoFragment : Fragment() {

    companion object {
        fun newInstance(mediaInfo: MediaInfo) = MediaInfoFragment().apply {
            arguments = Bundle().apply { putSerializable("media_info", mediaInfo) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_media_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the argument, the page stays as inflated, with no picture and no tap.
        val mediaInfo = arguments?.getSerializable("media_info") as MediaInfo? ?: return
        val image = view.findViewById<ImageView>(R.id.ivMedia)
        if (!mediaInfo.imageUrl.isNullOrEmpty()) {
            // The placeholder shows until the picture arrives. An empty link skips loading and
            // keeps whatever the layout shows.
            Picasso.with(requireContext()).load(mediaInfo.imageUrl).placeholder(R.drawable.ic_fresh_item_placeholder).into(image)
        }
        view.findViewById<View>(R.id.ivMediaPlay).visibility = if (mediaInfo.videoUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!mediaInfo.videoUrl.isNullOrEmpty()) {
            // The whole page takes the tap, not just the play mark.
            view.setOnClickListener { Utils.openUrl(requireContext(), mediaInfo.videoUrl) }
        }
    }
}
