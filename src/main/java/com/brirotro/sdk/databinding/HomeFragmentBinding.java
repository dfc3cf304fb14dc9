/*
 * Declares the binding for the home layout. A content LinearLayout, a RecyclerView and three
 * FrameLayouts arrive found and cast through the constructor and are kept in final fields. The
 * inflate and bind factories pass creation to ViewDataBinding with the default component, and no
 * binding variable is declared.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import vigo.life.android.R;

/**
 * Typed access to the views of fragment_home.
 */
public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.LinearLayout contentLayout;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView contentView;

  @NonNull
  public final android.widget.FrameLayout ecgFragment;

  @NonNull
  public final android.widget.FrameLayout headerFragment;

  @NonNull
  public final android.widget.FrameLayout monitoringFragment;

  /**
   * Views are stored as given, while the component, the root and localFieldCount go to
   * ViewDataBinding.
   */
  public HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout contentLayout, androidx.recyclerview.widget.RecyclerView contentView, android.widget.FrameLayout ecgFragment, android.widget.FrameLayout headerFragment, android.widget.FrameLayout monitoringFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.contentView = contentView;
    this.ecgFragment = ecgFragment;
    this.headerFragment = headerFragment;
    this.monitoringFragment = monitoringFragment;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, which leaves placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HomeFragmentBinding bind(@NonNull View view) {
    // Binds a view already inflated from fragment_home.
    return (HomeFragmentBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home);
  }
}
