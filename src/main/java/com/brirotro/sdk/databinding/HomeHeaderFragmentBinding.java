/*
 * Declares the binding for the home header layout, which holds one TextView, patientName. Its
 * factories are named inflateWithParent rather than inflate, but they likewise pass creation to
 * ViewDataBinding with the default component.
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
 * Typed access to the views of fragment_home_header.
 */
public abstract class HomeHeaderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView patientName;

  public HomeHeaderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView patientName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.patientName = patientName;
  }

  @NonNull
  public static HomeHeaderFragmentBinding inflateWithParent(@NonNull LayoutInflater inflater) {
    // There is no parent and no attaching, so the caller places the returned root.
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static HomeHeaderFragmentBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<HomeHeaderFragmentBinding>inflateInternal(inflater, R.layout.fragment_home_header, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static HomeHeaderFragmentBinding bind(@NonNull View view) {
    // Binds a view already inflated from fragment_home_header.
    return (HomeHeaderFragmentBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home_header);
  }
}
