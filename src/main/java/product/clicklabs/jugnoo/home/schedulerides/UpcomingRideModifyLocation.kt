/*
 * Hosts PlaceSearchListFragment in drop mode and hands the first usable place back to the screen
 * that started this activity for a result. onPlaceSelected fills the result intent with the
 * place's coordinates and address. It also echoes the request_code and address extras this
 * activity was launched with, then finishes.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.adapters.SearchListAdapter
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.customer.alfa.R

/**
 * Picks a new drop for a scheduled ride through the place search. The place chosen goes back as
 * current_latitude, current_longitude and current_route (its address), with the ride (address)
 * the screen was opened for.
 */
class UpcomingRideModifyLocation : BaseAppCompatActivity(), SearchListAdapter.SearchListActionsHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_search_activty_activity)
        findViewById<TextView>(product.clicklabs.jugnoo.R.id.actionbar_title).setText(R.string.upcoming_rides_screen_tv_change_drop)
        // Finishing here without setResult means the caller receives RESULT_CANCELED and no place.
        findViewById<View>(product.clicklabs.jugnoo.R.id.bt_back).setOnClickListener { finish() }
        // The search fragment is added only on first creation. After a recreation the fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val args = Bundle()
            args.putInt(PlaceSearchListFragment.KEY_MODE, PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal())
            args.putInt(PlaceSearchListFragment.KEY_MODE_CLICKED, PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal())
            args.putBoolean(PlaceSearchListFragment.KEY_SINGLE, true)
            supportFragmentManager.beginTransaction().replace(R.id.container, PlaceSearchListFragment.newInstance(args)).commit()
        }
    }

    override fun onPlaceSelected(searchResult: SearchResult?, placeSearchMode: PlaceSearchListFragment.PlaceSearchMode?) {
        // A null result, or one without coordinates, is ignored. Nothing is returned and the
        // screen stays open for another pick.
        val place = searchResult?.latLng ?: return
        val data = Intent()
        // If the launching intent had no request_code, this sends back 0.
        data.putExtra("request_code", intent.getIntExtra("request_code", 0))
        data.putExtra("current_latitude", place.latitude)
        data.putExtra("current_longitude", place.longitude)
        data.putExtra("current_route", searchResult.address)
        // The address extra passes through unchanged, so the caller can tell which ride the new
        // drop belongs to.
        data.putExtra("address", intent.getSerializableExtra("address"))
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
