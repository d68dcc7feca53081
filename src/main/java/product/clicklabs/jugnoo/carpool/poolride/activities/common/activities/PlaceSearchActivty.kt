/*
 * Single-location picker: it shows PlaceSearchListFragment in the mode passed by the caller and
 * returns the chosen place as the activity result. createIntent sets the mode and title extras,
 * and onCreate hands the mode to the fragment. The fragment reports back through the
 * SearchListAdapter handler callbacks, of which only onPlaceSelected acts. The result repeats the
 * mode, so a caller can tell which request a returned location belongs to.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.mimevo.utils.Utils

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.adapters.SearchListAdapter
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.customer.alfa.R

class PlaceSearchActivty : BaseAppCompatActivity(), SearchListAdapter.SearchListActionsHandler {


    private fun setupToolbar() {
        val title = getString(R.string.place_search_list_screen_tv_pool_rides)
        setTitle(title)
        // The default title stays only when the intent has no title extra; any title extra, which
        // createIntent always adds, overrides it.
        if (intent.hasExtra("title")) {
            val pTitle = intent.getStringExtra("title")!!
            setTitle(pTitle)
        }
        findViewById<AppCompatImageView>(product.clicklabs.jugnoo.R.id.bt_back).setOnClickListener { view: View -> onBackClicked(this, view) }
    }

    private fun onBackClicked(activity: PlaceSearchActivty, view: View) {
        activity.finish()
    }

    /**
     * capitalize upper-cases just the first character; for example, "pool rides" becomes "Pool
     * rides".
     */
    @SuppressLint("DefaultLocale")
    fun setTitle(pTitle: String) {
        val textView = findViewById<TextView>(product.clicklabs.jugnoo.R.id.actionbar_title)
        textView.text = pTitle.capitalize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.place_search_activty_activity)
        setupToolbar()
        val args = Bundle()
        // The caller's mode, or DROP's ordinal when the extra is absent, goes to the fragment
        // under both keys, and selectSingleLocationOnly is always true here.
        args.putInt("search_mode", intent
                .getIntExtra("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()))
        args.putInt("search_mode_clicked", intent
                .getIntExtra("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()))
        args.putBoolean("selectSingleLocationOnly", true)
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, (PlaceSearchListFragment.newInstance(
                    args))).commit()
        }
        Utils.hideSoftKeyboard(this)
    }

    override fun onPlaceSearchPost() {

    }

    override fun onPlaceSearchPre() {

    }

    override fun onPlaceSaved() {

    }

    override fun onNotifyDataSetChanged(count: Int) {

    }

    override fun onSearchPost() {

    }

    override fun onTextChange(text: String?) {

    }

    override fun onPlaceSelected(searchResult: SearchResult?, placeSearchMode: PlaceSearchListFragment.PlaceSearchMode?) {
        // Requires a non-null result with latitude, longitude and address; any null throws at a !!
        // before a result is set.
        val userLocation = UserLocations(searchResult?.getLatitude()!!, searchResult.getLongitude()!!, searchResult.getAddress()!!)
        val serachFragmentToactivityData = Bundle()
        serachFragmentToactivityData.putParcelable("userLocation", userLocation)
        serachFragmentToactivityData.putInt("mode", intent.getIntExtra("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()))
        // The bundle is put on the launching intent under "data", and finish returns it with
        // RESULT_OK to the caller's onActivityResult.
        this.setResult(Activity.RESULT_OK, intent.putExtra("data", serachFragmentToactivityData))
        finish()
    }

    override fun onSearchPre() {

    }

    override fun onPlaceSearchError() {

    }

    override fun onPlaceClick(autoCompleteSearchResult: SearchResult?) {

    }

    companion object {
        fun createIntent(context: Context, mode: Int, pTitle: String = ""): Intent {
            return Intent(context, PlaceSearchActivty::class.java).putExtra("mode", mode).putExtra("title", pTitle)
        }
    }
}
