/*
 * Declares the app's Dagger component tree for Hilt: a singleton root holding app-wide modules,
 * with child components for the activity-retained, activity, view model, fragment, view and
 * service lifetimes. Each *CBuilderModule installs one child and binds its builder to the matching
 * hilt-android builder interface, which the parents' entry points then hand out. View models are
 * wired in two halves: KeyModules in ActivityRetainedC name which ones exist, and BindsModules in
 * ViewModelC provide them by name. Both are turned into class-keyed maps for hilt-android's
 * factories.
 */
package com.elmevik.smarthome;

import com.elmevik.activator.GatewayActivatorBinder;
import com.elmevik.app.core.provider.GsonProvider;
import com.elmevik.app.core.provider.LoggerProvider;
import com.elmevik.iot.IotServiceProvider;
import com.elmevik.iot.repository.DeviceRepositoryBinder;
import com.elmevik.iot.repository.OtaRepositoryBinder;
import com.elmevik.iot.repository.UserRepositoryBinder;
import com.elmevik.push.GTReceiveService_GeneratedInjector;
import com.elmevik.smarthome.page.SplashViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.ApActivatorViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.ApGuideViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.DeviceInfoViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.EZActivatorViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.EZGuideViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.GatewayViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.GwActivatorViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.SubActivatorViewModel_HiltModules;
import com.elmevik.smarthome.page.activator.WifiSelectionViewModel_HiltModules;
import com.elmevik.smarthome.page.ota.OtaViewModel_HiltModules;
import com.elmevik.smarthome.page.product.ProductGuideViewModel_HiltModules;
import com.elmevik.smarthome.page.product.ProductViewModel_HiltModules;
import com.elmevik.smarthome.page.qrcode.QrDecodeViewModel_HiltModules;
import com.elmevik.smarthome.page.user.ForgetPasswordViewModel_HiltModules;
import com.elmevik.smarthome.page.user.LoginViewModel_HiltModules;
import com.elmevik.smarthome.wxapi.WXEntryActivity_GeneratedInjector;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Only a namespace for the nested types; the private constructor stops it from being instantiated.
 */
public final class App_HiltComponents {
  private App_HiltComponents() {
  }

  @Singleton
  @Component(
      modules = {
          ApplicationContextModule.class,
          GsonProvider.class,
          LoggerProvider.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          UserRepositoryBinder.class,
          OtaRepositoryBinder.class,
          DeviceRepositoryBinder.class,
          GatewayActivatorBinder.class,
          IotServiceProvider.class,
          IotContextInjector.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  public abstract static class SingletonC implements App_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Makes ServiceC a child of SingletonC, which installs this module, and exposes its builder as
   * ServiceComponentBuilder, the type ServiceComponentManager requests through the entry point
   * SingletonC implements.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Follows the same pattern for ActivityRetainedC, so callers get an
   * ActivityRetainedComponentBuilder without needing the concrete subcomponent type.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC sits under an activity-retained component
   * and inherits its bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC. ActivityC reaches this builder through its abstract
   * viewModelComponentBuilder(), because a child component can request bindings made in its
   * parent.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC sees activity bindings but none from fragments.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, placing FragmentC one level below the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so ViewWithFragmentC sees fragment bindings as well as those of the
   * activity above.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @ActivityScoped
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      WXEntryActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /** The view model keys the KeyModules contribute (class names). */
    @HiltViewModelMap.KeySet
    abstract Set<String> hiltViewModelKeys();

    // Resolved from the ViewModelCBuilderModule binding in the parent ActivityRetainedC.
    // Subcomponent builders are unscoped, so each call returns a new builder.
    abstract ViewModelComponentBuilder viewModelComponentBuilder();

    /** hilt-android asks for the keys by class: the names are looked up as LazyClassKey maps are. */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // LazyClassKeyMap.of takes a Map, so the set becomes a name-to-true map whose values only
      // mark presence. A set {"a.B", "a.C"} gives {"a.B"=true, "a.C"=true}. A set cannot hold
      // duplicates, and an empty set gives an empty map.
      Map<String, Boolean> keys = new HashMap<>();
      for (String key : hiltViewModelKeys()) {
        keys.put(key, true);
      }
      return LazyClassKeyMap.of(keys);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Nothing is cached between calls: each call rebuilds the key map and takes a fresh builder,
      // and the factory keeps both for creating view models through ViewModelC.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(),
          viewModelComponentBuilder());
    }

    // The body is empty because every builder method, including the one taking the activity, comes
    // from ActivityComponentBuilder, under which ActivityCBuilderModule binds it.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment-level component: it carries no *_GeneratedInjector interface, so it fills no
   * fragment's fields. It does install the view-with-fragment builder and offers the fragment
   * entry point for default view model factories.
   */
  @FragmentScoped
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @ViewScoped
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Middle layer between SingletonC and ActivityC, outliving configuration changes in Hilt's
   * model. The KeyModules here feed ActivityC.hiltViewModelKeys(). A view model needs its
   * KeyModule here and its BindsModule in ViewModelC, and the 16 listed in each are the same view
   * models in the same order.
   */
  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          ForgetPasswordViewModel_HiltModules.KeyModule.class,
          ProductViewModel_HiltModules.KeyModule.class,
          ProductGuideViewModel_HiltModules.KeyModule.class,
          QrDecodeViewModel_HiltModules.KeyModule.class,
          GatewayViewModel_HiltModules.KeyModule.class,
          SubActivatorViewModel_HiltModules.KeyModule.class,
          ApActivatorViewModel_HiltModules.KeyModule.class,
          ApGuideViewModel_HiltModules.KeyModule.class,
          DeviceInfoViewModel_HiltModules.KeyModule.class,
          EZActivatorViewModel_HiltModules.KeyModule.class,
          EZGuideViewModel_HiltModules.KeyModule.class,
          GwActivatorViewModel_HiltModules.KeyModule.class,
          WifiSelectionViewModel_HiltModules.KeyModule.class,
          OtaViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @ViewModelScoped
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          ForgetPasswordViewModel_HiltModules.BindsModule.class,
          ProductViewModel_HiltModules.BindsModule.class,
          ProductGuideViewModel_HiltModules.BindsModule.class,
          QrDecodeViewModel_HiltModules.BindsModule.class,
          GatewayViewModel_HiltModules.BindsModule.class,
          SubActivatorViewModel_HiltModules.BindsModule.class,
          ApActivatorViewModel_HiltModules.BindsModule.class,
          ApGuideViewModel_HiltModules.BindsModule.class,
          DeviceInfoViewModel_HiltModules.BindsModule.class,
          EZActivatorViewModel_HiltModules.BindsModule.class,
          EZGuideViewModel_HiltModules.BindsModule.class,
          GwActivatorViewModel_HiltModules.BindsModule.class,
          WifiSelectionViewModel_HiltModules.BindsModule.class,
          OtaViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /** The view models the BindsModules contribute, by class name. */
    @HiltViewModelMap
    abstract Map<String, Provider<ViewModel>> hiltViewModelsByName();

    /** hilt-android asks for the map by class: the names are looked up as LazyClassKey maps are. */
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // The name-keyed map already has the shape LazyClassKeyMap.of expects, so unlike
      // getViewModelKeys no conversion loop is needed.
      return LazyClassKeyMap.of(hiltViewModelsByName());
    }

    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @ServiceScoped
  @Subcomponent
  public abstract static class ServiceC implements GTReceiveService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
