/*
 * Holds one feedback entry that Gson fills from JSON, with a formatted creation date for display.
 * Equality and hashing cover all six stored fields. imageBadges is kept as a list of untyped
 * values, so its equality depends on whatever objects Gson produced for each element.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.utils.DateOperations

class FeedbackList : Serializable {

    @SerializedName("feedback_id")
    @Expose
    private var feedbackId: Int = 0

    @SerializedName("rating")
    @Expose
    private var rating: Int = 0

    @SerializedName("review_desc")
    @Expose
    var reviewDesc: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("user_name")
    @Expose
    private var userName: String = ""
    @SerializedName("image_badges")
    @Expose
    private var imageBadges: List<Any>? = null

    /**
     * Gson sets fields by reflection and can store a JSON null in createdAt despite its non-null
     * type. The safe call turns that case into an empty string; any other text goes to
     * DateOperations.formatDate.
     */
    val formattedCreatedAt: String
        get() = createdAt?.let { DateOperations.formatDate(it) } ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedbackList) return false

        if (feedbackId != other.feedbackId) return false
        if (rating != other.rating) return false
        if (reviewDesc != other.reviewDesc) return false
        if (createdAt != other.createdAt) return false
        if (userName != other.userName) return false
        if (imageBadges != other.imageBadges) return false

        return true
    }

    /**
     * Fields are hashed in the same order equals compares them. imageBadges is the only
     * declared-nullable field and contributes 0 when it is absent.
     */
    override fun hashCode(): Int {
        var result = feedbackId
        result = 31 * result + rating
        result = 31 * result + reviewDesc.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + (imageBadges?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeedbackList(feedBackId=$feedbackId, rating=$rating, reviewDesc=$reviewDesc, createdAt=$createdAt, userName=$userName, imageBadges=$imageBadges)"
    }
}
