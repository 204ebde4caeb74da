/*
 * Flattens a two-level category tree into CategoryNodeVO rows: toList appends the parent first,
 * then each child with its pid set to the parent's value.
 */
package com.elmevik.iot.entity

import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.SubCategoryVO

// 一级分类转换函数
fun CategoryVO.toNode() = CategoryNodeVO(
    code = this.value,
    name = this.label
)

// 二级分类转换函数
fun SubCategoryVO.toNode(pid: String) = CategoryNodeVO(
    code = this.categoryCode,
    name = this.label,
    icon = this.icon,
    pid = pid // 父分类 code
)

fun CategoryVO.toList(list: MutableList<CategoryNodeVO>) {
    list.add(this.toNode())
    this.children.forEach { list.add(it.toNode(this.value)) }
}
