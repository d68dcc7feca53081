/*
 * Lists drivers with their name, an approximate distance in km from the user's current location, a
 * round photo and a call button that reports the driver to DriverContactListener. There is a
 * single view type; onBindViewHolder hands each position to ViewHolderVehicle.bindDriver, which
 * reads driverList and Data.locationData.currentLatLng at bind time, so a row's distance reflects
 * the location when it was last bound.
 */
package product.clicklabs.jugnoo.home.adapters

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.android.synthetic.main.list_item_driver_contact.view.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.DriverInfo
import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.MapUtils
import product.customer.alfa.R

class DriverListAdapter(val activity: Activity?, val driverList: ArrayList<DriverInfo>, val driverContactListener: DriverContactListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holderInList: RecyclerView.ViewHolder, position: Int) {
        // The adapter is typed on the generic ViewHolder, so the holder is checked before binding.
        if (holderInList is ViewHolderVehicle) {
            holderInList.bindDriver(position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderVehicle(LayoutInflater.from(activity)
                .inflate(R.layout.list_item_driver_contact, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return driverList.size
    }

    inner class ViewHolderVehicle(view: View) : RecyclerView.ViewHolder(view) {
        init {
            (view.findViewById<View>(R.id.tvDriverName) as TextView).setTypeface(Fonts.mediumFont(activity), Typeface.BOLD)
        }

        fun bindDriver(position: Int) {
            val driverInfo = driverList[position]
            // ENGLISH symbols keep '.' as the decimal separator on any device locale; "#.#" shows
            // at most one decimal and drops a trailing zero.
            val numberFormat = DecimalFormat("#.#", DecimalFormatSymbols(Locale.ENGLISH))
            // MapUtils.distance is scaled by 1.4 and divided by 1000 for the km text: a value of
            // 2000 gives 2.8, shown as "2.8".
            val distance = (MapUtils.distance(Data.locationData.currentLatLng, driverInfo.latLng) * 1.4) / 1000.0


            itemView.tvDriverName.text = "${driverInfo.name}\n${activity?.getString(R.string.home_screen_dialog_tv_distance_km_away_format, numberFormat.format(distance))}"

            // The smaller of the two scale factors keeps the 160-unit image square within both
            // axes.
            val imageSize = Math.min(ASSL.scaleX(), ASSL.scaleY())

            // A null or empty image URL skips Picasso and shows the placeholder directly.
            if (!driverInfo.image.isNullOrEmpty()) {
                Picasso.with(activity)
                    .load(driverInfo.image)
                    .placeholder(ContextCompat.getDrawable(itemView.ivDriverImage.context, R.drawable.ic_profile_img_placeholder))
                    .transform(CircleTransform())
                    .error(ContextCompat.getDrawable(itemView.ivDriverImage.context, R.drawable.ic_profile_img_placeholder)!!)
                    .resize((imageSize * 160).toInt(), (imageSize * 160).toInt())
                    .centerCrop()
                    .into(itemView.ivDriverImage)
            } else {
                itemView.ivDriverImage.setImageResource(R.drawable.ic_profile_img_placeholder)
            }

            // The listener is set on every bind, so the position it reads matches the row's
            // current contents.
            itemView.ivCallDriver.setOnClickListener { driverContactListener.onContactDriver(driverList[position]) }

        }
    }

    interface DriverContactListener { fun onContactDriver(driverInfo: DriverInfo) }
}
