/*
 * Holds one page of Gson-parsed results: the counters current, pages, size and total beside the
 * list of records.
 */
package com.elmevik.entity.vo

import com.google.gson.annotations.SerializedName

data class RecordsVO<T>(
        @SerializedName("current")
        var current: Long,
        @SerializedName("pages")
        var pages: Long,
        @SerializedName("size")
        var size: Long,
        @SerializedName("total")
        var total: Long,
        @SerializedName("records")
        var records: List<T>
)
