/*
 * Holds the app's user-facing Chinese text as fixed string constants, grouped by feature: general
 * dialogs, permission prompts, login, Wi-Fi setup, adding devices and gateways, and online status.
 * Callers read each value straight off the singleton, and nothing here looks up a locale, so the
 * same Chinese text shows whatever the device language is. Each value is a const val, so the
 * compiler copies it into the code that uses it, and a change takes effect only where that code is
 * recompiled.
 */
package com.elmevik.smarthome.res

/**
 * A singleton with only constants and no state, so it needs no setup and no order of access.
 */
object StringRes {
    const val HINT: String = "提示"
    const val OK: String = "确定"
    const val CANCEL: String = "取消"
    const val DISAGREE: String = "不同意"
    const val AGREE: String = "同意"
    const val NETWORK_ERROR: String = "无网络"
    const val SETTING: String = "设置"
    const val UNSUPPORTED: String = "暂不支持"

    const val LAW_TITLE: String = "服务协议及隐私保护"
    const val SEARCH_KEY: String = "关键词"
    const val COMPLETE: String = "完成"
    const val SAVE_AND_BACK: String = "保存并返回首页"

    /**
     * The upgrade group holds a title, an in-progress label and a "don't remind again" choice for
     * ignoring an upgrade.
     */
    const val OTA: String = "版本升级"
    const val OTA_UPGRADING: String = "升级中..."
    const val OTA_IGNORE: String = "不再提醒"

    const val PRODUCT_GUIDE: String = "设备操作引导"
    const val FAQ_TITLE: String = "常见问题"

    /**
     * A heading and a follow-up line; the second tells the user to tap the screen to reload.
     */
    const val NETWORK_ERROR_HINT: String = "哎呀，网络加载失败了"
    const val NETWORK_ERROR_RETRY: String = "请检查网络设置或轻触屏幕重新加载。"

    /******** 权限部分 ********/
    const val PERMISSION_GRANT: String = "授权"
    const val PERMISSION_DENY: String = "禁止"
    /**
     * Each permission has three strings: a title, a reason shown before asking, and a message
     * after denial that points the user to system settings.
     */
    const val PERMISSION_CAMERA_TITLE: String = "相机权限使用说明"
    const val PERMISSION_CAMERA_RATIONALE: String = "用于扫码、自定义图片、设备安装等功能"
    const val PERMISSION_CAMERA_DENIED: String = "你已禁止授予晨光家居相机权限，可能会造成功能不可用，如需使用请到设置里授予权限"
    const val PERMISSION_LOCATION_TITLE: String = "访问地理权限使用说明"
    const val PERMISSION_LOCATION_RATIONALE: String = "用于判断地区、设备添加、获取Wi-Fi列表、场景自动化等功能"
    const val PERMISSION_LOCATION_DENIED: String = "你已禁止授予晨光家居地理权限，可能会造成功能不可用，如需使用请到设置里授予权限"

    /******** 登录部分 ********/
    const val FAILURE: String = "失败"
    const val LOGIN: String = "登录"
    const val LOGIN_REGISTER: String = "注册"
    const val LOGIN_SMS: String = "验证码登录"
    const val LOGIN_PASSWORD: String = "密码登录"
    const val LOGIN_WITH_THIRD: String = "社交账号登录"
    const val LOGIN_PHONE_INVALID: String = "手机号码格式不正确，请检查"
    const val LOGIN_PASSWORD_INVALID: String = "密码不符合规则，请重新输入"
    const val LOGIN_PASSWORD_DIFF: String = "两次输入的密码不一致"
    const val LOGIN_SMS_ERROR_HINT: String = "验证码错误，请重新输入"
    const val LOGIN_ACCOUNT_HINT: String = "首次登录会自动创建晨光账号"
    const val LOGIN_ACCOUNT_HINT2: String = ""
    const val LOGIN_PASSWORD_RESET: String = "重置密码"
    const val LOGIN_PASSWORD_RESET_SUCCESS: String = "密码重置成功"
    const val LOGIN_FORGET_PASSWORD: String = "忘记密码"
    const val LOGIN_SMS_GET: String = "获取验证码"
    const val LOGIN_SMS_RETRY_HINT: String = "重新获取验证码"
    /**
     * The text ends with "sent to" and is not a full sentence, so more text must follow it when
     * shown.
     */
    const val LOGIN_SMS_SEND_HINT: String = "已发送短信验证码至"
    const val LOGIN_PASSWORD_HINT: String = "请输入密码"
    /**
     * Despite its name, this is readable rule text (6–20 characters, letters and digits), not a
     * pattern the code can match against.
     */
    const val LOGIN_PASSWORD_REGEX: String = "密码长度6-20个字符，包含字母（区分大小写）和数字"
    const val LOGIN_PASSWORD_RESET_HINT: String = "请重设您的账号密码"
    /**
     * Same text as LOGIN_PASSWORD_HINT, but a separate constant, so editing one leaves the other
     * unchanged.
     */
    const val LOGIN_PASSWORD_RESET_HINT1: String = "请输入密码"
    const val LOGIN_PASSWORD_RESET_HINT2: String = "请再次输入密码"
    const val LOGIN_SMS_HINT: String = "请输入短信验证码"
    const val LOGIN_PHONE_HINT: String = "请输入手机号"

