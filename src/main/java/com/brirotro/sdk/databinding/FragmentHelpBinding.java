/*
 * Declares the binding for the help layout. Nine views, from the search field and its frame
 * through the two RecyclerViews and the empty-state views to the toolbar and title, arrive found
 * and cast through the constructor and stay in final public fields. The inflate and bind factories
 * hand creation to ViewDataBinding with the default component. No binding variable is declared.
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
 * Typed access to the views of fragment_help.
 */
public abstract class FragmentHelpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.EditText etSearch;

  @NonNull
  public final android.widget.FrameLayout flSearch;

  @NonNull
  public final android.widget.LinearLayout llEmpty;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvQuestions;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvTopView;

  @NonNull
  public final android.widget.LinearLayout toolbarLayout;

  @NonNull
  public final android.widget.LinearLayout topViewContainer;

  @NonNull
  public final android.widget.TextView tvNoData;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * Each view is stored as given, while ViewDataBinding keeps the component, the root and
   * localFieldCount.
   */
  public FragmentHelpBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.EditText etSearch, android.widget.FrameLayout flSearch, android.widget.LinearLayout llEmpty, androidx.recyclerview.widget.RecyclerView rvQuestions, androidx.recyclerview.widget.RecyclerView rvTopView, android.widget.LinearLayout toolbarLayout, android.widget.LinearLayout topViewContainer, android.widget.TextView tvNoData, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.flSearch = flSearch;
    this.llEmpty = llEmpty;
    this.rvQuestions = rvQuestions;
    this.rvTopView = rvTopView;
    this.toolbarLayout = toolbarLayout;
    this.topViewContainer = topViewContainer;
    this.tvNoData = tvNoData;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent and no attaching, so the caller places the returned root view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so a component set through DataBindingUtil applies here too.
    return ViewDataBinding.<FragmentHelpBinding>inflateInternal(inflater, R.layout.fragment_help, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentHelpBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from fragment_help.
    return (FragmentHelpBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_help);
  }
}
