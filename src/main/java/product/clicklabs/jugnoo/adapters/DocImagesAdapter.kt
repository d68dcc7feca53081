/*
 * Shows document image thumbnails in a RecyclerView, one row per DocImage. Each row loads the
 * image from its URL or from its entry's uri, and shows a placeholder from the Callback when it
 * has neither. Taps on a row's image or delete icon reach onClickItem, which finds the row's
 * position and passes it to the Callback together with the current docIndex. updateDocImages
 * replaces the list, the editable flag, docIndex and the RecyclerView at once, then redraws every
 * row. The editable flag decides whether the delete icon shows and whether the image accepts taps.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mimevo.adapters.ItemListener
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundBorderTransform

import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class DocImagesAdapter(private val activity: Activity, private var recyclerView: RecyclerView, private val callback: Callback) :
    RecyclerView.Adapter<DocImagesAdapter.DocImageViewHolder>(), ItemListener {

    companion object {
        /**
         * Thumbnails are square, so this dp size is turned into pixels on each bind and used for
         * both width and height.
         */
        private const val PICTURE_DIMEN_DP = 95
        private const val RECT_BORDER_RADIUS_DP = 3
    }

    /**
     * Null is allowed, and getItemCount then reports zero rows.
     */
    private var docImages: List<DocImage>? = ArrayList()
    private var editable: Boolean = false
    /**
     * Every callback gets this value back unchanged, so the caller knows which document the list
     * belongs to.
     */
    private var docIndex: Int = 0

    override fun onClickItem(parent: View?, child: View?) {
        // The position is read at click time from the row view in the RecyclerView this adapter
        // currently holds, so it stays right after rows are inserted or removed.
        val position = recyclerView.getChildLayoutPosition(parent!!)
        if (position != RecyclerView.NO_POSITION) {
            val i = child!!.id
            if (i == R.id.ivDocImage1) {
                callback.onImageClicked(position, docImages!![position], docIndex)
            } else if (i == R.id.deleteImage1) {
                callback.onDeleteClicked(position, docImages!![position], docIndex)
            }
        }
    }

    interface Callback {
        fun onImageClicked(position: Int, docImage: DocImage, docIndex: Int)
        /**
         * Gives the drawable shown for rows that have neither a URL nor a uri.
         */
        fun getEmptyImageResource(docIndex: Int): Int
        fun onDeleteClicked(position: Int, docImage: DocImage, docIndex: Int)
    }

    inner class DocImageViewHolder(itemView: View, itemListener: ItemListener) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.ivDocImage1)
        val deleteView: ImageView = itemView.findViewById(R.id.deleteImage1)

        init {

            // Both listeners pass the row's itemView so that onClickItem can resolve the position,
            // and the tapped child so that it can pick the action.
            imageView.setOnClickListener { itemListener.onClickItem(itemView, imageView) }
            deleteView.setOnClickListener { itemListener.onClickItem(itemView, deleteView) }

        }
    }

    fun updateDocImages(docImages: List<DocImage>?, recyclerView: RecyclerView,
                        editable: Boolean, docIndex: Int) {
        // This is replaced because onClickItem resolves positions against it.
        this.recyclerView = recyclerView
        this.editable = editable
        this.docIndex = docIndex
        this.docImages = docImages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocImageViewHolder {
        return DocImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_document_image, parent, false), this)
    }

    override fun onBindViewHolder(holder: DocImageViewHolder, position: Int) {
        val dimen = Utils.dpToPx(holder.itemView.context, PICTURE_DIMEN_DP.toFloat())
        val dimenBorder = Utils.dpToPx(holder.itemView.context, RECT_BORDER_RADIUS_DP.toFloat())
        // A non-empty URL takes precedence, and an empty or null URL falls through to the entry's
        // uri.
        if (!TextUtils.isEmpty(docImages!![position].imageUrl)) {
            holder.deleteView.visibility = if (editable) View.VISIBLE else View.GONE
            // A disabled view does not fire its click listener, so onImageClicked only fires while
            // the adapter is editable.
            holder.imageView.isEnabled = editable
            Picasso.with(holder.itemView.context)
                .load(docImages!![position].imageUrl)
                .transform(RoundBorderTransform(dimenBorder, 0))
                .resize(dimen, dimen)
                .centerCrop()
                .placeholder(R.drawable.ic_picture_placeholder)
                .error(R.drawable.ic_picture_error)
                .into(holder.imageView)

        } else if (docImages!![position].entry != null && docImages!![position].entry!!.uri != null) {
            holder.deleteView.visibility = if (editable) View.VISIBLE else View.GONE
            holder.imageView.isEnabled = editable
            Picasso.with(holder.itemView.context)
                .load(docImages!![position].entry!!.uri)
                .transform(RoundBorderTransform(dimenBorder, 0))
                .resize(dimen, dimen)
                .centerCrop()
                .placeholder(R.drawable.ic_picture_placeholder)
                .error(R.drawable.ic_picture_error)
                .into(holder.imageView)
        } else {
            // An empty slot never offers delete, but its image still takes taps when editable.
            holder.deleteView.visibility = View.GONE
            holder.imageView.isEnabled = editable
            holder.imageView.setImageResource(callback.getEmptyImageResource(docIndex))
        }
    }

    override fun getItemCount(): Int {
        return if (docImages == null) 0 else docImages!!.size
    }

}
