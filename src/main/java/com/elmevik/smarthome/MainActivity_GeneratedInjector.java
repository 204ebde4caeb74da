package com.elmevik.smarthome;

/**
 * Hilt 生成的 MainActivity 注入接口，由 ActivityC 实现
 * 用于向 MainActivity 注入依赖（成员注入）
 */
public interface MainActivity_GeneratedInjector {
  /** 为 MainActivity 注入成员（logger、userRepository 等） */
  void injectMainActivity(MainActivity mainActivity);
}
