/*
 * Room table row for one saved search location, keyed by an index that starts at 0 so that Room
 * assigns a new key on insert.
 */
package product.clicklabs.jugnoo.room.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SearchLocation(
    val slat: Double,
    val sLng: Double,
    val name: String,
    val address: String,
    val placeId: String,
    val date: Long,
    val type: Int
) {
    @PrimaryKey(autoGenerate = true)
    var index: Int = 0
}
