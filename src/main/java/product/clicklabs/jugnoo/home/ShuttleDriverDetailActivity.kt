/*
 * Shows a shuttle driver's profile in two passes. onCreate fills the name, vehicle, rating and
 * photo from the launching intent's extras, then fetchDriverDetails asks the server for the full
 * record. When the record arrives, showDriver overwrites those fields and adds rides, join date
 * and the feedback list to the one adapter made with the activity. A failed fetch never reaches
 * showDriver, so the intent's values stay on screen.
 */
package product.clicklabs.jugnoo.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.home.adapters.ShuttleDriverFeedbackAdaptere
import product.clicklabs.jugnoo.home.models.DriverData
import product.clicklabs.jugnoo.home.models.DriverDetailsModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * A shuttle driver's profile, opened from the ride being tracked: what the ride knows of the
 * driver at once, then the rides driven, the date joined and the reviews riders gave.
 */
class ShuttleDriverDetailActivity : BaseAppCompatActivity() {

    /**
     * Created with a null list; showDriver later hands it the reviews, after it is already
     * attached in onCreate.
     */
    private val feedbackAdapter = ShuttleDriverFeedbackAdaptere(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shuttle_driver_detail)
        findViewById<View>(R.id.ivDriverDetailBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvDriverDetailName).text = intent.getStringExtra("driverName")
        // listOfNotNull drops a missing extra, so one part shows alone without a stray gap; with
        // both present the result is e.g. "Bus  PB10 1234", with two spaces between.
        findViewById<TextView>(R.id.tvDriverDetailVehicle).text =
            listOfNotNull(intent.getStringExtra("vehicleName"), intent.getStringExtra("vehicleNo")).joinToString("  ")
        findViewById<TextView>(R.id.tvDriverDetailRating).text = intent.getStringExtra("rating")
        loadImage(intent.getStringExtra("driverImage"))
        val reviews = findViewById<RecyclerView>(R.id.rvDriverFeedback)
        reviews.layoutManager = LinearLayoutManager(this)
        reviews.adapter = feedbackAdapter
        // This extra is read as "driver_id", unlike the camel-case keys above.
        fetchDriverDetails(intent.getStringExtra("driver_id"))
    }

    private fun fetchDriverDetails(driverId: String?) {
        val params = HashMap<String, String>()
        // A missing id is sent as an empty string rather than the param being left out.
        params["driver_id"] = driverId ?: ""
        ApiCommon<DriverDetailsModel>(this).showLoader(true)
            .execute(params, ApiName.FETCH_DRIVER_DETAILS, object : APICommonCallback<DriverDetailsModel>() {
                override fun onSuccess(model: DriverDetailsModel?, message: String?, flag: Int) {
                    // A response without data changes nothing on screen.
                    model?.data?.let { showDriver(it) }
                }

                override fun onError(model: DriverDetailsModel?, message: String?, flag: Int): Boolean = false
            })
    }

    private fun showDriver(driver: DriverData) {
        // The server's name replaces the intent's only when present, while rating, rides and join
        // date are always overwritten.
        driver.driverName?.let { findViewById<TextView>(R.id.tvDriverDetailName).text = it }
        findViewById<TextView>(R.id.tvDriverDetailRating).text = driver.formattedRating
        findViewById<TextView>(R.id.tvDriverDetailRides).text =
            getString(R.string.shuttle_driver_screen_tv_rides_format, driver.numberOfRides)
        findViewById<TextView>(R.id.tvDriverDetailSince).text =
            getString(R.string.shuttle_driver_screen_tv_since_format, driver.formattedDateRegistered)
        val feedbacks = driver.feedbacksList.orEmpty()
        // orEmpty turns a null list into an empty one, so the "no feedback" label shows exactly
        // when there are no reviews.
        findViewById<TextView>(R.id.tvDriverNoFeedback).visibility = if (feedbacks.isEmpty()) View.VISIBLE else View.GONE
        feedbackAdapter.setFeedbackList(feedbacks)
        // Keeps the photo from the intent when the server sends none.
        if (!driver.driverImage.isNullOrEmpty()) loadImage(driver.driverImage)
    }

    private fun loadImage(url: String?) {
        // A null or empty URL loads nothing and leaves the ImageView as it is.
        if (url.isNullOrEmpty()) return
        // 72dp in pixels, e.g. 216 px at density 3.0. The image is resized and centre-cropped to
        // that square and drawn through CircleTransform.
        val size = Utils.dpToPx(this, 72f)
        Picasso.with(this).load(url).transform(CircleTransform()).placeholder(R.drawable.ic_contact_placeholder)
            .resize(size, size).centerCrop().into(findViewById<ImageView>(R.id.ivDriverDetailImage))
    }
}
