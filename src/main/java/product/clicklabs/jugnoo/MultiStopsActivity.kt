/*
 * Shows Data.autoData's multi-destination list and edits that shared list in place, so removals
 * are what the caller finds on return. The adapter is told the pickup is fixed and lets the user
 * act only on stops not yet reached. Back closes without setting a result, while Done returns the
 * caller's own intent with a flag added.
 */
package product.clicklabs.jugnoo

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.adapters.MultipleStopsAdapter
import product.clicklabs.jugnoo.datastructure.MultiDestDatum
import java.io.Serializable
import product.customer.alfa.R

/**
 * The stops of the ride being booked, for a last look before booking goes on: a stop not yet
 * reached can be removed. Done returns result 10025 with this class's simple name set, which
 * tells the caller the stops are settled.
 */
class MultiStopsActivity : BaseAppCompatActivity(), MultipleStopsAdapter.MultipleStopsListener {

    /** The screen the stops were opened from, which booking goes back to. */
    enum class ScreenIdentifiers : Serializable {
        CONFIRM_SCREEN,
        SEARCH_SCREEN
    }

    private lateinit var adapter: MultipleStopsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_stops)
        val rvStops = findViewById<RecyclerView>(R.id.rvStops)
        rvStops.layoutManager = LinearLayoutManager(this)
        adapter = MultipleStopsAdapter(rvStops, this)
        rvStops.adapter = adapter
        // The value is null when there is no AutoData, and the adapter then gets null.
        adapter.multiDestData = Data.autoData?.multiDestinations
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<Button>(R.id.btnDone).setOnClickListener {
            // The extra is added to the intent that started this screen, and that same intent is
            // returned.
            setResult(10025, intent.putExtra(MultiStopsActivity::class.java.simpleName, true))
            finish()
        }
    }

    /**
     * Tapping a drop does nothing on this screen.
     */
    override fun onDropClick(position: Int, multiDestDatum: MultiDestDatum) {
    }

    override fun onRemoveStop(position: Int, multiDestDatum: MultiDestDatum) {
        // The stop is removed from the shared list itself, then the list is handed back so the
        // adapter redraws.
        Data.autoData?.multiDestinations?.remove(multiDestDatum)
        adapter.multiDestData = Data.autoData?.multiDestinations
    }

    override fun isPickupFixed(): Boolean = true

    override fun isSelectable(multiDestDatum: MultiDestDatum): Boolean = !multiDestDatum.isReached()
}
