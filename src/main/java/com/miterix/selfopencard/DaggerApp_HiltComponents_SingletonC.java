/*
 * Builds and hands out the application's object graph with Dagger Hilt. One application-wide
 * component, SingletonCImpl, owns memoized providers for services, repositories and session
 * stores. A chain of child components (retained activity, activity, fragment, view, view model,
 * service) passes those shared objects down, and each child is built from references to every
 * ancestor so it reaches a singleton through singletonCImpl rather than keeping its own copy.
 * Creation is lazy: the constructors only assign providers, and each get() on a SwitchingProvider
 * maps its integer id to one constructor or module call. View models are created fresh on every
 * get, while their service arguments are the shared singletons.
 */
package com.miterix.selfopencard;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.miterix.data.alipay.AlipayRepositoryImpl;
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.data.audit.realname.nocert.NoCertSessionManager;
import com.miterix.data.cwdr.CwdrRepositoryImpl;
import com.miterix.domain.alipay.AlipayRepository;
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore;
import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository;
import com.miterix.domain.billing.repository.BillingRepository;
import com.miterix.domain.cwdr.CwdrRepository;
import com.miterix.domain.cwdr.PushHandler;
import com.miterix.feature.bill.BillViewModel;
import com.miterix.feature.bill.BillViewModel_HiltModules;
import com.miterix.feature.bill.BillViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.bill.BillViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.charge.ChargeViewModel;
import com.miterix.feature.charge.ChargeViewModel_HiltModules;
import com.miterix.feature.charge.ChargeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.charge.ChargeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.config.ConfigViewModel;
import com.miterix.feature.config.ConfigViewModel_HiltModules;
import com.miterix.feature.config.ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.config.ConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.detect.idcard.DetectIdCardViewModel;
import com.miterix.feature.detect.idcard.DetectIdCardViewModel_HiltModules;
import com.miterix.feature.detect.idcard.DetectIdCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.detect.idcard.DetectIdCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.huoyan.ThirdAuditViewModel;
import com.miterix.feature.huoyan.ThirdAuditViewModel_HiltModules;
import com.miterix.feature.huoyan.ThirdAuditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.huoyan.ThirdAuditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.init.InitActivity;
import com.miterix.feature.init.InitActivity_MembersInjector;
import com.miterix.feature.main.MainViewModel;
import com.miterix.feature.member.MemberViewModel;
import com.miterix.feature.newmember.NewMemberViewModel;
import com.miterix.feature.newmember.NewMemberViewModel_HiltModules;
import com.miterix.feature.newmember.NewMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.newmember.NewMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.nocert.NoCertViewModel;
import com.miterix.feature.nocert.NoCertViewModel_HiltModules;
import com.miterix.feature.nocert.NoCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.nocert.NoCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.ocrcert.OcrCertViewModel;
import com.miterix.feature.ocrcert.OcrCertViewModel_HiltModules;
import com.miterix.feature.ocrcert.OcrCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.ocrcert.OcrCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.qrcert.QrCertViewModel;
import com.miterix.feature.qrcert.QrCertViewModel_HiltModules;
import com.miterix.feature.qrcert.QrCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.qrcert.QrCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.realname.session.RealNameSessionStore;
import com.miterix.feature.server.FaceDetectService;
import com.miterix.feature.server.LocalFaceHttpServer;
import com.miterix.feature.shopping.ShoppingViewModel;
import com.miterix.feature.shopping.ShoppingViewModel_HiltModules;
import com.miterix.feature.shopping.ShoppingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.shopping.ShoppingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.store.activity.StoreActivityViewModel;
import com.miterix.feature.store.activity.StoreActivityViewModel_HiltModules;
import com.miterix.feature.store.activity.StoreActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.store.activity.StoreActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel;
import com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel_HiltModules;
import com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.update.member.UpdateMemberViewModel;
import com.miterix.feature.update.member.UpdateMemberViewModel_HiltModules;
import com.miterix.feature.update.member.UpdateMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.update.member.UpdateMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.feature.webview.WebViewActivity;
import com.miterix.feature.writeoff.card.WriteOffCardViewModel;
import com.miterix.feature.writeoff.card.WriteOffCardViewModel_HiltModules;
import com.miterix.feature.writeoff.card.WriteOffCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.feature.writeoff.card.WriteOffCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.mvi.main.MainViewModel_HiltModules;
import com.miterix.mvi.main.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.mvi.main.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.mvi.member.MemberViewModel_HiltModules;
import com.miterix.mvi.member.MemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.mvi.member.MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel;
import com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel_HiltModules;
import com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel;
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel_HiltModules;
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.mvi.select_card_type.SelectCardTypeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.mvi.webview.WebViewViewModel;
import com.miterix.mvi.webview.WebViewViewModel_HiltModules;
import com.miterix.mvi.webview.WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.miterix.mvi.webview.WebViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.miterix.passport_reader.PassportReaderRepository;
import com.miterix.passport_reader.impl.PassportReaderRepositoryImpl;
import com.miterix.selfopencard.di.FaceDetectModule_ProvideFaceDetectServiceFactory;
import com.miterix.selfopencard.di.MqttModule_ProvideMqttPushHandleFactory;
import com.miterix.selfopencard.features.bill.BillFinishFragment;
import com.miterix.selfopencard.features.charge.ChargeCustomNumFragment;
import com.miterix.selfopencard.features.charge.ChargePageFragment;
import com.miterix.selfopencard.features.charge.ChargeSelectFragment;
import com.miterix.selfopencard.features.config.ConfigActivity;
import com.miterix.selfopencard.features.config.ConfigActivity_MembersInjector;
import com.miterix.selfopencard.features.detectidcard.DetectIDCardFragment;
import com.miterix.selfopencard.features.event.MqttEventHandleImpl;
import com.miterix.selfopencard.features.main.MainActivity;
import com.miterix.selfopencard.features.main.MainActivity_MembersInjector;
import com.miterix.selfopencard.features.member.BindPhoneFragment;
import com.miterix.selfopencard.features.newmember.InputPasswordPhoneFragment;
import com.miterix.selfopencard.features.ocr_opencard.OcrOpenCardFragment;
import com.miterix.selfopencard.features.open_card_manual.NoCardChargePageFragment;
import com.miterix.selfopencard.features.open_card_manual.NoCardOpenFragment;
import com.miterix.selfopencard.features.open_card_with_face.OpenCardWithFaceChargePageFragment;
import com.miterix.selfopencard.features.open_card_with_face.OpenCardWithFaceFragment;
import com.miterix.selfopencard.features.open_card_with_time.OpenCardWithTimeFragment;
import com.miterix.selfopencard.features.passport_open.PassportOpenCardFragment;
import com.miterix.selfopencard.features.qrcodeopen.QRCodeOpenFragment;
import com.miterix.selfopencard.features.server.FaceDetectController;
import com.miterix.selfopencard.features.splash.SplashActivity;
import com.miterix.selfopencard.features.splash.SplashActivity_MembersInjector;
import com.miterix.selfopencard.features.transfer_consumption.TransferConsumptionSelectAreaFragment;
import com.miterix.selfopencard.features.updatemember.UpdateMemberFragment;
import com.miterix.selfopencard.features.writeoffcard.NewWriteOffCardFragment;
import com.miterix.service.ConfigService;
import com.miterix.service.CwdrRecordService;
import com.miterix.service.DownloadService;
import com.miterix.service.OperationService;
import com.miterix.service.QueryService;
import com.miterix.service.impl.ConfigServiceImpl;
import com.miterix.service.impl.CwdrRecordServiceImpl;
import com.miterix.service.impl.DownloadServiceImpl;
import com.miterix.service.impl.OperationServiceImpl;
import com.miterix.service.impl.QueryServiceImpl;
import com.miterix.startup.TaskProvider;
import com.miterix.zenridex.SDKUtilsImpl;
import com.miterix.zenridex.SDKUtilsModule_ProvideSDKUtilsFactory;
import com.miterix.ui_base.components.LoadingDialog;
import com.miterix.ui_base.di.AlipayModule_ProvideAlipayRepositoryFactory;
import com.miterix.ui_base.di.CwdrModule_ProvideCwdrRepositoryFactory;
import com.miterix.ui_base.di.HardwareModule_ProvidePassportReaderRepositoryFactory;
import com.miterix.ui_base.di.NoCertModule_ProvideNoCertSessionManagerFactory;
import com.miterix.ui_base.di.NoCertModule_ProvideNoCertSessionStoreFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideAuditRealNameRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideAuditRealNameTransportRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideBillingRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory;
import com.miterix.ui_base.di.RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory;
import com.miterix.ui_base.di.RealNameSessionModule_ProvideRealNameSessionStoreFactory;
import com.miterix.ui_base.di.ServiceModule_ProviderConfigServiceFactory;
import com.miterix.ui_base.di.ServiceModule_ProviderCwdrRecordServiceFactory;
import com.miterix.ui_base.di.ServiceModule_ProviderDownloadServiceFactory;
import com.miterix.ui_base.di.ServiceModule_ProviderOperationServiceFactory;
import com.miterix.ui_base.di.ServiceModule_ProviderQueryServiceFactory;
import com.miterix.vendor.SDKUtils;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

