/*
 * Holds one badge record that Gson fills from JSON and that can be passed inside Serializable
 * containers. Equality, hashing and the text form all use the same four fields, so two records
 * decoded from identical JSON compare equal.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BadgesList : Serializable {

    @SerializedName("badge_id")
    @Expose
    private var badgeId: Int = 0
    @SerializedName("name")
    @Expose
    var name: String = ""
    @SerializedName("image")
    @Expose
    var image: String = ""
    @SerializedName("badge_count")
    @Expose
    private var badgeCount: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BadgesList) return false

        if (badgeId != other.badgeId) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (badgeCount != other.badgeCount) return false

        return true
    }

    /**
     * Combines the fields with the multiply-by-31 scheme in the same order that equals checks
     * them, so records that are equal also hash equal.
     */
    override fun hashCode(): Int {
        var result = badgeId
        result = 31 * result + name.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + badgeCount
        return result
    }

    override fun toString(): String {
        return "BadgesList(badge_id=$badgeId, name=$name, badgesImage=$image, badgeCount=$badgeCount)"
    }
}
