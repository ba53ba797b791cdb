package com.miterix.selfopencard;

import com.miterix.feature.init.InitActivity_GeneratedInjector;
import com.miterix.feature.webview.WebViewActivity_GeneratedInjector;
import com.miterix.selfopencard.features.bill.BillFinishFragment_GeneratedInjector;
import com.miterix.selfopencard.features.charge.ChargeCustomNumFragment_GeneratedInjector;
import com.miterix.selfopencard.features.charge.ChargePageFragment_GeneratedInjector;
import com.miterix.selfopencard.features.charge.ChargeSelectFragment_GeneratedInjector;
import com.miterix.selfopencard.features.config.ConfigActivity_GeneratedInjector;
import com.miterix.selfopencard.features.detectidcard.DetectIDCardFragment_GeneratedInjector;
import com.miterix.selfopencard.features.main.MainActivity_GeneratedInjector;
import com.miterix.selfopencard.features.member.BindPhoneFragment_GeneratedInjector;
import com.miterix.selfopencard.features.newmember.InputPasswordPhoneFragment_GeneratedInjector;
import com.miterix.selfopencard.features.ocr_opencard.OcrOpenCardFragment_GeneratedInjector;
import com.miterix.selfopencard.features.open_card_manual.NoCardChargePageFragment_GeneratedInjector;
import com.miterix.selfopencard.features.open_card_manual.NoCardOpenFragment_GeneratedInjector;
import com.miterix.selfopencard.features.open_card_with_face.OpenCardWithFaceChargePageFragment_GeneratedInjector;
import com.miterix.selfopencard.features.open_card_with_face.OpenCardWithFaceFragment_GeneratedInjector;
import com.miterix.selfopencard.features.open_card_with_time.OpenCardWithTimeFragment_GeneratedInjector;
import com.miterix.selfopencard.features.passport_open.PassportOpenCardFragment_GeneratedInjector;
import com.miterix.selfopencard.features.qrcodeopen.QRCodeOpenFragment_GeneratedInjector;
import com.miterix.selfopencard.features.splash.SplashActivity_GeneratedInjector;
import com.miterix.selfopencard.features.transfer_consumption.TransferConsumptionSelectAreaFragment_GeneratedInjector;
import com.miterix.selfopencard.features.updatemember.UpdateMemberFragment_GeneratedInjector;
import com.miterix.selfopencard.features.writeoffcard.NewWriteOffCardFragment_GeneratedInjector;
import com.miterix.ui_base.components.LoadingDialog_GeneratedInjector;
import com.miterix.ui_base.di.RepositoryEntryPoint;
import com.miterix.ui_base.di.ServiceEntryPoint;
import com.miterix.ui_base.di.SessionEntryPoint;
import com.miterix.vendor.SDKEntryPoint;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component tree of the app. Each nested class is one Hilt scope, from the application
 * (SingletonC) down to views; DaggerApp_HiltComponents_SingletonC holds their implementations.
 * A class listed in an implements clause here is what lets Hilt's runtime (EntryPoints, the
 * component managers, the ViewModel factories) cast a component to the interface it asks for.
 */
public final class App_HiltComponents {
  private App_HiltComponents() {
  }

  /**
   * Application scope. Besides the app injector it serves the project's entry points
   * (repositories, services, sessions, SDKUtils) and Hilt's own retained/service builders.
   */
  public abstract static class SingletonC implements App_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      RepositoryEntryPoint,
      ServiceEntryPoint,
      SessionEntryPoint,
      SDKEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Lives as long as the activity across configuration changes; owns the ViewModel wiring.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One per activity instance: the five activity injectors and the ViewModel factory entry points.
   */
  public abstract static class ActivityC implements InitActivity_GeneratedInjector,
      ConfigActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      WebViewActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * One per fragment instance: the fragment injectors (and LoadingDialog's) and the fragment
   * ViewModel factory entry point.
   */
  public abstract static class FragmentC implements BillFinishFragment_GeneratedInjector,
      BindPhoneFragment_GeneratedInjector,
      ChargeCustomNumFragment_GeneratedInjector,
      ChargePageFragment_GeneratedInjector,
      ChargeSelectFragment_GeneratedInjector,
      DetectIDCardFragment_GeneratedInjector,
      InputPasswordPhoneFragment_GeneratedInjector,
      LoadingDialog_GeneratedInjector,
      NewWriteOffCardFragment_GeneratedInjector,
      NoCardChargePageFragment_GeneratedInjector,
      NoCardOpenFragment_GeneratedInjector,
      OcrOpenCardFragment_GeneratedInjector,
      OpenCardWithFaceChargePageFragment_GeneratedInjector,
      OpenCardWithFaceFragment_GeneratedInjector,
      OpenCardWithTimeFragment_GeneratedInjector,
      PassportOpenCardFragment_GeneratedInjector,
      QRCodeOpenFragment_GeneratedInjector,
      TransferConsumptionSelectAreaFragment_GeneratedInjector,
      UpdateMemberFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * One per ViewModel: hands the ViewModel providers to HiltViewModelFactory.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    interface Builder extends ViewComponentBuilder {
    }
  }

  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
