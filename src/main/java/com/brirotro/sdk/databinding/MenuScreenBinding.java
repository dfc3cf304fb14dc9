/*
 * Abstract data-binding holder for the menu screen's layout. It keeps one final reference per view
 * with an id, set once by the constructor. The static inflate and bind factories pass the
 * fragment_menu_vigo_life layout id and DataBindingUtil's default component to ViewDataBinding,
 * which creates the concrete binding class.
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
 * Typed access to the views of fragment_menu_vigo_life.
 */
public abstract class MenuScreenBinding extends ViewDataBinding {
  /**
   * Each reference is assigned only in the constructor, so it stays tied to the one view tree this
   * binding was made for.
   */
  @NonNull
  public final android.view.View appBarMenuScreen;

  @NonNull
  public final android.widget.ImageView imgLogout;

  @NonNull
  public final android.widget.ImageView imgVigoIcon;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerViewMenuItem;

  @NonNull
  public final android.widget.TextView txtAppVersion;

  @NonNull
  public final android.widget.TextView txtMenuItem;

  @NonNull
  public final android.widget.TextView txtName;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout viewLogout;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout viewMenuNameInfo;

  /**
   * The views arrive in the order the fields are declared. _localFieldCount goes to
   * ViewDataBinding, which sizes its table of observed fields from it.
   */
  public MenuScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View appBarMenuScreen, android.widget.ImageView imgLogout, android.widget.ImageView imgVigoIcon, android.widget.ProgressBar progressBar, androidx.recyclerview.widget.RecyclerView recyclerViewMenuItem, android.widget.TextView txtAppVersion, android.widget.TextView txtMenuItem, android.widget.TextView txtName, androidx.constraintlayout.widget.ConstraintLayout viewLogout, androidx.constraintlayout.widget.ConstraintLayout viewMenuNameInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarMenuScreen = appBarMenuScreen;
    this.imgLogout = imgLogout;
    this.imgVigoIcon = imgVigoIcon;
    this.progressBar = progressBar;
    this.recyclerViewMenuItem = recyclerViewMenuItem;
    this.txtAppVersion = txtAppVersion;
    this.txtMenuItem = txtMenuItem;
    this.txtName = txtName;
    this.viewLogout = viewLogout;
    this.viewMenuNameInfo = viewMenuNameInfo;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static MenuScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When root is given it supplies layout parameters, and the view is added to it only when
   * attachToRoot is true.
   */
  @NonNull
  public static MenuScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<MenuScreenBinding>inflateInternal(inflater, R.layout.fragment_menu_vigo_life, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Meant for a view already inflated from this layout; the cast relies on the layout id matching.
   */
  public static MenuScreenBinding bind(@NonNull View view) {
    return (MenuScreenBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_menu_vigo_life);
  }
}
