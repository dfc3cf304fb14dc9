/*
 * Inflates or wraps the text_view layout, whose root is itself the AppCompatTextView. There is no
 * child lookup, so bind only null-checks and casts, and one view object fills both the private
 * root and the public textView field.
 */
package com.brirotro.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import vigo.life.android.R;

import java.util.Objects;

public final class TextViewBinding implements ViewBinding {
    @NonNull
    private final AppCompatTextView root;

    @NonNull
    public final AppCompatTextView textView;

    private TextViewBinding(@NonNull AppCompatTextView rootView, @NonNull AppCompatTextView textView) {
        this.root = rootView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public AppCompatTextView getRoot() {
        return root;
    }

    @NonNull
    public static TextViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Added by hand when attachToParent is true, so that case needs a non-null parent.
        View root = inflater.inflate(R.layout.text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextViewBinding bind(@NonNull View rootView) {
        // A null view fails here with a NullPointerException mentioning rootView, and a view of
        // another type fails on the cast below.
        Objects.requireNonNull(rootView, "rootView");
        AppCompatTextView rootView2 = (AppCompatTextView) rootView;

        return new TextViewBinding((AppCompatTextView) rootView, rootView2);
    }
}
