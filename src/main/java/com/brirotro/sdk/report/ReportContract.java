/*
 * Defines both sides of a report screen. The presenter is Startable: it loads and refreshes
 * reports and opens one by id. The view is a ValueCallback typed on the presenter and shows
 * loading, reports, cases, details, a load error or an empty state. Reports may be null, while
 * cases and details are annotated non-null.
 */
package com.brirotro.sdk.report;

import com.brinerio.models.CaseDetails;
import com.brinerio.models.ReportsDetails;
import com.brinerio.models.VigoReports;
import com.brirotro.sdk.control.Startable;
import com.brirotro.sdk.control.ValueCallback;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReportContract {

    interface ReportView extends ValueCallback<ReportPresenter> {
        void setLoading(boolean loading);
        void showReports(@Nullable VigoReports vigoReports);
        void showCases(@NotNull List<CaseDetails> cases);
        void showReportDetails(@NotNull ReportsDetails reportsDetails);
        void showLoadError();
        void showEmpty();
        void hideLoading();
    }

    interface ReportPresenter extends Startable {
        void refreshReports();
        void loadReports();
        void openReport(@NotNull String reportId);

    }
}
