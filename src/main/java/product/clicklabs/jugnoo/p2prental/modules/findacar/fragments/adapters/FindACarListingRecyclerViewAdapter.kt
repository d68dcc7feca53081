/*
 * Shows a nullable list of vehicle listing items as cards inflated from
 * list_item_find_a_car_listing, followed by one extra trailing row that is kept invisible.
 * getItemCount reports one more than the list size, onCreateViewHolder always builds an
 * AddVehicleViewHolder, and onBindViewHolder fills each card's name, image, rating, fare, distance
 * and tag chips, using addChips for the chips. When fragment is a FindACarVehicleListingFragment,
 * tapping a card stores the chosen vehicle in that fragment's mFetchVehicleRequest, resets its
 * page and rental history item, then opens FindACarBookDetailActivity with a shared-element
 * transition.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundedCornersTransformation
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarVehicleListingFragment
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleListItem
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * fragment is typed Any, and the click handler acts only when it is a
 * FindACarVehicleListingFragment, so with any other value the cards do nothing on tap.
 */
class FindACarListingRecyclerViewAdapter(
    private var vehicles: List<VehicleListItem>?,
    private var fragment: Any,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The extra last item is an invisible spacer
        if (position == itemCount - 1) {
            // INVISIBLE keeps the row's layout space, unlike GONE. With 3 vehicles, itemCount is 4
            // and position 3 is this spacer.
            holder.itemView.visibility = View.INVISIBLE
        } else {
            holder.itemView.visibility = View.VISIBLE
            when (holder) {

                is AddVehicleViewHolder -> {

                    // The first card gets a 10dp top margin and every later card 5dp, so two
                    // neighbouring cards end up 5 + 5 = 10dp apart.
                    val params = holder.rootView.findViewById<View>(id.vBg).layoutParams as ConstraintLayout.LayoutParams
                    params.topMargin = when (position) {
                        0 -> Utils.dpToPx(holder.rootView.context, 10f)
                        else -> Utils.dpToPx(holder.rootView.context, 5f)
                    }
                    params.bottomMargin = when (position) {
                        itemCount - 1 -> Utils.dpToPx(holder.rootView.context, 10f)
                        else -> Utils.dpToPx(holder.rootView.context, 5f)
                    }
                    // Assigning the params back is what makes the changed margins take effect on
                    // the next layout pass.
                    holder.rootView.findViewById<View>(id.vBg).layoutParams = params
                    holder.rootView.findViewById<TextView>(id.tvVehicleName).text = "${vehicles?.get(position)?.brand} ${vehicles?.get(position)?.modelName}"
                    // Both branches load into ivVehicle, so a recycled row always replaces the
                    // previous vehicle's picture, with ic_left_view shown when the URL is null or
                    // empty.
                    if (vehicles?.get(position)?.image.isNullOrEmpty().not()) {
                        Picasso.with(holder.rootView.context!!).load(vehicles?.get(position)?.image)
                            .transform(RoundedCornersTransformation(5, 5)).placeholder(R.drawable.ic_left_view)
                            .into(holder.rootView.findViewById<ImageView>(id.ivVehicle))
                    } else {
                        Picasso.with(holder.rootView.context!!)
                            .load(R.drawable.ic_left_view)
                            .transform(RoundedCornersTransformation(5, 5))
                            .placeholder(R.drawable.ic_left_view)
                            .into(holder.rootView.findViewById<ImageView>(id.ivVehicle))
                    }
                    // A null rating shows "0.0". Any other value is formatted with the pattern
                    // from Utils.getDecimalFormat.
                    holder.rootView.findViewById<TextView>(id.tvRating).text = vehicles?.get(position)?.rating?.let {
                        Utils.getDecimalFormat()
                        .format(vehicles?.get(position)?.rating)
                    } ?: kotlin.run {
                        "0.0"
                    }
                    // The currency symbol comes from the signed-in user's Data.userData.currency,
                    // not from the vehicle item.
                    holder.rootView.findViewById<TextView>(id.tvFare).text = holder.rootView.context.resources.getString(R.string.rental_screen_tv_fare_per_hr_format, Utils.getCurrencySymbol(Data.userData.currency), "${vehicles?.get(position)?.farePerHour}")
                    holder.rootView.findViewById<TextView>(id.tvDistance).text = holder.rootView.context.resources.getString(R.string.rental_screen_tv_format_kms, vehicles?.get(position)?.distance)
                    val chipsLists = vehicles?.get(position)?.tags
                    // tags must be non-null here because of the !! dereference.
                    addChips(holder, chipsLists!!)
                    // The listener captures the position from bind time, and the handover below
                    // reads the vehicle at that index.
                    holder.rootView.findViewById<View>(id.vBgClick).setOnClickListener {
                        when (fragment) {
                            is FindACarVehicleListingFragment -> {
                                (fragment as FindACarVehicleListingFragment).mFetchVehicleRequest.vehicleListItem = vehicles?.get(position)!!
                                (fragment as FindACarVehicleListingFragment).mFetchVehicleRequest.listingRequest.setPage(0)
                                (fragment as FindACarVehicleListingFragment).mFetchVehicleRequest.resetRentalHistoryItem()
                                val intent = Intent(holder.rootView.context!!, FindACarBookDetailActivity::class.java)
                                // The context is cast to AppCompatActivity, so this adapter has to
                                // be shown inside one. btViewDetails is the shared element, with
                                // its transition name read from resources.
                                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    (holder.rootView.context as AppCompatActivity),
                                    holder.rootView.findViewById<TextView>(id.btViewDetails),
                                    holder.rootView.context.resources.getString(R.string.transition_cancelled_too_many_rides)
                                )
                                ContextCompat.startActivity(holder.rootView.context!!, intent, options.toBundle())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces chips_group's chips with one plain chip per tag; the chips can't be clicked or checked. An
     * empty list adds nothing.
     */
    private fun addChips(holder: RecyclerView.ViewHolder, pChipsLists: ArrayList<String>) {
        // Clearing first stops a recycled row from keeping the previous vehicle's chips.
        holder.itemView.findViewById<ChipGroup>(id.chips_group).removeAllViews()
        for (i in 0 until pChipsLists.size) {
            val chip = Chip(holder.itemView.context)
            chip.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            chip.text = pChipsLists[i]
            // The Chip textSize setter takes sp units.
            chip.textSize = 12F
            chip.isCloseIconVisible = false
            chip.setChipBackgroundColorResource(R.color.grey_ee)
            chip.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
            chip.isClickable = false
            chip.isCheckable = false
            val chips = holder.itemView.findViewById<ChipGroup>(id.chips_group)
            chips.addView(chip)
        }
    }


    /**
     * There is a single view type, so the invisible spacer row is built from the same card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_find_a_car_listing, parent, false)
        return AddVehicleViewHolder(inflatedView)
    }


    override fun getItemCount(): Int {
        // The extra 1 is the invisible spacer row, and vehicles must be non-null whenever this is
        // called.
        return vehicles!!.size + 1
    }


}
