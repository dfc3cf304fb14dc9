/*
 * Declares the binding for the dashboard layout. The constructor keeps the layout's root
 * ConstraintLayout and its bottom navigation view, and the inflate and bind factories hand
 * creation to ViewDataBinding with the default binding component. Setting the view model is left
 * to the subclass. getViewModel returns whatever mViewModel holds, which is null until it is set.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import vigo.life.android.R;

/**
 * Binding for activity_dash_board_screen. It carries one variable, a HomeScreenViewModel.
 */
public abstract class ActivityDashBoardBinding extends ViewDataBinding {
  @Bindable
  public com.velvinex.life.viewmodel.HomeScreenViewModel mViewModel;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout container;

  @NonNull
  public final com.google.android.material.bottomnavigation.BottomNavigationView navView;

  /**
   * The views arrive already found and cast, and localFieldCount goes to ViewDataBinding
   * unchanged.
   */
  public ActivityDashBoardBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.ConstraintLayout container, com.google.android.material.bottomnavigation.BottomNavigationView navView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.navView = navView;
  }

  public abstract void setViewModel(@Nullable com.velvinex.life.viewmodel.HomeScreenViewModel viewModel);

  @Nullable
  public com.velvinex.life.viewmodel.HomeScreenViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityDashBoardBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent and no attaching, so the caller places the returned root view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityDashBoardBinding>inflateInternal(inflater, R.layout.activity_dash_board_screen, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityDashBoardBinding bind(@NonNull View view) {
    // Looks up the binding for a view already inflated from this layout, using the default
    // component.
    return (ActivityDashBoardBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_dash_board_screen);
  }
}
