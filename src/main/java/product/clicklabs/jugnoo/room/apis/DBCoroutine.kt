/*
 * Runs place-history queries as coroutines in GlobalScope, so the work is tied to no screen and
 * keeps running after one closes.
 */
package product.clicklabs.jugnoo.room.apis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.room.database.SearchLocationDB
import product.clicklabs.jugnoo.room.model.SearchLocation

/**
 * Reads and writes the place-search history off the main thread; results come back on it.
 */
object DBCoroutine {

    interface SearchLocationCallback {
        fun onResult(searchLocations: List<SearchLocation>)
    }

    /** The latest searched places, newest first. */
    @JvmStatic
    fun getSearchLocations(db: SearchLocationDB, callback: SearchLocationCallback) {
        // Starts on Main, moves only the query to IO, then returns to Main, so the callback runs
        // on the main thread and may touch views.
        GlobalScope.launch(Dispatchers.Main) {
            val locations = withContext(Dispatchers.IO) { db.getSearchLocationDao().getLocation() }
            callback.onResult(locations)
        }
    }

    /** Keeps a searched place; the same place again replaces its older entry. */
    @JvmStatic
    fun insertSearchLocation(db: SearchLocationDB, location: SearchLocation) {
        GlobalScope.launch(Dispatchers.IO) {
            val dao = db.getSearchLocationDao()
            // Old entries with the same placeId are deleted before the insert, so this filter
            // never removes the new row. Both steps run in one IO coroutine, in that order.
            dao.getLocation().filter { it.placeId == location.placeId }.forEach { dao.deleteById(it.index) }
            dao.insert(location)
        }
    }
}