/**
 * Holds only static entry points; the private constructor keeps it from being instantiated, so all
 * work happens in the nested component classes.
 */
public final class DaggerApp_HiltComponents_SingletonC {
  private DaggerApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns an empty Builder. Because applicationContextModule stores nothing, builder().build()
   * and create() produce equivalent components.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a brand-new SingletonCImpl with its own providers, so calling create() twice
   * yields two independent graphs, for example two separate RealNameSessionStore instances and two
   * QueryServiceImpl instances.
   */
  public static App_HiltComponents.SingletonC create() {
    return new Builder().build();
  }

  /**
   * Carries no state; build() ignores whatever was passed to the builder before it.
   */
  public static final class Builder {
    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // The module is discarded, yet a null argument still throws NullPointerException here, so
      // callers must pass a real instance even though it has no effect.
      Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public App_HiltComponents.SingletonC build() {
      // Constructing SingletonCImpl assigns all 28 provider fields but creates none of the bound
      // objects; the first get() on a provider triggers creation.
      return new SingletonCImpl();
    }
  }

  /**
   * Creates the retained component that sits between the singleton and activity components; a
   * SavedStateHandleHolder must be supplied before build().
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected at the setter with NullPointerException, so the failure points at the
      // caller that passed it rather than at build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Calling build() without first calling savedStateHandleHolder makes checkBuilderRequirement
      // throw IllegalStateException naming SavedStateHandleHolder.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds the per-activity component; it carries the singleton and retained parents so the
   * activity component can hand out view-model builders and read singleton services.
   */
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      // Fails with IllegalStateException when activity(...) was never called; the Activity itself
      // is not kept by ActivityCImpl beyond its constructor.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment component beneath an activity; all three ancestors are passed so the
   * fragment can reach the activity's view-model factory and the singletons.
   */
  private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      // A missing fragment stops the build here with IllegalStateException rather than producing a
      // component without a host.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a component for a view hosted inside a fragment, so it takes four ancestors, one more
   * than ViewCBuilder.
   */
  private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      // A view must have been supplied; otherwise IllegalStateException is thrown and no component
      // is created.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds a component for a view attached directly to an activity, so it has no fragment parent.
   */
  private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      // Same requirement as the fragment-hosted variant: build() without view(...) throws
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds one view-model component; it links to the retained component rather than to an
   * activity, so view models are not tied to a single activity instance.
   */
  private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Rejects a null handle immediately with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      // The two requirements are checked in this order, so if neither value was set the
      // IllegalStateException names SavedStateHandle, not ViewModelLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a component for an Android Service; it only needs the singleton parent because services
   * sit outside the activity hierarchy.
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      // A missing Service throws IllegalStateException; ServiceCImpl does not keep the Service
      // after construction.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Holds references to every ancestor and exposes no bindings of its own; viewParam is not
   * stored.
   */
  private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Per-fragment component: it passes view-model creation through to its activity and builds child
   * view components, while its inject methods set no fields.
   */
  private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self-reference lets the builder call below pass the current fragment component in the same
     * way ancestors are passed.
     */
    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the host activity, so a fragment sees the same 21 view-model keys as its
     * activity, and each call yields a new factory backed by a new ViewModelCBuilder on the shared
     * retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // A new builder per call, with this fragment as parent, so each view inside the fragment
      // gets its own ViewWithFragmentCImpl.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Each fragment inject method below has an empty body: the listed fragments receive no member
     * injection from this component, and any view models they use still come through
     * getHiltInternalFactoryFactory.
     */
    @Override
    public void injectBillFinishFragment(BillFinishFragment billFinishFragment) {
    }

