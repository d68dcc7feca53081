/*
 * Lists favourite drivers with photo, name, vehicle number and rating, and lets the user remove
 * one. A tap on the remove icon opens a confirmation. Confirming sends the removal request, and
 * only a successful response takes the driver out of the list and the RecyclerView. The list
 * passed in is changed in place. The host's NoFavDriver is called once a successful removal leaves
 * the list empty.
 */
package product.clicklabs.jugnoo.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.FavoriteDriverInfo
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import org.json.JSONObject

/**
 * The user's favourite drivers. A driver can be removed from the favourites; when none is left,
 * the host is told through NoFavDriver so it shows its empty state.
 */
class FavouriteDriversAdapter(
    private val drivers: ArrayList<FavoriteDriverInfo>,
    private val activity: Activity,
    private val noFavDriver: NoFavDriver
) : RecyclerView.Adapter<FavouriteDriversAdapter.DriverHolder>() {

    /**
     * Called after a successful removal when the list is found empty.
     */
    interface NoFavDriver {
        fun onNoFavouriteDriver()
    }

    class DriverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.ivFavDriverImage)
        val name: TextView = itemView.findViewById(R.id.tvFavDriverName)
        val vehicle: TextView = itemView.findViewById(R.id.tvFavDriverVehicle)
        val rating: TextView = itemView.findViewById(R.id.tvFavDriverRating)
        val remove: ImageView = itemView.findViewById(R.id.ivRemoveFavDriver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverHolder =
        DriverHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_favourite_driver, parent, false))

    override fun onBindViewHolder(holder: DriverHolder, position: Int) {
        val driver = drivers[position]
        holder.name.typeface = Fonts.headerFont(activity)
        holder.name.text = driver.driverName
        holder.vehicle.text = driver.vehicleNo
        // The rating goes through the app's shared decimal format rather than plain Double text.
        holder.rating.text = Utils.getDecimalFormat().format(driver.rating)
        // Rows are recycled, so the no-photo case must set the placeholder itself. Otherwise the
        // previous driver's photo would stay.
        if (!driver.driverImage.isNullOrEmpty()) {
            Picasso.with(activity).load(driver.driverImage).transform(CircleTransform())
                .placeholder(R.drawable.ic_profile_img_placeholder).into(holder.image)
        } else {
            holder.image.setImageResource(R.drawable.ic_profile_img_placeholder)
        }
        holder.remove.setOnClickListener {
            // The position is read at click time because earlier removals shift rows after
            // binding. NO_POSITION means the row is on its way out, so nothing happens.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) confirmRemove(drivers[index])
        }
    }

    override fun getItemCount(): Int = drivers.size

    /**
     * Cancel is given no listener, so only confirming leads to removeDriver.
     */
    private fun confirmRemove(driver: FavoriteDriverInfo) {
        DialogPopup.alertPopupTwoButtonsWithListeners(activity, "",
            activity.getString(R.string.favourite_drivers_screen_alert_remove_format, driver.driverName),
            activity.getString(R.string.favourite_drivers_screen_tv_remove), activity.getString(R.string.dialog_cancel),
            { removeDriver(driver) }, null, true, false)
    }

    private fun removeDriver(driver: FavoriteDriverInfo) {
        val params = HashMap<String, String>()
        // This needs a signed-in user, because Data.userData is read without a null check.
        params["access_token"] = Data.userData.accessToken
        params["driver_id"] = driver.driverId.toString()
        HomeUtil().putDefaultParams(params)
        DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading))
        RestClient.getApiService().removeFavouriteDriver(params, object : Callback<Response> {
            override fun success(result: Response, response: Response) {
                DialogPopup.dismissLoadingDialog()
                // The body is read as raw bytes and parsed as JSON. A missing flag reads as 0
                // through optInt.
                val answer = JSONObject(String((result.body as TypedByteArray).bytes))
                if (answer.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                    // The driver is looked up again instead of reusing the tapped position,
                    // because the list may have changed while the request was out. An index of -1
                    // means the driver is already gone, so nothing is removed.
                    val index = drivers.indexOf(driver)
                    if (index >= 0) {
                        drivers.removeAt(index)
                        notifyItemRemoved(index)
                    }
                    // This check runs even when nothing was removed, so an already empty list
                    // still reaches the host.
                    if (drivers.isEmpty()) noFavDriver.onNoFavouriteDriver()
                } else {
                    // Shows the server's error text, falling back to its message, and to an empty
                    // string when neither is present.
                    DialogPopup.alertPopup(activity, "", answer.optString("error", answer.optString("message")))
                }
            }

            override fun failure(error: RetrofitError) {
                DialogPopup.dismissLoadingDialog()
                // A network failure leaves the list untouched.
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_please_try_again))
            }
        })
    }
}
