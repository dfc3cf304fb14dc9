/*
 * Concrete binding for the dashboard layout. The public constructor has mapBindings put the root
 * into slot 0 and the navigation view into slot 1, then passes them up, so the root fills both
 * container and rootLayout. dirtyFlags tracks rebinding under the instance lock: invalidateAll
 * sets it, hasPendingBindings reports it and executeBindings clears it.
 */
package com.brirotro.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vigo.life.android.R;

/**
 * Binds activity_dash_board_screen. Its one variable is viewModel.
 */
public class DashBoardScreenBinding extends ActivityDashBoardBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Gives the navigation view slot 1 of the two-slot array that mapBindings fills below.
        sViewsWithIds.put(R.id.nav_view, 1);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DashBoardScreenBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DashBoardScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping has read it, then setRootTag links this binding to
        // the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already set dirtyFlags to all ones after super returned. This
        // replaces that with 0x2, so a rebind is pending from the start.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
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
        // Only variable ID 1 is accepted. Any other ID changes nothing and returns false.
        if (1 == variableId) {
            setViewModel((com.velvinex.life.viewmodel.HomeScreenViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.velvinex.life.viewmodel.HomeScreenViewModel ViewModel) {
        // Only stores the view model. executeBindings reads nothing from it, so no flag is set.
        this.mViewModel = ViewModel;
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