    @Override
    public void injectBindPhoneFragment(BindPhoneFragment bindPhoneFragment) {
    }

    @Override
    public void injectChargeCustomNumFragment(ChargeCustomNumFragment chargeCustomNumFragment) {
    }

    @Override
    public void injectChargePageFragment(ChargePageFragment chargePageFragment) {
    }

    @Override
    public void injectChargeSelectFragment(ChargeSelectFragment chargeSelectFragment) {
    }

    @Override
    public void injectDetectIDCardFragment(DetectIDCardFragment detectIDCardFragment) {
    }

    @Override
    public void injectInputPasswordPhoneFragment(
        InputPasswordPhoneFragment inputPasswordPhoneFragment) {
    }

    /**
     * LoadingDialog is injected through the fragment component like the fragments around it, and
     * it likewise receives nothing.
     */
    @Override
    public void injectLoadingDialog(LoadingDialog loadingDialog) {
    }

    @Override
    public void injectNewWriteOffCardFragment(NewWriteOffCardFragment newWriteOffCardFragment) {
    }

    @Override
    public void injectNoCardChargePageFragment(NoCardChargePageFragment noCardChargePageFragment) {
    }

    @Override
    public void injectNoCardOpenFragment(NoCardOpenFragment noCardOpenFragment) {
    }

    @Override
    public void injectOcrOpenCardFragment(OcrOpenCardFragment ocrOpenCardFragment) {
    }

    @Override
    public void injectOpenCardWithFaceChargePageFragment(
        OpenCardWithFaceChargePageFragment openCardWithFaceChargePageFragment) {
    }

    @Override
    public void injectOpenCardWithFaceFragment(OpenCardWithFaceFragment openCardWithFaceFragment) {
    }

    @Override
    public void injectOpenCardWithTimeFragment(OpenCardWithTimeFragment openCardWithTimeFragment) {
    }

    @Override
    public void injectPassportOpenCardFragment(PassportOpenCardFragment passportOpenCardFragment) {
    }

    @Override
    public void injectQRCodeOpenFragment(QRCodeOpenFragment qrCodeOpenFragment) {
    }

    @Override
    public void injectTransferConsumptionSelectAreaFragment(
        TransferConsumptionSelectAreaFragment transferConsumptionSelectAreaFragment) {
    }

