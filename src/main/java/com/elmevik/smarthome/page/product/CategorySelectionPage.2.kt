package com.elmevik.smarthome.page.product

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.PrimaryCategoryVO

/**
 * Sample data only. The primary-category name is deliberately long, so this previews how
 * CategoryItem handles text wider than its row.
 */
val categorySelectionContent: @Composable () -> Unit = {
    val category = CategoryVO("传感器", listOf())
    val primaryCategory = PrimaryCategoryVO("测试字数长度超过界面显示使用省略号的效果", "", mutableListOf())
    Column {
        CategoryTitle(category)
        // The empty lambda makes clicks do nothing in this preview.
        CategoryItem(primaryCategory, {})
    }
}
