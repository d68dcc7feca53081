/*
 * Shows the fare breakdown for each region around a location. onCreate prepares the toolbar, title
 * and list layout, then reads coordinates from the intent, using Data's stored position when none
 * were passed, and calls loadFareDetails. That method sends the coordinates to the fare endpoint.
 * On success it flattens the response into one mixed list of region headers, price rows and an
 * optional extra-info entry, in that order, and hands the list to FareDetailsAdapter. On error it
 * shows an alert, and dismissing the alert leaves the screen.
 */
package product.clicklabs.jugnoo

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.adapters.FareDetailsAdapter
import product.clicklabs.jugnoo.adapters.FareExtra
import product.clicklabs.jugnoo.adapters.FareItem
import product.clicklabs.jugnoo.adapters.FareVehicle
import product.clicklabs.jugnoo.retrofit.model.FareDetailsResponse
import product.clicklabs.jugnoo.retrofit.model.Region
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class FareDetailsActivity : BaseAppCompatActivity() {

    /**
     * Coordinates are sent as their default Double string form, so 12.5 becomes "12.5". The list's
     * layout manager must already be set by onCreate before the adapter arrives.
     */
    fun loadFareDetails(latitude: Double, longitude: Double) {
        val params = HashMap<String, String>()
        params["latitude"] = latitude.toString()
        params["longitude"] = longitude.toString()

        ApiCommon<FareDetailsResponse>(this)
            .execute(params, ApiName.FARE_DETAILS, object : APICommonCallback<FareDetailsResponse>() {
                override fun onSuccess(data: FareDetailsResponse?, message: String?, flag: Int) {
                    // The list is typed Any so it can mix FareVehicle headers, FareItem rows and a
                    // FareExtra entry in display order.
                    val fareDetailList = ArrayList<Any>()
                    val context = this@FareDetailsActivity

                    // If data or its regions are null, no region entries are added, but an adapter
                    // is still set below, so the list may show only the extra info or nothing at
                    // all.
                    data?.regions?.let { list ->
                        for (region: Region in list) {
                            // The header joins the region name with the vehicle type in brackets,
                            // so regionName "City" and vehicleType "X" give "City(X)".
                            fareDetailList.add(FareVehicle("${region.regionName}(${region.vehicleType})"))
                            // A region with a null fare gets only its header and no price rows.
                            region.fare?.let { fare ->
                                if (fare.fareFixed > 0.0) {
                                    fareDetailList.add(
                                        FareItem(
                                            context.getString(R.string.fare_details_screen_tv_base_fare),
                                            Utils.formatCurrencyValue(data.currency, fare.fareFixed, false)
                                        )
                                    )
                                }
                                if (fare.farePerMin > 0.0) {
                                    fareDetailList.add(
                                        FareItem(
                                            context.getString(R.string.fare_details_screen_tv_per_min),
                                            Utils.formatCurrencyValue(data.currency, fare.farePerMin, false)
                                        )
                                    )
                                }
                                if (fare.farePerWaitingMin > 0.0) {
                                    fareDetailList.add(
                                        FareItem(
                                            context.getString(R.string.fare_details_screen_tv_per_wait_min),
                                            Utils.formatCurrencyValue(data.currency, fare.farePerWaitingMin, false)
                                        )
                                    )
                                }
                                // The label comes from the per_format string, filled with the
                                // distance unit the response names rather than a fixed unit word.
                                if (fare.farePerKm > 0.0) {
                                    fareDetailList.add(
                                        FareItem(
                                            context.getString(R.string.per_format, Utils.getDistanceUnit(data.distanceUnit)),
                                            Utils.formatCurrencyValue(data.currency, fare.farePerKm, false)
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // The null check is needed because data is nullable here. Extra info is added
                    // once, after all regions, and only when it is non-empty.
                    if (data != null && data.extraInfo.isNotEmpty()) {
                        fareDetailList.add(FareExtra(data.extraInfo))
                    }

                    // Each successful call replaces any earlier adapter with a new one.
                    findViewById<RecyclerView>(R.id.rvFareDetails).adapter = FareDetailsAdapter(fareDetailList)
                }

                override fun onError(data: FareDetailsResponse?, message: String?, flag: Int): Boolean {
                    // The alert has an empty title and shows the server message. Dismissing it
                    // runs onBackPressed, which closes this screen.
                    DialogPopup.alertPopupWithListener(this@FareDetailsActivity, "", message) { onBackPressed() }
                    return true
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fare_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back_selector)
        }
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.fare_details_screen_tv_fare_details)

        findViewById<RecyclerView>(R.id.rvFareDetails)
            .layoutManager = LinearLayoutManager(this)

        // Data.latitude and Data.longitude are used only when the caller passed no coordinate
        // extras.
        val latitude = intent.getDoubleExtra("latitude", Data.latitude)
        val longitude = intent.getDoubleExtra("longitude", Data.longitude)

        loadFareDetails(latitude, longitude)
    }

    /**
     * The home item is the back arrow enabled in onCreate, and it behaves the same as the system
     * back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun attachBaseContext(newBase: Context?) {
        handleAttachBaseContext(newBase)
    }
}
