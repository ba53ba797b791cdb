package com.miterix.selfopencard.base;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Hilt base of the @AndroidEntryPoint fragments. It builds the fragment component from the host
 * activity's component on attach and routes viewModels() through Hilt's ViewModel factory. The fragment
 * component injects no fields, so inject() only does work in a Hilt_X that overrides it.
 */
public abstract class HiltBaseFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    hiltInternalInject();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Building the component here also checks that the host activity is a Hilt one.
   */
  private void hiltInternalInject() {
    if (!injected) {
      injected = true;
      inject(generatedComponent());
    }
  }

  /**
   * Calls the fragment's own X_GeneratedInjector method on the given fragment component.
   */
  protected void inject(Object generatedComponent) {
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
