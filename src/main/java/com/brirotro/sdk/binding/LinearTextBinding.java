/*
 * Inflates or wraps the linear_text layout and exposes its views as typed fields. Both inflate
 * overloads end in bind, which casts the root to LinearLayout and then finds the text view by id.
 * The same root object fills both the private root returned by getRoot and the public container
 * field.
 */
package com.brirotro.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import vigo.life.android.R;

/**
 * Binding for a LinearLayout root that must hold an AppCompatTextView child with id
 * R.id.textView.
 */
public final class LinearTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatTextView textView;

    private LinearTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                              @NonNull AppCompatTextView textView) {
        this.root = rootView;
        this.container = container;
        this.textView = textView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearTextBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and added by hand afterwards, so the returned
        // root is the layout's own top view and not the parent; attachToParent true therefore
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.linear_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearTextBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout fails here with ClassCastException before any child
        // lookup.
        LinearLayout container = (LinearLayout) rootView;

        int id;
        // The labelled block lets the found case return from inside it, while break falls through
        // to build the error text from the resource name of the missing id.
        missingId: {
            id = R.id.textView;
            AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new LinearTextBinding((LinearLayout) rootView, container, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
