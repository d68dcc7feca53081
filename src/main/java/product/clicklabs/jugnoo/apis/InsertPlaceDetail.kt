/*
 * Gson request body for saving a place details result; it identifies the place by placeId instead
 * of coordinates and nests the PlaceDetailsResponse under jsonData.
 */
package product.clicklabs.jugnoo.apis

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse

/**
 * Each SerializedName fixes the JSON key independently of the Kotlin property name.
 */
internal class InsertPlaceDetail(@field:SerializedName("product_id")
                                 private val productId: Int, @field:SerializedName("type")
                                 private val type: String, @field:SerializedName("address")
                                 private val address: String, @field:SerializedName("user_id")
                                 private val userId: String, @field:SerializedName("placeId")
                                 private val placeId: String, @field:SerializedName("jsonData")
                                 private val jsonData: PlaceDetailsResponse)