    @Override
    public void injectUpdateMemberFragment(UpdateMemberFragment updateMemberFragment) {
    }
  }

  /**
   * Per-view component for activity-hosted views; it keeps its ancestors and exposes nothing, and
   * viewParam is not stored.
   */
  private static final class ViewCImpl extends App_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-activity component: it injects SDKUtils and TaskProvider into four activity types, builds
   * fragment and view components, and supplies the view-model key set and factory.
   */
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference passed to fragment and view builders so they can reach this activity
     * component as their parent.
     */
    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectInitActivity(InitActivity initActivity) {
      // The public inject methods discard the instance that the private injectXxx2 helpers return;
      // all field assignments happen in those helpers.
      injectInitActivity2(initActivity);
    }

    @Override
    public void injectConfigActivity(ConfigActivity configActivity) {
      injectConfigActivity2(configActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectSplashActivity(SplashActivity splashActivity) {
      injectSplashActivity2(splashActivity);
    }

    /**
     * Builds a new InternalFactoryFactory on every call from the key map and a fresh
     * ViewModelCBuilder on this activity's retained component, so view models for an activity and
     * its fragments share the same retained parent.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Returns the set of 21 view models this activity may create, as a LazyClassKeyMap keyed by
     * class-name strings so a Class lookup works without loading every view-model class up front;
     * every value comes from the matching KeyModule.provide().
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // The unqualified MainViewModel_HiltModules and MemberViewModel_HiltModules resolve through
      // the imports to the mvi packages, while their feature.main and feature.member counterparts
      // are written fully qualified. Guava's builder throws IllegalArgumentException at build() if
      // two puts share a key, so adding a view model needs a distinct lazyClassKeyName.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(21).put(BillViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BillViewModel_HiltModules.KeyModule.provide()).put(ChargeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChargeViewModel_HiltModules.KeyModule.provide()).put(ConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConfigViewModel_HiltModules.KeyModule.provide()).put(DetectIdCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetectIdCardViewModel_HiltModules.KeyModule.provide()).put(com.miterix.feature.main.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, com.miterix.feature.main.MainViewModel_HiltModules.KeyModule.provide()).put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide()).put(com.miterix.feature.member.MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, com.miterix.feature.member.MemberViewModel_HiltModules.KeyModule.provide()).put(MemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MemberViewModel_HiltModules.KeyModule.provide()).put(NewMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NewMemberViewModel_HiltModules.KeyModule.provide()).put(NoCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NoCertViewModel_HiltModules.KeyModule.provide()).put(OcrCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OcrCertViewModel_HiltModules.KeyModule.provide()).put(QrCertViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, QrCertViewModel_HiltModules.KeyModule.provide()).put(QueryFeeFlowViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, QueryFeeFlowViewModel_HiltModules.KeyModule.provide()).put(SelectCardTypeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SelectCardTypeViewModel_HiltModules.KeyModule.provide()).put(ShoppingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShoppingViewModel_HiltModules.KeyModule.provide()).put(StoreActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StoreActivityViewModel_HiltModules.KeyModule.provide()).put(ThirdAuditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ThirdAuditViewModel_HiltModules.KeyModule.provide()).put(TransferConsumptionMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TransferConsumptionMemberViewModel_HiltModules.KeyModule.provide()).put(UpdateMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateMemberViewModel_HiltModules.KeyModule.provide()).put(WebViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WebViewViewModel_HiltModules.KeyModule.provide()).put(WriteOffCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WriteOffCardViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new, unconfigured builder on each call; the caller must set the handle and
      // lifecycle before build().
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment gets its own builder and component, with this activity component as parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Not memoized: each call constructs a new TaskProvider, but both arguments are the singleton
     * QueryService and ConfigService, so every TaskProvider shares them. The first call on a fresh
     * component builds both service graphs.
     */
    TaskProvider taskProvider() {
      return new TaskProvider(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());
    }

    /**
     * WebViewActivity has an inject method but receives no fields from it.
     */
    @Override
    public void injectWebViewActivity(WebViewActivity webViewActivity) {
    }

    /**
     * Sets the activity's SDKUtils to the singleton instance; the first caller anywhere causes
     * SwitchingProvider id 26 to create the one SDKUtilsImpl.
     */
    private InitActivity injectInitActivity2(InitActivity instance) {
      InitActivity_MembersInjector.injectSdkUtils(instance, singletonCImpl.provideSDKUtilsProvider.get());
      return instance;
    }

    /**
     * ConfigActivity receives the same SDKUtils instance as every other activity injected here.
     */
    private ConfigActivity injectConfigActivity2(ConfigActivity instance) {
      ConfigActivity_MembersInjector.injectSdkUtils(instance, singletonCImpl.provideSDKUtilsProvider.get());
      return instance;
    }

    /**
     * MainActivity is the only activity given a TaskProvider; it is set before SDKUtils, so on a
     * fresh component the query and config graphs are built before SDKUtilsImpl.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectTaskProvider(instance, taskProvider());
      MainActivity_MembersInjector.injectSdkUtils(instance, singletonCImpl.provideSDKUtilsProvider.get());
      return instance;
    }

    /**
     * SplashActivity gets only SDKUtils, the same shared instance as InitActivity and
     * ConfigActivity.
     */
    private SplashActivity injectSplashActivity2(SplashActivity instance) {
      SplashActivity_MembersInjector.injectSdkUtils(instance, singletonCImpl.provideSDKUtilsProvider.get());
      return instance;
    }
  }

  /**
   * Retained component that outlives individual activity instances; it owns one
   * ActivityRetainedLifecycle and is the parent of activity and view-model components.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so getActivityRetainedLifecycle returns the same lifecycle object
     * for the whole life of this retained component.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // initialize runs inside the constructor, so the lifecycle provider is set before any caller
      // can reach getActivityRetainedLifecycle.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Activities built from this retained component share it, and with it the parent used for
      // their view models.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Dispatches on id for the retained component; only id 0 exists, and any other value throws
     * AssertionError carrying the id.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Calls the library's lifecycle factory; the DoubleCheck wrapper around this provider
          // makes the call happen at most once per retained component.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component for Android Services; it holds only the singleton parent and exposes no bindings,
   * and serviceParam is not stored.
   */
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * One instance per view-model creation request; it holds 21 providers and returns them keyed by
   * class in getHiltViewModelMap.
   */
  private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * The view-model provider fields are plain SwitchingProviders without DoubleCheck, so every
     * get() constructs a new view model; only the services passed into it are shared.
     */
    Provider<BillViewModel> billViewModelProvider;

    Provider<ChargeViewModel> chargeViewModelProvider;

    Provider<ConfigViewModel> configViewModelProvider;

    Provider<DetectIdCardViewModel> detectIdCardViewModelProvider;

    Provider<MainViewModel> mainViewModelProvider;

    /**
     * Provider for the mvi-package MainViewModel (id 5), distinct from the feature-package one at
     * id 4 even though the simple names match.
     */
    Provider<com.miterix.mvi.main.MainViewModel> mainViewModelProvider2;

    Provider<MemberViewModel> memberViewModelProvider;

    /**
     * Provider for the mvi-package MemberViewModel (id 7), distinct from the feature-package one
     * at id 6.
     */
    Provider<com.miterix.mvi.member.MemberViewModel> memberViewModelProvider2;

    Provider<NewMemberViewModel> newMemberViewModelProvider;

    Provider<NoCertViewModel> noCertViewModelProvider;

    Provider<OcrCertViewModel> ocrCertViewModelProvider;

    Provider<QrCertViewModel> qrCertViewModelProvider;

    Provider<QueryFeeFlowViewModel> queryFeeFlowViewModelProvider;

    Provider<SelectCardTypeViewModel> selectCardTypeViewModelProvider;

    Provider<ShoppingViewModel> shoppingViewModelProvider;

    Provider<StoreActivityViewModel> storeActivityViewModelProvider;

    Provider<ThirdAuditViewModel> thirdAuditViewModelProvider;

    Provider<TransferConsumptionMemberViewModel> transferConsumptionMemberViewModelProvider;

    Provider<UpdateMemberViewModel> updateMemberViewModelProvider;

    Provider<WebViewViewModel> webViewViewModelProvider;

    Provider<WriteOffCardViewModel> writeOffCardViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // The handle and lifecycle are passed to initialize, but none of the 21 constructors in
      // SwitchingProvider.get below receive them.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 through 20 follow the same order as the map entries; each id must match a case in
      // SwitchingProvider.get, or a get() throws AssertionError.
      this.billViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.chargeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.configViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.detectIdCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.mainViewModelProvider2 = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.memberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.memberViewModelProvider2 = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.newMemberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.noCertViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.ocrCertViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.qrCertViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.queryFeeFlowViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.selectCardTypeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.shoppingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.storeActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.thirdAuditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.transferConsumptionMemberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.updateMemberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.webViewViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.writeOffCardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
    }

    /**
     * Maps the same 21 classes as getViewModelKeys but keys them by BindsModule name constants;
     * the raw (Provider) casts let the typed providers go into a map whose value type is
     * javax.inject.Provider<ViewModel>.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(21).put(BillViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) billViewModelProvider)).put(ChargeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chargeViewModelProvider)).put(ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) configViewModelProvider)).put(DetectIdCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) detectIdCardViewModelProvider)).put(com.miterix.feature.main.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider)).put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider2)).put(com.miterix.feature.member.MemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) memberViewModelProvider)).put(MemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) memberViewModelProvider2)).put(NewMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) newMemberViewModelProvider)).put(NoCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) noCertViewModelProvider)).put(OcrCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) ocrCertViewModelProvider)).put(QrCertViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) qrCertViewModelProvider)).put(QueryFeeFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) queryFeeFlowViewModelProvider)).put(SelectCardTypeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) selectCardTypeViewModelProvider)).put(ShoppingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) shoppingViewModelProvider)).put(StoreActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) storeActivityViewModelProvider)).put(ThirdAuditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) thirdAuditViewModelProvider)).put(TransferConsumptionMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) transferConsumptionMemberViewModelProvider)).put(UpdateMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) updateMemberViewModelProvider)).put(WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) webViewViewModelProvider)).put(WriteOffCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) writeOffCardViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Always empty: no assisted view-model factories are registered with this component.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Builds view models by id using only singleton providers reached through singletonCImpl;
     * activityRetainedCImpl and viewModelCImpl are stored but not read in get().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The (T) casts are unchecked, so a wrong id is not caught inside get(); the
        // ClassCastException appears at the caller that uses the result. Argument order differs
        // from case to case and must follow each constructor's parameter order.
        switch (id) {
          case 0: // com.miterix.feature.bill.BillViewModel 
          // On a fresh component the first BillViewModel pulls QueryService first, which builds
          // the selector, four audit repositories and most other repositories. OperationService
          // then adds only OperationServiceImpl, because its other dependencies are already
          // cached, and ConfigService adds ConfigServiceImpl and the push handler.
          return (T) new BillViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get());

          case 1: // com.miterix.feature.charge.ChargeViewModel 
          return (T) new ChargeViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 2: // com.miterix.feature.config.ConfigViewModel 
          // ConfigViewModel, DetectIdCardViewModel (id 3) and SelectCardTypeViewModel (id 13) are
          // the only view models built without QueryService.
          return (T) new ConfigViewModel(singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get());

          case 3: // com.miterix.feature.detect.idcard.DetectIdCardViewModel 
          return (T) new DetectIdCardViewModel(singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get());

          case 4: // com.miterix.feature.main.MainViewModel 
          // Cases 4 and 5 pass identical arguments in identical order and are the only view models
          // given DownloadService, so the download provider is first used when one of them is
          // created.
          return (T) new MainViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerDownloadServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get());

          case 5: // com.miterix.mvi.main.MainViewModel 
          return (T) new com.miterix.mvi.main.MainViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerDownloadServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get());

          case 6: // com.miterix.feature.member.MemberViewModel 
          // Both MemberViewModel classes (ids 6 and 7) receive the same five singletons in the
          // same order.
          return (T) new MemberViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get());

          case 7: // com.miterix.mvi.member.MemberViewModel 
          return (T) new com.miterix.mvi.member.MemberViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get());

          case 8: // com.miterix.feature.newmember.NewMemberViewModel 
          return (T) new NewMemberViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get());

          case 9: // com.miterix.feature.nocert.NoCertViewModel 
          // NoCertViewModel passes ConfigService second and OperationService third, an order
          // unlike its neighbours, matching its own constructor.
          return (T) new NoCertViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get());

          case 10: // com.miterix.feature.ocrcert.OcrCertViewModel 
          return (T) new OcrCertViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 11: // com.miterix.feature.qrcert.QrCertViewModel 
          return (T) new QrCertViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 12: // com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel 
          return (T) new QueryFeeFlowViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get());

          case 13: // com.miterix.mvi.select_card_type.SelectCardTypeViewModel 
          // Takes four arguments, with ConfigService first and no QueryService, unlike most cases
          // here.
          return (T) new SelectCardTypeViewModel(singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get());

          case 14: // com.miterix.feature.shopping.ShoppingViewModel 
          return (T) new ShoppingViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 15: // com.miterix.feature.store.activity.StoreActivityViewModel 
          return (T) new StoreActivityViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 16: // com.miterix.feature.huoyan.ThirdAuditViewModel 
          // ThirdAuditViewModel and WebViewViewModel (id 19) are the only view models handed the
          // AuditRealNameRepositorySelector directly, in addition to the services that already
          // hold it.
          return (T) new ThirdAuditViewModel(singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.auditRealNameRepositorySelectorProvider.get(), singletonCImpl.providerQueryServiceProvider.get());

          case 17: // com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel 
          return (T) new TransferConsumptionMemberViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 18: // com.miterix.feature.update.member.UpdateMemberViewModel 
          return (T) new UpdateMemberViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          case 19: // com.miterix.mvi.webview.WebViewViewModel 
          // The selector comes last here, after the five common services.
          return (T) new WebViewViewModel(singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.auditRealNameRepositorySelectorProvider.get());

          case 20: // com.miterix.feature.writeoff.card.WriteOffCardViewModel 
          // WriteOffCardViewModel passes OperationService before QueryService, the reverse of most
          // cases.
          return (T) new WriteOffCardViewModel(singletonCImpl.providerOperationServiceProvider.get(), singletonCImpl.providerQueryServiceProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.providerCwdrRecordServiceProvider.get(), singletonCImpl.providerConfigServiceProvider.get());

          // Unreachable while the ids assigned in initialize stay within 0 to 20.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Application-wide component: it holds 28 memoized providers, answers the singleton accessors,
   * injects App, and creates retained and service component builders.
   */
  private static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Every provider field below is wrapped in DoubleCheck.provider, so the first get() builds the
     * object and later calls from any thread return that same instance for the life of this
     * component.
     */
    Provider<RealNameSessionStore> provideRealNameSessionStoreProvider;

    Provider<FaceDetectController> faceDetectControllerProvider;

    Provider<FaceDetectService> provideFaceDetectServiceProvider;

    Provider<LocalFaceHttpServer> localFaceHttpServerProvider;

    /**
     * The four providers of AuditRealNameRepository share a type and differ only by id (8 to 11);
     * they are told apart by field, and all four are passed to the selector at id 7.
     */
    Provider<AuditRealNameRepository> provideChenShuoAuditRealNameRepositoryProvider;

    Provider<AuditRealNameRepository> provideTianBoAuditRealNameRepositoryProvider;

    Provider<AuditRealNameRepository> provideHuoYanAuditRealNameRepositoryProvider;

    Provider<AuditRealNameRepository> provideRenZiXingAuditRealNameRepositoryProvider;

    Provider<AuditRealNameRepositorySelector> auditRealNameRepositorySelectorProvider;

    /**
     * The unqualified AuditRealNameRepository binding (id 6) is derived from the selector, so it
     * is a different object from the four per-name repositories above.
     */
    Provider<AuditRealNameRepository> provideAuditRealNameRepositoryProvider;

    Provider<AuditRealNameTransportRepository> provideAuditRealNameTransportRepositoryProvider;

    Provider<BillingRepository> provideBillingRepositoryProvider;

    Provider<CwdrRepository> provideCwdrRepositoryProvider;

    Provider<PushHandler> provideMqttPushHandleProvider;

    /**
     * Each service has an implementation provider and an interface provider; the interface binding
     * (for example id 12) is obtained by passing the cached implementation (id 13) to the module
     * method.
     */
    Provider<ConfigServiceImpl> configServiceImplProvider;

    Provider<ConfigService> providerConfigServiceProvider;

    Provider<CwdrRecordServiceImpl> cwdrRecordServiceImplProvider;

    Provider<CwdrRecordService> providerCwdrRecordServiceProvider;

    Provider<PassportReaderRepository> providePassportReaderRepositoryProvider;

    Provider<NoCertSessionStore> provideNoCertSessionStoreProvider;

    Provider<NoCertSessionManager> provideNoCertSessionManagerProvider;

    Provider<AlipayRepository> provideAlipayRepositoryProvider;

    Provider<QueryServiceImpl> queryServiceImplProvider;

    Provider<QueryService> providerQueryServiceProvider;

    Provider<OperationServiceImpl> operationServiceImplProvider;

    Provider<OperationService> providerOperationServiceProvider;

    Provider<SDKUtils> provideSDKUtilsProvider;

    Provider<DownloadService> providerDownloadServiceProvider;

    /**
     * No get() is issued during construction, so the assignment order inside initialize does not
     * need to follow dependency order; every one of the 28 fields is set before the component is
     * returned.
     */
    SingletonCImpl() {

      initialize();
      // Finishes the last three assignments; until both methods return, a get() that reached an
      // unassigned field would fail with NullPointerException.
      initialize2();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The id, not the field or the order of assignment, decides what a provider builds; pairing
      // a field with another field's id would hand out an object of the wrong type without any
      // error inside get().
      this.provideRealNameSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<RealNameSessionStore>(singletonCImpl, 3));
      this.faceDetectControllerProvider = DoubleCheck.provider(new SwitchingProvider<FaceDetectController>(singletonCImpl, 2));
      this.provideFaceDetectServiceProvider = DoubleCheck.provider(new SwitchingProvider<FaceDetectService>(singletonCImpl, 1));
      this.localFaceHttpServerProvider = DoubleCheck.provider(new SwitchingProvider<LocalFaceHttpServer>(singletonCImpl, 0));
      this.provideChenShuoAuditRealNameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepository>(singletonCImpl, 8));
      this.provideTianBoAuditRealNameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepository>(singletonCImpl, 9));
      this.provideHuoYanAuditRealNameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepository>(singletonCImpl, 10));
      this.provideRenZiXingAuditRealNameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepository>(singletonCImpl, 11));
      this.auditRealNameRepositorySelectorProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepositorySelector>(singletonCImpl, 7));
      this.provideAuditRealNameRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameRepository>(singletonCImpl, 6));
      this.provideAuditRealNameTransportRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuditRealNameTransportRepository>(singletonCImpl, 5));
      this.provideBillingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BillingRepository>(singletonCImpl, 4));
      this.provideCwdrRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CwdrRepository>(singletonCImpl, 14));
      this.provideMqttPushHandleProvider = DoubleCheck.provider(new SwitchingProvider<PushHandler>(singletonCImpl, 15));
      this.configServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<ConfigServiceImpl>(singletonCImpl, 13));
      this.providerConfigServiceProvider = DoubleCheck.provider(new SwitchingProvider<ConfigService>(singletonCImpl, 12));
      this.cwdrRecordServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<CwdrRecordServiceImpl>(singletonCImpl, 17));
      this.providerCwdrRecordServiceProvider = DoubleCheck.provider(new SwitchingProvider<CwdrRecordService>(singletonCImpl, 16));
      this.providePassportReaderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PassportReaderRepository>(singletonCImpl, 20));
      this.provideNoCertSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<NoCertSessionStore>(singletonCImpl, 22));
      this.provideNoCertSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<NoCertSessionManager>(singletonCImpl, 21));
      this.provideAlipayRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AlipayRepository>(singletonCImpl, 25));
      this.queryServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<QueryServiceImpl>(singletonCImpl, 24));
      this.providerQueryServiceProvider = DoubleCheck.provider(new SwitchingProvider<QueryService>(singletonCImpl, 23));
      // operationServiceImplProvider is assigned here, while its interface provider waits for
      // initialize2; this is harmless because nothing is fetched until construction ends.
      this.operationServiceImplProvider = DoubleCheck.provider(new SwitchingProvider<OperationServiceImpl>(singletonCImpl, 19));
    }

    @SuppressWarnings("unchecked")
    private void initialize2() {
      // Completes the graph with OperationService, SDKUtils and DownloadService; none of these is
      // fetched during construction.
      this.providerOperationServiceProvider = DoubleCheck.provider(new SwitchingProvider<OperationService>(singletonCImpl, 18));
      this.provideSDKUtilsProvider = DoubleCheck.provider(new SwitchingProvider<SDKUtils>(singletonCImpl, 26));
      this.providerDownloadServiceProvider = DoubleCheck.provider(new SwitchingProvider<DownloadService>(singletonCImpl, 27));
    }

    @Override
    public void injectApp(App app) {
      // Injecting App on a fresh component builds a chain of four singletons: LocalFaceHttpServer
      // (0) needs FaceDetectService (1), which needs FaceDetectController (2), which needs
      // RealNameSessionStore (3).
      injectApp2(app);
    }

    @Override
    public BillingRepository billingRepository() {
      // On a fresh component, the first billingRepository() call creates eight objects: the four
      // audit repositories, the selector, the audit repository from id 6, the transport repository
      // and the billing repository.
      return provideBillingRepositoryProvider.get();
    }

    @Override
    public AuditRealNameRepository auditRealNameRepository() {
      return provideAuditRealNameRepositoryProvider.get();
    }

    @Override
    public ConfigService configService() {
      // Returns the cached ConfigService; the first call also creates ConfigServiceImpl and the
      // push handler, and whichever of the selector, CwdrRepository and BillingRepository chain
      // has not yet been built.
      return providerConfigServiceProvider.get();
    }

    @Override
    public CwdrRecordService cwdrRecordSercice() {
      // The accessor name cwdrRecordSercice is kept as spelled, since it overrides the method
      // declared on SingletonC.
      return providerCwdrRecordServiceProvider.get();
    }

    @Override
    public OperationService operationService() {
      // The first call also builds the whole QueryService graph, because OperationServiceImpl
      // takes QueryService as a constructor argument; QueryService does not depend on
      // OperationService.
      return providerOperationServiceProvider.get();
    }

    @Override
    public QueryService queryService() {
      return providerQueryServiceProvider.get();
    }

    @Override
    public RealNameSessionStore realNameSessionStore() {
      // RealNameSessionStore has no dependencies and the same instance goes to
      // FaceDetectController, both service implementations and every view model.
      return provideRealNameSessionStoreProvider.get();
    }

    @Override
    public NoCertSessionStore noCertSessionStore() {
      // Returns the same store instance that NoCertSessionManager and QueryServiceImpl receive,
      // since all three reads go through the cached id 22.
      return provideNoCertSessionStoreProvider.get();
    }

    @Override
    public SDKUtils SDKUtils() {
      // Shared with the four activities injected by ActivityCImpl; SDKUtilsImpl is created once on
      // first access.
      return provideSDKUtilsProvider.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Always empty, so this component contributes no values to that flag.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; every retained component built from it shares this singleton
      // component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components are also parented directly by this singleton and skip the activity
      // levels.
      return new ServiceCBuilder(singletonCImpl);
    }

    private App injectApp2(App instance) {
      // Assigns App's face detect server field from the memoized provider, so the App holds the
      // same LocalFaceHttpServer instance for the life of this component.
      App_MembersInjector.injectFaceDetectServer(instance, localFaceHttpServerProvider.get());
      return instance;
    }

    /**
     * Builds singleton objects by id (0 to 27) and is wrapped by DoubleCheck in each field, so
     * each case runs at most once per component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every dependency a case needs is read through another singletonCImpl provider field, so
        // shared inputs such as the selector are the cached instance rather than new copies.
        switch (id) {
          case 0: // com.miterix.feature.server.LocalFaceHttpServer 
          // LocalFaceHttpServer is reached only by injectApp here; it depends on the face detect
          // service built at id 1.
          return (T) new LocalFaceHttpServer(singletonCImpl.provideFaceDetectServiceProvider.get());

          case 1: // com.miterix.feature.server.FaceDetectService 
          return (T) FaceDetectModule_ProvideFaceDetectServiceFactory.provideFaceDetectService(singletonCImpl.faceDetectControllerProvider.get());

          case 2: // com.miterix.selfopencard.features.server.FaceDetectController 
          // FaceDetectController shares the same RealNameSessionStore instance as the services and
          // view models.
          return (T) new FaceDetectController(singletonCImpl.provideRealNameSessionStoreProvider.get());

          case 3: // com.miterix.feature.realname.session.RealNameSessionStore 
          // A root binding with no inputs; many other cases depend on it.
          return (T) RealNameSessionModule_ProvideRealNameSessionStoreFactory.provideRealNameSessionStore();

          case 4: // com.miterix.domain.billing.repository.BillingRepository 
          // BillingRepository is the end of the chain billing (4) to transport (5) to audit
          // repository (6) to selector (7), so building it first builds all four per-name audit
          // repositories.
          return (T) RealNameModule_ProvideBillingRepositoryFactory.provideBillingRepository(singletonCImpl.provideAuditRealNameTransportRepositoryProvider.get());

          case 5: // com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository 
          return (T) RealNameModule_ProvideAuditRealNameTransportRepositoryFactory.provideAuditRealNameTransportRepository(singletonCImpl.provideAuditRealNameRepositoryProvider.get());

          case 6: // com.miterix.domain.audit.realname.repository.AuditRealNameRepository 
          // Takes the selector rather than any one per-name repository.
          return (T) RealNameModule_ProvideAuditRealNameRepositoryFactory.provideAuditRealNameRepository(singletonCImpl.auditRealNameRepositorySelectorProvider.get());

          case 7: // com.miterix.data.audit.realname.AuditRealNameRepositorySelector 
          // Arguments are passed in the order ChenShuo, TianBo, HuoYan, RenZiXing and must match
          // the selector's constructor order, because all four share one type and a swap would not
          // be caught by types.
          return (T) new AuditRealNameRepositorySelector(singletonCImpl.provideChenShuoAuditRealNameRepositoryProvider.get(), singletonCImpl.provideTianBoAuditRealNameRepositoryProvider.get(), singletonCImpl.provideHuoYanAuditRealNameRepositoryProvider.get(), singletonCImpl.provideRenZiXingAuditRealNameRepositoryProvider.get());

          case 8: // com.miterix.domain.audit.realname.repository.AuditRealNameRepository 
          return (T) RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory.provideChenShuoAuditRealNameRepository();

          case 9: // com.miterix.domain.audit.realname.repository.AuditRealNameRepository 
          return (T) RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory.provideTianBoAuditRealNameRepository();

          case 10: // com.miterix.domain.audit.realname.repository.AuditRealNameRepository 
          return (T) RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory.provideHuoYanAuditRealNameRepository();

          case 11: // com.miterix.domain.audit.realname.repository.AuditRealNameRepository 
          return (T) RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory.provideRenZiXingAuditRealNameRepository();

          case 12: // com.miterix.service.ConfigService 
          return (T) ServiceModule_ProviderConfigServiceFactory.providerConfigService(singletonCImpl.configServiceImplProvider.get());

          case 13: // com.miterix.service.impl.ConfigServiceImpl 
          // ConfigServiceImpl is the only consumer of the MQTT push handler (id 15) in this
          // component, so the handler is created the first time ConfigService is requested.
          return (T) new ConfigServiceImpl(singletonCImpl.auditRealNameRepositorySelectorProvider.get(), singletonCImpl.provideCwdrRepositoryProvider.get(), singletonCImpl.provideBillingRepositoryProvider.get(), singletonCImpl.provideMqttPushHandleProvider.get());

          case 14: // com.miterix.domain.cwdr.CwdrRepository 
          // A new CwdrRepositoryImpl is made here, but because this case runs once per component,
          // only one implementation is ever created and shared by three services.
          return (T) CwdrModule_ProvideCwdrRepositoryFactory.provideCwdrRepository(new CwdrRepositoryImpl());

          case 15: // com.miterix.domain.cwdr.PushHandler 
          // The MqttEventHandleImpl is wrapped by the module method; like other singletons it is
          // built at most once.
          return (T) MqttModule_ProvideMqttPushHandleFactory.provideMqttPushHandle(new MqttEventHandleImpl());

          case 16: // com.miterix.service.CwdrRecordService 
          return (T) ServiceModule_ProviderCwdrRecordServiceFactory.providerCwdrRecordService(singletonCImpl.cwdrRecordServiceImplProvider.get());

          case 17: // com.miterix.service.impl.CwdrRecordServiceImpl 
          // Depends only on the shared CwdrRepository, so creating it after ConfigService or
          // QueryService builds nothing else.
          return (T) new CwdrRecordServiceImpl(singletonCImpl.provideCwdrRepositoryProvider.get());

          case 18: // com.miterix.service.OperationService 
          return (T) ServiceModule_ProviderOperationServiceFactory.providerOperationService(singletonCImpl.operationServiceImplProvider.get());

          case 19: // com.miterix.service.impl.OperationServiceImpl 
          // Seven dependencies, the last being QueryService; on a fresh component, calling
          // OperationService first therefore builds the full QueryServiceImpl graph before
          // OperationServiceImpl itself.
          return (T) new OperationServiceImpl(singletonCImpl.auditRealNameRepositorySelectorProvider.get(), singletonCImpl.provideCwdrRepositoryProvider.get(), singletonCImpl.providePassportReaderRepositoryProvider.get(), singletonCImpl.provideBillingRepositoryProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.provideNoCertSessionManagerProvider.get(), singletonCImpl.providerQueryServiceProvider.get());

          case 20: // com.miterix.passport_reader.PassportReaderRepository 
          // One PassportReaderRepositoryImpl per component, shared by the query and operation
          // implementations.
          return (T) HardwareModule_ProvidePassportReaderRepositoryFactory.providePassportReaderRepository(new PassportReaderRepositoryImpl());

          case 21: // com.miterix.data.audit.realname.nocert.NoCertSessionManager 
          // NoCertSessionManager is given the same selector and the same NoCertSessionStore
          // instance that QueryServiceImpl receives directly.
          return (T) NoCertModule_ProvideNoCertSessionManagerFactory.provideNoCertSessionManager(singletonCImpl.auditRealNameRepositorySelectorProvider.get(), singletonCImpl.provideNoCertSessionStoreProvider.get());

          case 22: // com.miterix.domain.audit.realname.nocert.NoCertSessionStore 
          // A root binding with no inputs, exposed publicly through noCertSessionStore().
          return (T) NoCertModule_ProvideNoCertSessionStoreFactory.provideNoCertSessionStore();

          case 23: // com.miterix.service.QueryService 
          // Example of a first query on a fresh component: id 23 asks for id 24, which builds the
          // selector (7, with 8 to 11), CwdrRepository (14), the passport reader (20), Alipay
          // (25), billing (4 to 5 to 6, reusing 7), the session store (3), and the no-cert manager
          // (21 with store 22), then reuses 22.
          return (T) ServiceModule_ProviderQueryServiceFactory.providerQueryService(singletonCImpl.queryServiceImplProvider.get());

          case 24: // com.miterix.service.impl.QueryServiceImpl 
          // Takes eight dependencies in a fixed order, including both the no-cert manager and the
          // store that the manager already holds.
          return (T) new QueryServiceImpl(singletonCImpl.auditRealNameRepositorySelectorProvider.get(), singletonCImpl.provideCwdrRepositoryProvider.get(), singletonCImpl.providePassportReaderRepositoryProvider.get(), singletonCImpl.provideAlipayRepositoryProvider.get(), singletonCImpl.provideBillingRepositoryProvider.get(), singletonCImpl.provideRealNameSessionStoreProvider.get(), singletonCImpl.provideNoCertSessionManagerProvider.get(), singletonCImpl.provideNoCertSessionStoreProvider.get());

          case 25: // com.miterix.domain.alipay.AlipayRepository 
          // One AlipayRepositoryImpl per component; only QueryServiceImpl receives it here.
          return (T) AlipayModule_ProvideAlipayRepositoryFactory.provideAlipayRepository(new AlipayRepositoryImpl());

          case 26: // com.miterix.vendor.SDKUtils 
          // SDKUtilsImpl is the single SDKUtils behind the accessor and the four activity
          // injections.
          return (T) SDKUtilsModule_ProvideSDKUtilsFactory.provideSDKUtils(new SDKUtilsImpl());

          case 27: // com.miterix.service.DownloadService 
          // DownloadService has no dependencies and is requested only by the two MainViewModel
          // classes, so it stays unbuilt until one of them is created.
          return (T) ServiceModule_ProviderDownloadServiceFactory.providerDownloadService(new DownloadServiceImpl());

          // Reached only if a provider was given an id outside 0 to 27; the AssertionError carries
          // that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
