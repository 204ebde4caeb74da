package com.elmevik.smarthome;

/**
 * Hilt 生成的 App 注入接口，由 SingletonC 实现
 * 用于向 App 注入依赖（成员注入）
 */
public interface App_GeneratedInjector {
  /** 为 App 注入成员（logger、uniBridgeService 等） */
  void injectApp(App app);
}
