/*
 * Wraps the category list that Gson reads from a "categories" key.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class CategoryList(
    @SerializedName("categories")
    val categories: List<CategoryVO>
)
