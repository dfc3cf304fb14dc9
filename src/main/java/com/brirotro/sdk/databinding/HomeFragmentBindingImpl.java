/*
 * Concrete binding for the home layout, whose root is a NestedScrollView. sViewsWithIds gives the
 * five views slots 1 to 5, and mapBindings fills a six-slot array with the root at 0. The
 * constructor then passes slots 1 to 5 up in HomeFragmentBinding's order. dirtyFlags, guarded by
 * the instance lock, records whether a rebind is pending.
 */
package com.brirotro.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vigo.life.android.R;

/**
 * Binds fragment_home. No binding variables exist, so executeBindings only clears the dirty flags.
 */
public class HomeFragmentBindingImpl extends HomeFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.content_layout, 1);
        sViewsWithIds.put(R.id.content_view, 2);
        sViewsWithIds.put(R.id.ecg_fragment, 3);
        sViewsWithIds.put(R.id.header_fragment, 4);
        sViewsWithIds.put(R.id.monitoring_fragment, 5);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView rootLayout;

    public HomeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * A view found for an ID but of another type fails in the casts below with a
     * ClassCastException.
     */
    private HomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.rootLayout = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the tag read from the root while mapping, then setRootTag ties this binding to
        // the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers set dirtyFlags to all ones after super returns. This replaces the
        // value with 0x1 and requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Reports every variableId as set, although none is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
