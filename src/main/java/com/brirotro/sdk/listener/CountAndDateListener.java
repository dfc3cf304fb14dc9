/*
 * Callback pair that reports a changed count and a changed date, the date annotated as non-null.
 */
package com.brirotro.sdk.listener;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public interface CountAndDateListener {

    public void onCountChanged(int count);

    public void onDateChanged(@NotNull Calendar date);
}
