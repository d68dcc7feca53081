/*
 * Gives Java and Kotlin callers one static entry that opens the search database with the
 * MyApplication instance. It returns whatever SearchLocationDB.getDatabase yields, nullable by
 * type.
 */
package product.clicklabs.jugnoo.room

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.room.database.SearchLocationDB

/**
 * The app's place-search history database.
 */
object DBObject {
    @JvmStatic
    fun getDatabase(): SearchLocationDB? = SearchLocationDB.getDatabase(MyApplication.getInstance())
}