    /*********** wifi配网部分 ***********/
    const val WIFI_RESET: String = "网络绑定"
    const val WIFI_FAQ: String = "常见路由器的设置方法"
    /**
     * FAQ_WIFI_0 to FAQ_WIFI_5 read as one ordered guide, and the step numbers are part of the
     * text, so reordering the steps means editing the strings.
     */
    const val FAQ_WIFI_0: String = "如果您的路由器同时支持2.4Ghz和5Ghz两个的Wi-Fi，但是在手机的Wi-Fi搜索页面中却只能搜到一个Wi-Fi名称，请参考以下操作步骤："
    const val FAQ_WIFI_1: String = "1、进入路由器的“无线设置(Wireless)”页面(进入方法通常在路由器背面的标签上)，"
    const val FAQ_WIFI_2: String = "2、找到2.4Ghz的设置页面，将Wi-Fi名称(SSID) 更改为“xxx-2.4G”，保存设置，"
    const val FAQ_WIFI_3: String = "3、找到5Ghz的设置页面，将Wi-Fi名称 (SSID)更改为“xxx-5G”，保存设置。"
    const val FAQ_WIFI_4: String = "4、更名完成后，即可在手机的Wi-Fi搜索页面中分别找到“xxx-2.4G”和“xxx-5G”两个Wi-Fi名称I"
    const val FAQ_WIFI_5: String = "注：由于Wi-Fi名称已变更，所有连接该无线路由器的设备都需要重新连网，如果未对密码发生变更则依然为原密码。"
    const val WIFI_SETTING: String = "切换Wi-Fi"
    const val WIFI_SSID: String = "WiFi名称"
    const val WIFI_KEY: String = "输入WiFi密码"
    const val RESEARCH: String = "重新扫描"
    const val WIFI_5G_HINT: String = "如果你的Wi-Fi是5GHz的，请先设置为2.4GHz"
    const val WIFI_INPUT_HINT: String = "请选择2.4GHz Wi-Fi网络并输入密码"

    const val EZ_CONNECT: String = "确认连接"
    /**
     * Same text as AP_GUIDE, kept as its own constant for the EZ flow.
     */
    const val EZ_GUIDE: String = "将手机Wi-Fi连接到设备热点"
    const val EZ_GUIDE_1: String = "请在即将出现的弹窗中允许手机连接设备热点"

    const val AP_CONNECT: String = "去连接"
    const val AP_RECONNECT: String = "重新连接"
    const val AP_GUIDE: String = "将手机Wi-Fi连接到设备热点"
    /**
     * The "1." and "2." prefixes are part of the strings, not added by layout.
     */
    const val AP_GUIDE_1: String = "1.请将手机连接到下图所示热点"
    const val AP_GUIDE_2: String = "2.返回本应用，继续添加设备"
    const val AP_ERROR: String = "热点有误，请确认后重试"
    const val RETRY: String = "按步骤重试"

    /*********** 添加设备部分 ***********/
    const val DEVICE_ADD: String = "添加设备"
    const val DEVICE_SCAN: String = "搜索设备"
    const val DEVICE_SEARCHING: String = "正在扫描设备，请稍候..."
    const val DEVICE_SEARCH_ERROR: String = "未扫描到附近设备，请确认设备已重置成功后，重新尝试扫描"
    const val DEVICE_NAME: String = "设备名称"
    const val DEVICE_NAME_HINT: String = "请输入设备名称"
    const val BIND_PHONE: String = "请绑定晨光家居账号"
    /**
     * The text says the input is not allowed in general, not that it is empty.
     */
    const val DEVICE_NAME_EMPTY_HINT: String = "输入内容不合规"
    const val DEVICE_ACTIVATING_HINT1: String = "开始连接设备..."
    const val DEVICE_ACTIVATING_HINT2: String = "确保设备电源已接通"
    const val DEVICE_ACTIVATE_SUCCESS: String = "设备连接成功"
    const val DEVICE_ACTIVATE_FAILURE: String = "设备添加失败！"
    const val NEXT: String = "下一步"

    /*********** 添加网关部分 ***********/
    const val GATEWAY_BIND: String = "绑定网关"
    const val GATEWAY_DISCOVERY_CONFIRM: String = "确认"
    const val GATEWAY_DISCOVERY_COMMIT: String = "确认添加"
    const val GATEWAY_SETNET_SUCCESS: String = "网络配置成功"

    /******** 在线离线 ******/
    const val ONLINE: String = "在线"
    const val OFFLINE: String = "离线"

}
