/*
 * Concrete binding for the help layout. sViewsWithIds gives each of the nine views a slot from 1
 * to 9, and mapBindings fills a ten-slot array with the root LinearLayout at 0. The private
 * constructor then hands slots 1 to 9 up in the order FragmentHelpBinding expects. dirtyFlags
 * records whether a rebind is pending and is guarded by the instance lock.
 */
package com.brirotro.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vigo.life.android.R;

/**
 * Binds fragment_help. No binding variables exist, so executeBindings only clears the dirty flags.
 */
public class HelpFragmentBindingImpl extends FragmentHelpBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.etSearch, 1);
        sViewsWithIds.put(R.id.flSearch, 2);
        sViewsWithIds.put(R.id.llEmpty, 3);
        sViewsWithIds.put(R.id.rvQuestions, 4);
        sViewsWithIds.put(R.id.rvTopView, 5);
        sViewsWithIds.put(R.id.toolbar_layout, 6);
        sViewsWithIds.put(R.id.topViewContainer, 7);
        sViewsWithIds.put(R.id.tvNoData, 8);
        sViewsWithIds.put(R.id.tvTitle, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;

    public HelpFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: index 0 for the root and 1 to 9 for the views mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private HelpFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared after mapping, and setRootTag then ties this binding to the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already set dirtyFlags to all ones. This lowers it to 0x1, which
        // is still nonzero, and asks for a rebind.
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
            // Returns true for every variableId, though nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldCount is 0, so no fields are observed and a change never calls for a rebind.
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
