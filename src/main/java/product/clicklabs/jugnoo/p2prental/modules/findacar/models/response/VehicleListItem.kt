/*
 * Holds one vehicle entry from a listing response. Gson fills each property from the snake_case
 * key in its SerializedName, and the Expose marks let a Gson built with
 * excludeFieldsWithoutExposeAnnotation still read every field. Implementing Serializable lets an
 * instance be passed as a serialized Java object, and ArrayList is used for tags and accessories
 * because it is itself Serializable. Rating is the only scalar with a non-null default (0.0), so a
 * missing rating reads as zero, not null.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults when a key is absent. An explicit JSON null still overwrites them, tags included.
 */
data class VehicleListItem(
	@Expose
	@SerializedName("image")
	val image: String? = null,

	@Expose
	@SerializedName("distance")
	val distance: Float? = null,

	@Expose
	@SerializedName("user_name")
	val userName: String? = null,

	@Expose
	@SerializedName("rating")
	val rating: Double? = 0.0,

	@Expose
	@SerializedName("session_id")
	val sessionId: String? = null,

	@Expose
	@SerializedName("transmission_type")
	val transmissionType: String? = null,

	@Expose
	@SerializedName("fare_per_hour")
	val farePerHour: Double? = null,

	@Expose
	@SerializedName("model_name")
	val modelName: String? = null,

	@Expose
	@SerializedName("region_name")
	val regionName: String? = null,

	@Expose
	@SerializedName("fuel_type")
	val fuelType: String? = null,

	@Expose
	@SerializedName("vehicle_id")
	val vehicleId: Int? = null,

	@Expose
	@SerializedName("brand")
	val brand: String? = null,

	@Expose
	@SerializedName("no_of_seat_belts")
	val noOfSeatBelts: String? = null,

	@Expose
	@SerializedName("tags")
	val tags: ArrayList<String> = ArrayList(),

	@Expose
	@SerializedName("accessories")
	val accessories: ArrayList<String> = ArrayList()
) : Serializable {
	/**
	 * Overrides the generated data-class text, so any new constructor property must be added here
	 * by hand or it will not appear in logs.
	 */
	override fun toString(): String {
		// Null properties print as the word null and lists use ArrayList.toString, e.g. tags=[a,
		// b].
		return "VehicleListItem(image=$image, distance=$distance, userName=$userName, rating=$rating, sessionId=$sessionId, transmissionType=$transmissionType, farePerHour=$farePerHour, modelName=$modelName, regionName=$regionName, fuelType=$fuelType, vehicleId=$vehicleId, brand=$brand, noOfSeatBelts=$noOfSeatBelts, tags=$tags, accessories=$accessories)"
	}
}
