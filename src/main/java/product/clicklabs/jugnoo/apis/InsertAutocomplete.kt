/*
 * Gson request body that records a Places autocomplete lookup: a product id, a type and address,
 * the user id, the coordinates, and the full autocomplete response nested under jsonData. Its
 * properties are private and are read only through serialization.
 */
package product.clicklabs.jugnoo.apis

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.retrofit.model.PlacesAutocompleteResponse

internal class InsertAutocomplete(@field:SerializedName("product_id")
                                  private val productId: Int,
                                  @field:SerializedName("type")
                                  private val type: String,
                                  @field:SerializedName("address")
                                  private val address: String,
                                  @field:SerializedName("user_id")
                                  private val userId: String,
                                  @field:SerializedName("lat")
                                  private val lat: Double,
                                  @field:SerializedName("lng")
                                  private val lng: Double,
                                  @field:SerializedName("jsonData")
                                  private val jsonData: PlacesAutocompleteResponse)
