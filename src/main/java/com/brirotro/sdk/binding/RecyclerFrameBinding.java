/*
 * Inflates or wraps the recycler_frame layout and exposes its views as typed fields. Each inflate
 * path ends in bind, which casts the root to FrameLayout and requires a RecyclerView child with id
 * recyclerView. The root object is held twice, privately for getRoot and publicly as frame.
 */
package com.brirotro.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import vigo.life.android.R;

/**
 * Binding for a FrameLayout root that must hold a RecyclerView child with id
 * R.id.recyclerView.
 */
public final class RecyclerFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final RecyclerView recyclerView;

    private RecyclerFrameBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame,
                                 @NonNull RecyclerView recyclerView) {
        this.root = rootView;
        this.frame = frame;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerFrameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerFrameBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly; when attachToParent is true, addView is called on
        // parent, so that case needs a non-null parent.
        View root = inflater.inflate(R.layout.recycler_frame, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerFrameBinding bind(@NonNull View rootView) {
        // A root of any other type fails with ClassCastException here, before the child lookup
        // runs.
        FrameLayout frame = (FrameLayout) rootView;

        int id;
        // Breaking out of this block is the only way to reach the throw, which names the missing
        // id through its resource name.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new RecyclerFrameBinding((FrameLayout) rootView, frame, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
