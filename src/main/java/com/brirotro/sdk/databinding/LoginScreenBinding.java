/*
 * Binds the login_screen layout to a LoginActivityViewModel and exposes the root CoordinatorLayout
 * as a typed field. Every static inflate and bind overload ends in ViewDataBinding. The short
 * forms supply DataBindingUtil's default component and delegate to the deprecated forms, which
 * pass R.layout.login_screen to inflateInternal or to the protected ViewDataBinding.bind. A
 * concrete subclass implements setViewModel, and getViewModel reads back the shared mViewModel
 * field.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velvinex.life.viewmodel.LoginActivityViewModel;

import vigo.life.android.R;

public abstract class LoginScreenBinding extends ViewDataBinding {
  @Bindable
  public LoginActivityViewModel mViewModel;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  public LoginScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
  }

  /**
   * LoginScreenBindingImpl implements this by assigning the argument to mViewModel.
   */
  public abstract void setViewModel(@Nullable LoginActivityViewModel viewModel);

  @Nullable
  public LoginActivityViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false) with the default component, so the returned root has
    // no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A null component is accepted here; only the non-deprecated overloads substitute the default
    // one.
    return ViewDataBinding.<LoginScreenBinding>inflateInternal(inflater, R.layout.login_screen, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LoginScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LoginScreenBinding>inflateInternal(inflater, R.layout.login_screen, null, false, component);
  }

  public static LoginScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves to the protected three-argument ViewDataBinding.bind for a view already inflated
    // from login_screen; the cast narrows its ViewDataBinding result.
    return (LoginScreenBinding)bind(component, view, R.layout.login_screen);
  }
}
