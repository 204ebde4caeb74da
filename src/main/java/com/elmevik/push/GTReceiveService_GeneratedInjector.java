package com.elmevik.push;

// 自动生成的注入接口，用于向 GTReceiveService 注入依赖
// 由 Hilt 框架自动实现，实际注入内容见 GTReceiveService_MembersInjector
public interface GTReceiveService_GeneratedInjector {
  /**
   * ServiceC in App_HiltComponents implements this, so the service receives its Logger from the
   * service-scoped component.
   */
  void injectGTReceiveService(
      GTReceiveService gTReceiveService);
}
