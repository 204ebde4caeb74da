package com.elmevik.smarthome;

/**
 * Hilt 组件树依赖记录类
 */
public final class App_ComponentTreeDeps {
}
