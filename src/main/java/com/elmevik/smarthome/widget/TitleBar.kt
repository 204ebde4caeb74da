/*
 * Draws a full-width title bar that stacks a centered title, an optional back arrow at the start
 * and optional caller content at the end in one Box, so the title stays centered whatever appears
 * at the sides.
 */
package com.elmevik.smarthome.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.elmevik.smarthome.R
import com.elmevik.smarthome.theme.ElmevikTheme

@Composable
fun TitleBar(
    title: String, navBack: (() -> Unit)? = null, more: (@Composable RowScope.() -> Unit)? = null
) {
    // systemBarsPadding keeps the bar clear of the status and navigation bars before the 8dp
    // vertical padding is added.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .systemBarsPadding()
            .padding(vertical = 8.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleSmall
        )

        // The arrow is 30dp after a 15dp start inset, and the 3dp inner padding shrinks the drawn
        // icon to 24dp; because clickable comes after that padding, the tap area is also 24dp.
        if (navBack != null) Image(painter = painterResource(id = R.drawable.arrow),
            contentDescription = "BACK",
            modifier = Modifier
                .padding(15.dp, 0.dp, 0.dp, 0.dp)
                .size(30.dp)
                .padding(3.dp)
                .align(Alignment.CenterStart)
                .clickable { navBack() })

        // The Row's own scope is passed to more, so the caller's content lays out as Row children.
        if (more != null) Row(modifier = Modifier.align(Alignment.CenterEnd)) { more.invoke(this) }
    }
}

@Preview
@Composable
private fun TitleBarPreview() {
    ElmevikTheme {
        // The trailing lambda binds to the last parameter, more, not navBack, so this preview
        // shows no back arrow.
        TitleBar("主页") { }
    }
}
