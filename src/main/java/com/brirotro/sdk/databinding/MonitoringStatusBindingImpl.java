/*
 * Finds the monitoring status views and passes them to MonitoringStatusBinding. A static table
 * numbers fourteen view ids 1 to 14, mapBindings collects them plus the root into a fifteen-slot
 * array, and the private constructor reorders those slots into the superclass's alphabetical
 * parameter list. The root RelativeLayout stays in slot 0 and in a local field. No variables or
 * expressions are bound, so the dirty-flag cycle is only invalidateAll setting a bit,
 * hasPendingBindings seeing it and executeBindings clearing it.
 */
package com.brirotro.sdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vigo.life.android.R;

public class MonitoringStatusBindingImpl extends MonitoringStatusBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow this table. A new id needs both an entry here and a matching
        // position in the constructor call below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cl_main, 1);
        sViewsWithIds.put(R.id.monitoring_status, 2);
        sViewsWithIds.put(R.id.label_start_date, 3);
        sViewsWithIds.put(R.id.start_date, 4);
        sViewsWithIds.put(R.id.label_end_date, 5);
        sViewsWithIds.put(R.id.end_date, 6);
        sViewsWithIds.put(R.id.label_start_time, 7);
        sViewsWithIds.put(R.id.start_time, 8);
        sViewsWithIds.put(R.id.label_end_time, 9);
        sViewsWithIds.put(R.id.end_time, 10);
        sViewsWithIds.put(R.id.pb_remaining_days, 11);
        sViewsWithIds.put(R.id.rl_ecg_recording_info, 12);
        sViewsWithIds.put(R.id.img_info, 13);
        sViewsWithIds.put(R.id.txt_ecg_record_status, 14);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public MonitoringStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots: the root at index 0 plus the fourteen ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private MonitoringStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example mapping: endDate, the second field, receives bindings[6], which the table
        // assigns to R.id.end_date, and pbRemainingDays receives bindings[11],
        // R.id.pb_remaining_days, cast to the imported progress bar class.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (com.velvinex.progressbar.ProgressBar) bindings[11]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            );
        // Slot 0 is the root. This cast requires the layout's root to be a RelativeLayout.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings return true until executeBindings
                // resets the flags to 0.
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
            // The id and value are ignored, and true is returned for every call.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No view is written; resetting the flags alone ends the pending state.
            dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
