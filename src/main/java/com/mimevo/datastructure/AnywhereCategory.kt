/*
 * Holds a category read by Gson from its JSON id and name, plus a selection flag.
 */
package com.mimevo.datastructure

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AnywhereCategory(
    @Expose
    @SerializedName("id")
    val categoryId: Int?,
    @Expose
    @SerializedName("name")
    val categoryName: String?) {

    /**
     * Starts false.
     */
    var isSelected: Boolean = false
}
