package com.elmevik.iot.entity

/**
 * toList produces a flat list and leaves children null, so the hierarchy comes only from pid.
 */
data class CategoryNodeVO(
    var code: String,      // 分类 code
    var name: String,      // 分类名称
    var icon: String? = null, // 图标（如有）
    var pid: String? = null,  // 父分类 code，一级分类为 null
    var children: List<CategoryNodeVO>? = null // 子分类列表
)
