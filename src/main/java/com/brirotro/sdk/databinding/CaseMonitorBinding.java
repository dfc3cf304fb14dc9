/*
 * Finds nine child views of the monitoring status layout by ID and holds them in typed fields next
 * to the root RelativeLayout. inflate creates the view tree and passes it to bind. bind looks up
 * each ID in a fixed order whose positions match the private constructor's parameters, so the two
 * lists must change together. Only bind creates instances.
 */
package com.brirotro.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvinex.progressbar.ProgressBar;

import vigo.life.android.R;

/**
 * View binding of fragment_monitoring_status under the names CaseMonitorFragment uses.
 */
public final class CaseMonitorBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final TextView labelEndDate;

    @NonNull
    public final TextView labelEndTime;

    @NonNull
    public final TextView labelStartDate;

    @NonNull
    public final TextView labelStartTime;

    @NonNull
    public final ProgressBar progressView;

    @NonNull
    public final TextView valueEndDate;

    @NonNull
    public final TextView valueEndTime;

    @NonNull
    public final TextView valueStartDate;

    @NonNull
    public final TextView valueStartTime;

    private CaseMonitorBinding(@NonNull RelativeLayout rootView, @NonNull TextView labelEndDate,
                               @NonNull TextView labelEndTime, @NonNull TextView labelStartDate,
                               @NonNull TextView labelStartTime, @NonNull ProgressBar progressView,
                               @NonNull TextView valueEndDate, @NonNull TextView valueEndTime,
                               @NonNull TextView valueStartDate, @NonNull TextView valueStartTime) {
        this.root = rootView;
        this.labelEndDate = labelEndDate;
        this.labelEndTime = labelEndTime;
        this.labelStartDate = labelStartDate;
        this.labelStartTime = labelStartTime;
        this.progressView = progressView;
        this.valueEndDate = valueEndDate;
        this.valueEndTime = valueEndTime;
        this.valueStartDate = valueStartDate;
        this.valueStartTime = valueStartTime;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static CaseMonitorBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root gets layout params from it, while false keeps the
        // inflater from attaching it. The view is attached below only when the caller asks.
        View root = inflater.inflate(R.layout.fragment_monitoring_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaseMonitorBinding bind(@NonNull View rootView) {
        // Order matters: index 4 is the progress bar and the rest are text views, as the casts
        // below assume.
        int[] ids = {R.id.label_end_date, R.id.label_end_time, R.id.label_start_date, R.id.label_start_time,
                R.id.pb_remaining_days, R.id.end_date, R.id.end_time, R.id.start_date, R.id.start_time};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // The first ID not found stops the loop, and its resource name goes into the message.
            // A missing end_time view, for example, gives an exception that names that ID.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // A view found under the right ID but of another type fails here with a
        // ClassCastException. The root must itself be a RelativeLayout.
        return new CaseMonitorBinding((RelativeLayout) rootView, (TextView) views[0], (TextView) views[1],
                (TextView) views[2], (TextView) views[3], (ProgressBar) views[4], (TextView) views[5],
                (TextView) views[6], (TextView) views[7], (TextView) views[8]);
    }
}
