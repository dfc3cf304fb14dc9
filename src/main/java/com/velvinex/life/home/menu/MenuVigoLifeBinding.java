/*
 * Builds the binding in two steps: inflate inflates the layout detached and adds it to the parent
 * only when asked, then bind looks up each required child by ID. The ID array and the constructor
 * arguments match by position, so the order of the views array decides which field gets which
 * view. Every field is final and set once, so the fragment reads its views without repeated
 * lookups.
 */
package com.velvinex.life.home.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import vigo.life.android.R;

/**
 * View binding of fragment_menu_vigo_life under the names MenuVigoLifeFragment uses.
 */
public final class MenuVigoLifeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final View toolbar;

    @NonNull
    public final ConstraintLayout userHeader;

    @NonNull
    public final RecyclerView menuRecyclerView;

    @NonNull
    public final ConstraintLayout logoutButton;

    @NonNull
    public final TextView appVersionText;

    private MenuVigoLifeBinding(@NonNull ConstraintLayout rootView, @NonNull View toolbar,
                                @NonNull ConstraintLayout userHeader, @NonNull RecyclerView menuRecyclerView,
                                @NonNull ConstraintLayout logoutButton, @NonNull TextView appVersionText) {
        this.root = rootView;
        this.toolbar = toolbar;
        this.userHeader = userHeader;
        this.menuRecyclerView = menuRecyclerView;
        this.logoutButton = logoutButton;
        this.appVersionText = appVersionText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MenuVigoLifeBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false, so the returned view is the layout's own root, not
        // the parent.
        View root = inflater.inflate(R.layout.fragment_menu_vigo_life, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MenuVigoLifeBinding bind(@NonNull View rootView) {
        // Index order: 0 toolbar, 1 user header, 2 recycler view, 3 logout, 4 version text, as the
        // constructor call below expects.
        int[] ids = {R.id.appBarMenuScreen, R.id.view_menuNameInfo, R.id.recyclerViewMenuItem,
                R.id.view_logout, R.id.txt_app_version};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the full package:id/name form, so the message names the
                // missing view.
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // Throws ClassCastException if the root is not a ConstraintLayout or a child is not of the
        // expected class.
        return new MenuVigoLifeBinding((ConstraintLayout) rootView, views[0], (ConstraintLayout) views[1],
                (RecyclerView) views[2], (ConstraintLayout) views[3], (TextView) views[4]);
    }
}
