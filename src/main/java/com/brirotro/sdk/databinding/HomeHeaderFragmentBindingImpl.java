/*
 * Concrete binding for the home header layout. mapBindings fills a two-slot array with the root
 * LinearLayout at slot 0 and the text view at slot 1, the slot that sViewsWithIds gives
 * patient_name. The constructor hands slot 1 up. dirtyFlags, guarded by the instance lock, records
 * whether a rebind is pending.
 */
package com.brirotro.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vigo.life.android.R;

/**
 * Binds fragment_home_header. No binding variables exist, so executeBindings only clears the dirty flags.
 */
public class HomeHeaderFragmentBindingImpl extends HomeHeaderFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.patient_name, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public HomeHeaderFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private HomeHeaderFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag read while mapping, then setRootTag ties this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // After super returns, field initializers set dirtyFlags to all ones. This lowers it to
        // 0x1 and requests a rebind.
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
                // Any nonzero flag counts as pending, including the initial all-ones value.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Reports every variableId as set, though nothing is stored.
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
