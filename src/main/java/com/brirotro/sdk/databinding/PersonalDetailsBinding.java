/*
 * Abstract binding for the clinical profile layout, with no view fields. Its static factories pass
 * the fragment_clinical_profile layout id and DataBindingUtil's default component to
 * ViewDataBinding, which creates the concrete binding.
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
 * Binding for fragment_clinical_profile.
 */
public abstract class PersonalDetailsBinding extends ViewDataBinding {
  /**
   * _localFieldCount sizes ViewDataBinding's observer table; the implementation passes 0 because
   * it observes nothing.
   */
  public PersonalDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Inflates detached and without a parent.
   */
  @NonNull
  public static PersonalDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<PersonalDetailsBinding>inflateInternal(inflater, R.layout.fragment_clinical_profile, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects a view inflated from fragment_clinical_profile.
   */
  public static PersonalDetailsBinding bind(@NonNull View view) {
    return (PersonalDetailsBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_clinical_profile);
  }
}
