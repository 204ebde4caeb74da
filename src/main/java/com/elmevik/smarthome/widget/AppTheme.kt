package com.elmevik.smarthome.widget

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/** Preview in the light and the dark theme. */
@Preview(name = "light", showBackground = true)
@Preview(name = "dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class AppTheme
