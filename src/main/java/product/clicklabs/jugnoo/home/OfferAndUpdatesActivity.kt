/*
 * Shows the user's auto-ride coupons as a list of titles, and a tap stacks that coupon's
 * description fragment into the container above the list. The coupons are read once in onCreate,
 * and both the rows and the tap handler index that same list.
 */
package product.clicklabs.jugnoo.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ProductType
import product.clicklabs.jugnoo.promotion.fragments.PromoDescriptionFragment
import product.customer.alfa.R

/**
 * The user's offers, one row each; a tap shows the offer's description, from where it is used.
 */
class OfferAndUpdatesActivity : AppCompatActivity() {

    companion object {
        private const val KEY_LAT_LNG = "lat_lng"

        @JvmStatic
        fun createIntent(context: Context, latLng: LatLng): Intent =
            Intent(context, OfferAndUpdatesActivity::class.java).putExtra(KEY_LAT_LNG, latLng)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_and_updates)
        // These are the AUTO product type's coupons. The row at position 3 is offers[3] in the tap
        // handler too, because both read this one list.
        val offers = Data.userData.getCoupons(ProductType.AUTO, this, true)
        findViewById<ListView>(R.id.lvOffers).apply {
            adapter = ArrayAdapter(this@OfferAndUpdatesActivity, android.R.layout.simple_list_item_1, offers.map { it.title })
            // The fragment is added rather than replaced, so the list stays under the description,
            // and the back-stack entry lets Back remove it again.
            setOnItemClickListener { _, _, position, _ ->
                supportFragmentManager.beginTransaction()
                    .add(R.id.flContainer, PromoDescriptionFragment.newInstance(offers[position].title, Config.getRidesClientId(), offers[position]))
                    .addToBackStack(null)
                    .commit()
            }
        }
    }
}
