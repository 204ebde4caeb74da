/*
 * Drives a product-picking screen for adding a device: it loads a category tree, tracks the chosen
 * category and product, and routes to a pairing screen based on the product's first add process.
 * If the product needs the camera and permission is missing, the route is stored as a pending
 * callback, a rationale flag is raised, and a request is posted on the default EventBus. The
 * result returns through onPermissionResult, which runs the callback once the camera is granted.
 * The rationale flag passes through a 200 ms debounced flow before reaching Compose state.
 */
package com.elmevik.smarthome.page.product

import dagger.hilt.android.lifecycle.HiltViewModel
import android.Manifest
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.elmevik.activator.entity.ActivateContext
import com.elmevik.app.core.app.appHolder
import com.elmevik.app.core.app.toastShow
import com.elmevik.app.core.provider.LoggerProvider
import com.elmevik.app.core.util.isGranted
import com.elmevik.entity.event.PermissionRequestEvent
import com.elmevik.entity.event.PermissionResultEvent
import com.elmevik.entity.constant.SetNetworkMode
import com.elmevik.entity.vo.CategoryVO
import com.elmevik.entity.vo.PrimaryCategoryVO
import com.elmevik.entity.vo.SecondCategoryVO
import com.elmevik.iot.repository.DeviceRepository
import com.elmevik.smarthome.router.navGatewaySelect
import com.elmevik.smarthome.router.navProductGuide
import com.elmevik.smarthome.router.navQrDecoder
import com.elmevik.smarthome.router.navScan
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@HiltViewModel
class ProductViewModel @Inject constructor(
    private val activateContext: ActivateContext,
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    /**
     * Starts true so the screen shows progress before the coroutine in getCategoryList runs.
     */
    val loading = mutableStateOf(true)

    /**
     * Filled by getCategoryList; it stays empty when the request fails or returns no data.
     */
    val categoryList = mutableStateListOf<CategoryVO>()
    val categorySelected = mutableStateOf<PrimaryCategoryVO?>(null)
    val productSelected = mutableStateOf<SecondCategoryVO?>(null)

    val showPermissionRationale = mutableStateOf(false)
    val showPermissionDenied = mutableStateOf(false)

    /**
     * Set by selectProduct and invoked by onPermissionResult only when the camera is granted; the
     * lambda captures the NavController passed to selectProduct.
     */
    private var _onCameraGranted: (() -> Unit)? = null
    /**
     * Debounced by 200 ms in init, so a true quickly followed by false, such as a fast permission
     * result, never shows the rationale.
     */
    private val _showPermissionRationaleFlow = MutableStateFlow(false)

    init {
        // Pairs with the unregister in onCleared; without it, onPermissionResult would never
        // receive events.
        EventBus.getDefault().register(this)
        getCategoryList()
        viewModelScope.launch {
            _showPermissionRationaleFlow.debounce(200).collect {
                showPermissionRationale.value = it
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    private fun getCategoryList() {
        viewModelScope.launch {
            loading.value = true
            // A failed response becomes null, so its data is skipped, but loading is still reset
            // afterwards.
            val resp = deviceRepository.getCategoryTree().takeIf { it.isSuccess }
            resp?.data?.let {
                categoryList.addAll(it)
            }
            loading.value = false
        }
    }

    /**
     * 选择分类
     */
    fun selectCategory(vo: PrimaryCategoryVO) {
        viewModelScope.launch {
            categorySelected.value = vo
        }
    }

    /**
     * 选择产品大类
     * 后续逻辑：
     *  1. 判断该产品类别是否需要摄像头权限
     *  2. 获取产品的配网方式，并进行跳转引导
     */
    fun selectProduct(
        productVO: SecondCategoryVO,
        navController: NavController
    ) {
        viewModelScope.launch {
            // 1. 判断该产品类别是否支持
            if (!productVO.isSupported()) {
                toastShow("暂不支持")
                return@launch
            }

            // Records the chosen product on the injected ActivateContext before any routing
            // decision.
            activateContext.addProcess = productVO.addProcess.map { it.key }
            activateContext.categoryCode = productVO.categoryCode
            activateContext.productId = productVO.productId
            activateContext.productName = productVO.name
            productSelected.value = productVO

            // Only the first add process decides the route; an empty list makes first() throw.
            val addProcess = productVO.addProcess.first().key

            // 2. 如果该产品类别需要摄像头权限，则先申请摄像头权限
            if (productVO.needCamera() && !appHolder.isGranted(Manifest.permission.CAMERA)) {
                // 2.1 先预设摄像头权限回调（成功后自动跳转）
                _onCameraGranted = when (addProcess) {
                    // On the permission path, QRCODE_EZ opens the QR decoder and every other mode,
                    // ZIGBEE included, opens the scanner.
                    SetNetworkMode.QRCODE_EZ.value -> {
                        {
                            navController.navQrDecoder()
                        }
                    }
                    else -> {
                        {
                            navController.navScan()
                        }
                    }
                }

                // 3. 展示请求摄像头权限弹窗
                _showPermissionRationaleFlow.value = true
                EventBus.getDefault().post(
                    PermissionRequestEvent(
                        permission = Manifest.permission.CAMERA
                    )
                )
                return@launch
            }

            // 3. 无需申请摄像头权限，进行跳转引导
            when (addProcess) {
                // For example, a QRCODE process goes to navScan, and any unmatched value falls
                // back to navProductGuide.
                SetNetworkMode.QRCODE_EZ.value -> navController.navQrDecoder()
                SetNetworkMode.QRCODE.value -> navController.navScan()
                SetNetworkMode.ZIGBEE.value -> navController.navGatewaySelect()
                // todo add other add process
                else -> navController.navProductGuide()
            }
        }
    }

    /**
     * 摄像头权限请求结果
     */
    @Subscribe
    fun onPermissionResult(event: PermissionResultEvent) {
        LoggerProvider.provideLogger().warn("onPermissionResult")
        // Cleared on every result. Denial is judged from the real permission state, not the event:
        // a denial with spendTime under 200 shows the denied dialog, while slower ones leave it
        // unchanged.
        _showPermissionRationaleFlow.value = false

        // 权限请求结果
        if (!appHolder.isGranted(Manifest.permission.CAMERA)) {
            // 权限未通过
            if (event.spendTime < 200) {
                // 短时间内拒绝，判定为用户拒绝
                showPermissionDenied.value = true
            }
            // todo 长时间内拒绝，请求结果不准确，需要判定权限结果

        } else {
            showPermissionDenied.value = false
            // 权限通过
            _onCameraGranted?.invoke()
        }
    }
}
