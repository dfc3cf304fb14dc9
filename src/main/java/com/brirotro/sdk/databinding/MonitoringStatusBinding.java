/*
 * Holds typed references to fourteen views of the fragment_monitoring_status layout: start and end
 * date and time texts with their labels, a status text, a remaining-days progress bar, an info
 * image and an ECG recording status block. A concrete subclass finds these views and passes them
 * to the constructor, which only stores them. Where the caller gives no component, the static
 * inflate overloads supply DataBindingUtil's default one, and all of them end in
 * ViewDataBinding.inflateInternal with this layout id. The bind overloads likewise end in
 * ViewDataBinding.bind for a view already inflated from that layout.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.velvinex.progressbar.ProgressBar;

import vigo.life.android.R;

public abstract class MonitoringStatusBinding extends ViewDataBinding {
  /**
   * Each field is final and set once in the constructor to the view with the matching id; for
   * example, clMain is the view with R.id.cl_main.
   */
  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final TextView endTime;

  @NonNull
  public final ImageView imgInfo;

  @NonNull
  public final TextView labelEndDate;

  @NonNull
  public final TextView labelEndTime;

  @NonNull
  public final TextView labelStartDate;

  @NonNull
  public final TextView labelStartTime;

  @NonNull
  public final TextView monitoringStatus;

  /**
   * This is the progress bar from com.velvinex.progressbar, not android.widget.ProgressBar, so casts
   * and calls must use that type.
   */
  @NonNull
  public final ProgressBar pbRemainingDays;

  @NonNull
  public final RelativeLayout rlEcgRecordingInfo;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView txtEcgRecordStatus;

  /**
   * Parameters come in alphabetical field order. Callers must keep that order exactly, because
   * many neighbours share the TextView type and a swap would still compile.
   */
  public MonitoringStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clMain, TextView endDate, TextView endTime, ImageView imgInfo,
      TextView labelEndDate, TextView labelEndTime, TextView labelStartDate,
      TextView labelStartTime, TextView monitoringStatus, ProgressBar pbRemainingDays,
      RelativeLayout rlEcgRecordingInfo, TextView startDate, TextView startTime,
      TextView txtEcgRecordStatus) {
    // _localFieldCount is the number of observable fields the binding watches;
    // MonitoringStatusBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.clMain = clMain;
    this.endDate = endDate;
    this.endTime = endTime;
    this.imgInfo = imgInfo;
    this.labelEndDate = labelEndDate;
    this.labelEndTime = labelEndTime;
    this.labelStartDate = labelStartDate;
    this.labelStartTime = labelStartTime;
    this.monitoringStatus = monitoringStatus;
    this.pbRemainingDays = pbRemainingDays;
    this.rlEcgRecordingInfo = rlEcgRecordingInfo;
    this.startDate = startDate;
    this.startTime = startTime;
    this.txtEcgRecordStatus = txtEcgRecordStatus;
  }

  @NonNull
  public static MonitoringStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToRoot false, so the inflated root is returned
    // unattached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MonitoringStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's parent and attach choice but fills in the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MonitoringStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A null component is accepted here; only the non-deprecated overloads substitute the default
    // one.
    return ViewDataBinding.<MonitoringStatusBinding>inflateInternal(inflater, R.layout.fragment_monitoring_status, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MonitoringStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MonitoringStatusBinding>inflateInternal(inflater, R.layout.fragment_monitoring_status, null, false, component);
  }

  public static MonitoringStatusBinding bind(@NonNull View view) {
    // For a view that was already inflated from fragment_monitoring_status, for example by a
    // fragment's own inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MonitoringStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves to the protected three-argument ViewDataBinding.bind; the cast narrows its
    // ViewDataBinding result.
    return (MonitoringStatusBinding)bind(component, view, R.layout.fragment_monitoring_status);
  }
}
