/*
 * Holds typed references to the views of the fragment_past_monitorings layout: a logo image, a
 * patient name text, a divider view and the RecyclerView listing past monitorings. A concrete
 * subclass locates the four views and the constructor only stores them. Where the caller gives no
 * component, the inflate overloads fill in DataBindingUtil's default one and end in
 * ViewDataBinding.inflateInternal with this layout id. The bind overloads end in
 * ViewDataBinding.bind for an already inflated view.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import vigo.life.android.R;

public abstract class PastMonitoringsBinding extends ViewDataBinding {
  /**
   * Each field is final and is set once to the view with the matching id; for example,
   * patientNameTv is the view with R.id.patient_name_tv.
   */
  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView patientNameTv;

  @NonNull
  public final RecyclerView recyclerViewPastMonitor;

  @NonNull
  public final View viewLine;

  /**
   * Parameters are in alphabetical field order, and callers must pass the views in that order.
   */
  public PastMonitoringsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logo, TextView patientNameTv, RecyclerView recyclerViewPastMonitor, View viewLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logo = logo;
    this.patientNameTv = patientNameTv;
    this.recyclerViewPastMonitor = recyclerViewPastMonitor;
    this.viewLine = viewLine;
  }

  @NonNull
  public static PastMonitoringsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToRoot false, so the root comes back unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PastMonitoringsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PastMonitoringsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A null component is accepted here; only the non-deprecated overloads substitute the default
    // one.
    return ViewDataBinding.<PastMonitoringsBinding>inflateInternal(inflater, R.layout.fragment_past_monitorings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PastMonitoringsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PastMonitoringsBinding>inflateInternal(inflater, R.layout.fragment_past_monitorings, null, false, component);
  }

  public static PastMonitoringsBinding bind(@NonNull View view) {
    // Uses the default component for a view that was already inflated from
    // fragment_past_monitorings.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PastMonitoringsBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves to the protected three-argument ViewDataBinding.bind; the cast narrows its result.
    return (PastMonitoringsBinding)bind(component, view, R.layout.fragment_past_monitorings);
  }
}
