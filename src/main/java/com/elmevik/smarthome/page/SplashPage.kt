/*
 * Shows a centered splash image and a law dialog, then logs in once the user has agreed. A
 * remembered flag drives the dialog from the view model's agreement flow, and the first true value
 * lets login run with the nav controller.
 */
package com.elmevik.smarthome.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.elmevik.smarthome.R
import com.elmevik.smarthome.router.navWeb
import com.elmevik.smarthome.widget.LawDialog
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

@Composable
fun SplashPage(
    navController: NavController
) {
    val model: SplashViewModel = hiltViewModel()
    val showLaw = remember {
        mutableStateOf<Boolean>(false)
    }
    // Keep the law dialog shown until the user has agreed, then log in.
    LaunchedEffect(model) {
        // onEach sets the flag for every value, even those filtered out, and first() suspends
        // until a true value arrives, then stops collecting.
        model.isAgreed().onEach {
            showLaw.value = !it
        }.filter {
            it
        }.first()

        // Reached only after agreement; leaving the composition first cancels the effect and skips
        // login.
        model.login(navController)
    }

    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart

    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_splash),
            contentDescription = "ENJOY YOUR LIFE",
            modifier = Modifier
                .align(Alignment.Center)
                .size(81.dp)
        )
    }

    // The last callback opens the link it is given through navWeb.
    LawDialog(showLaw, { model.agree() }, { model.disagree() }, {
        navController.navWeb(it)
    })
}
