/*
 * Splash-screen view model that reads and saves the user's agreement flag through the repository
 * and decides where the app goes after the splash screen. When login runs, a pending route held in
 * RouterContext wins over the token check. Otherwise, a token found locally sends the user home,
 * and its absence sends them to login. Disagreeing saves false and then ends the app's own
 * process.
 */
package com.elmevik.smarthome.page

import android.os.Process
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.entity.context.RouterContext
import com.elmevik.iot.repository.UserRepository
import com.elmevik.smarthome.router.navHome
import com.elmevik.smarthome.router.navLogin
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val routerContext: RouterContext,
) :
    ViewModel() {
    fun isAgreed(): Flow<Boolean> {
        return userRepository.isAgreed()
    }

    fun agree() {
        viewModelScope.launch {
            userRepository.setAgree(true)
        }
    }

    fun disagree() {
        viewModelScope.launch {
            // The process is killed only after setAgree returns in this coroutine, so the false
            // flag is written first.
            userRepository.setAgree(false)
            //退出app
            Process.killProcess(Process.myPid())
        }
    }

    fun login(navController: NavController) {
        viewModelScope.launch {
            //尝试从本地获取登录信息
            val tempTokenRO = userRepository.getTokenFromLocal()
            val pageRoute = routerContext.route
            // A non-empty pending route is used once: the app navigates to it, clears it and
            // returns, which skips the token result.
            if (!pageRoute.isNullOrEmpty()) {
                navController.navigate(routerContext.route!!)
                routerContext.clear()
                return@launch
            }

            if (tempTokenRO.isSuccess) {
                navController.navHome()
            } else {
                navController.navLogin()
            }
        }
    }
}
