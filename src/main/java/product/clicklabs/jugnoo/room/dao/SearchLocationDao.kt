/*
 * Room queries over saved search locations: insert replaces any row with the same key, and rows
 * can be deleted by index or all at once.
 */
package product.clicklabs.jugnoo.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import product.clicklabs.jugnoo.room.model.SearchLocation

@Dao
interface SearchLocationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: SearchLocation)

    /**
     * Returns at most five rows, newest date first, so older entries stay stored but are not read.
     */
    @Query("SELECT * FROM SearchLocation ORDER BY date DESC LIMIT 5")
    fun getLocation(): List<SearchLocation>

    @Query("DELETE FROM SearchLocation WHERE `index` = :id")
    fun deleteById(id: Int)

    @Query("DELETE FROM SearchLocation")
    fun deleteAll()
}
