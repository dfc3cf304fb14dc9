/*
 * Dialog fragment that shows a date picker and hands the chosen date back through the fragment
 * result API, as a dd/MM/yyyy string under SELECTED_DATE with request key REQUEST_KEY. The
 * calendar field starts at the creation time and is updated on each selection, so a later dialog
 * from the same instance opens on the last chosen date. A view lookup cache is filled by
 * findCachedView and emptied when the view is destroyed.
 */
package com.brirotro.sdk.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Maps view ids to views already found by findCachedView; emptied in onDestroyView so views
     * from a destroyed hierarchy are not returned.
     */
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    @NotNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int year = this.calendar.get(Calendar.YEAR);
        int month = this.calendar.get(Calendar.MONTH);
        int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        // This fragment is passed as the listener, so the user's choice arrives in onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.requireActivity(), this, year, month, day);
        return datePickerDialog;
    }

    /**
     * month is zero-based, as in Calendar, so 0 is written as 01; Locale.ENGLISH keeps the digits
     * ASCII whatever the device locale.
     */
    @Override
    public void onDateSet(@Nullable DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String selectedDate = (new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(calendar.getTime()));
        Bundle bundle = new Bundle();
        bundle.putString("SELECTED_DATE", selectedDate);

        // Delivered to whichever listener the parent fragment manager has registered for
        // REQUEST_KEY.
        FragmentKt.setFragmentResult(this, "REQUEST_KEY", bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns null if the fragment has no view yet or no view has this id; misses are not cached,
     * so a later call retries the lookup.
     */
    @Nullable
    public View findCachedView(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            } else {
                view = root.findViewById(id);
                if (view == null) {
                    return null;
                } else {
                    this.viewCache.put(id, view);
                    return view;
                }
            }
        } else {
            return view;
        }
    }
}
