/*
 * Shows the vehicle choices for scheduling a ride, one row per Region, with a name, an image and
 * three fare lines. A row shows its tick and fare lines only when its regionId equals
 * activity.pendingFare. Clicking a row stores that region's regionId, serviceType and the region
 * itself on HomeActivity, tells OnSelectedCallback, then rebinds every row so the tick moves.
 * Rental and outstation rows that have packages show the rates of a package; all other rows show
 * the region's fareStructure rates.
 */
package product.clicklabs.jugnoo.home.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Package
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

internal class ScheduleRideVehicleListAdapter(val activity: HomeActivity, val vehicleList: ArrayList<Region>, val selectedCallback: OnSelectedCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onVehicleSelected runs after the activity fields are updated. A null from getSelectedPackage
     * makes a package row fall back to its first package.
     */
    interface OnSelectedCallback {
        fun onVehicleSelected(selectedRegion: Region)
        fun getSelectedPackage(): Package?
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever builds ViewHolderVehicle, so this branch handles every row.
        when (holder) {
            is ViewHolderVehicle -> holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_schedule_ride_vehicles, parent, false)
        return ViewHolderVehicle(view)
    }

    override fun getItemCount(): Int {
        return vehicleList.size
    }

    inner class ViewHolderVehicle(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.findViewById<TextView>(R.id.tvVehicleName).setTypeface(Fonts.primaryFont(activity), Typeface.BOLD)
            view.findViewById<TextView>(R.id.tvBaseFare).typeface = Fonts.secondaryFont(activity)
            view.findViewById<TextView>(R.id.tvFarePerMinute).typeface = Fonts.secondaryFont(activity)
            view.findViewById<TextView>(R.id.tvFarePerMile).typeface = Fonts.secondaryFont(activity)
        }

        private fun onVehicleClick(adapter: ScheduleRideVehicleListAdapter, view: View) {
            // The position comes from the tag that bind sets on clRoot. Each rebind refreshes the
            // tag, so it matches the row's current item.
            val position = view.tag as Int
            val region = adapter.vehicleList[position]
            // The !! throws if the region has a null regionId or serviceType. The stored regionId
            // is the value bind compares against to decide which row is expanded.
            activity.pendingFare = region.regionId!!
            activity.pendingTime = region.serviceType!!
            activity.selectedRegion = region
            selectedCallback.onVehicleSelected(region)
            // This rebinds all rows so the previously chosen row collapses and the new one
            // expands. Calling only onVehicleSelected would leave stale rows on screen.
            notifyDataSetChanged()
        }


        fun bind(position: Int) {
            val length = vehicleList.size
            repeat(length) {
                val h6 = activity.pendingFare
                // A row is expanded only when activity.pendingFare equals its regionId. With
                // pendingFare 4, only the row with regionId 4 shows its tick and fare lines, and
                // every other row hides them.
                if (h6 != vehicleList[position].regionId) {
                    itemView.findViewById<ImageView>(R.id.ivSelected)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvBaseFare)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvFarePerMile)?.visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.ivSelected)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvBaseFare)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvFarePerMile)?.visibility = View.VISIBLE
                }
            }

            itemView.findViewById<TextView>(R.id.tvVehicleName)?.apply {
                text = vehicleList[position].regionName
            }
            // Package pricing needs both a rental or outstation service type and at least one
            // package. Otherwise the row uses fareStructure rates.
            if ((vehicleList[position].serviceType == ServiceTypeValue.RENTAL.type || vehicleList[position].serviceType == ServiceTypeValue.OUTSTATION.type)
                    && vehicleList[position].packages != null && vehicleList[position].packages.size > 0) {
                //set package pricing details
                var selectedPackage = if (selectedCallback.getSelectedPackage() != null) selectedCallback.getSelectedPackage() else vehicleList[position].packages[0]
                // The chosen package is kept only if this row offers a package with the same
                // packageId. For example, chosen id 7 against row packages 3 and 5 falls back to
                // package 3, the first in the list.
                var exists = false
                for (`package` in vehicleList[position].packages) {
                    if (selectedPackage!!.packageId == `package`.packageId){
                        exists = true
                        break
                    }
                }
                if (!exists)
                    selectedPackage = vehicleList[position].packages[0]
                itemView.findViewById<TextView>(R.id.tvBaseFare)?.apply {
                    // The package rates use the app-wide currency from Data.appConfig. The !! on
                    // fare, farePerMin and farePerKm throws if the package lacks that value.
                    text = activity.getString(R.string.schedule_ride_screen_tv_package_rate_format, " " + Utils.formatCurrencyAmount(Data.appConfig.currency, selectedPackage!!.fare!!))
                }
                itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.apply {
                    text = activity.getString(R.string.schedule_ride_screen_tv_additional_per_min) + ": " + Utils.formatCurrencyValue(Data.appConfig.currency, selectedPackage!!.farePerMin!!, false)
                }
                itemView.findViewById<TextView>(R.id.tvFarePerMile)?.apply {
                    text = activity.getString(R.string.schedule_ride_screen_tv_additional_per_km_fare, Utils.getDistanceUnitLabel(Data.appConfig.distanceUnit)) + ": " + Utils.formatCurrencyValue(Data.appConfig.currency, selectedPackage!!.farePerKm!!, false)
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvBaseFare)?.apply {
                    // Non-package rows take the fixed fare, the per-minute rate and the
                    // per-distance rate from the region's own fareStructure. They use its own
                    // currency and distance unit, not Data.appConfig.
                    text = activity.getString(R.string.schedule_ride_screen_tv_base_fare_format, " " + Utils.formatFare(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.getFixedFare(activity)))
                }
                itemView.findViewById<TextView>(R.id.tvFarePerMinute)?.apply {
                    text = activity.getString(R.string.schedule_ride_screen_tv_per_min) + ": " + Utils.formatCurrencyValue(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.farePerMin, false)
                }
                itemView.findViewById<TextView>(R.id.tvFarePerMile)?.apply {
                    text = activity.getString(R.string.per_format, Utils.getDistanceUnitLabel(vehicleList[position].fareStructure.distanceUnit)) + ": " + Utils.formatCurrencyValue(vehicleList[position].fareStructure.currency, vehicleList[position].fareStructure.farePerKm, false)
                }
            }
            // Picasso fetches the region's image URL and places it into ivVehicleImage when it
            // loads.
            Picasso.with(activity)
                    .load(vehicleList[position].images.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.ivVehicleImage))
            itemView.findViewById<ConstraintLayout>(R.id.clRoot).apply {
                // The row's position is saved as the tag for onVehicleClick. The click listener is
                // reattached on each bind so a recycled view reports its current row.
                tag = position
                setOnClickListener { view -> onVehicleClick(this@ScheduleRideVehicleListAdapter, view) }
            }
        }
    }

}
