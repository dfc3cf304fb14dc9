/*
 * Builds a ReportModel for one day from heart-rate samples and events. One pass over the events
 * collects AFib and pause counts, durations and heart rates per range. A second pass over the
 * samples fills the time spent in each heart-rate range and the recording span.
 */
package com.brirotro.sdk.report2;

import androidx.annotation.Keep;

import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.List;

/**
 * 当天的心率以及房颤分析
 */
@Keep
public class DailyAnalysis {

    /**
     * Returns null when either list is null or empty; each sample is counted as 1000 ms of
     * recording.
     */
    public ReportModel doAnalysis(List<SampleData> sampleDataList, List<Event> eventList) {
        if (sampleDataList == null || sampleDataList.isEmpty()) {
            return null;
        }
        if (eventList == null || eventList.isEmpty()) {
            return null;
        }
        ReportModel reportModel = new ReportModel();

        double afRR = 0;
        int afCount = 0;
        for (Event event : eventList) {
            if (event.eventType == Event.EventType.AFib) {
                reportModel.totalAF++;
                double hr = event.getAvgHeartRate();
                int hrRangeIndex = ReportModel.getHRRangeIndex(hr);
                long duration = event.endTime - event.startTime;
                // The strict comparison keeps the first of several equally long AFib episodes,
                // together with its heart rate.
                if (duration > reportModel.longestAFDuration) {
                    reportModel.longestAFDuration = duration;
                    reportModel.HRDuringLongestAFEpisode = (long) hr;
                }
                afRR += hr;
                afCount++;
                reportModel.HRRangeModels[hrRangeIndex].AFEpisode++;
                reportModel.HRRangeModels[hrRangeIndex].AFDuration += duration;
            }

            if (event.eventType == Event.EventType.Pause) {
                reportModel.totalPause++;
                long duration = event.endTime - event.startTime;
                if (duration > reportModel.longestPauseDuration) {
                    reportModel.longestPauseDuration = duration;
                }
            }
        }

        // This is a ratio of event counts, not of time: 3 AFib events among 12 events give 0.25.
        reportModel.AFBurden = (float) afCount / (float) eventList.size();
        reportModel.averageHR = (int) (afRR / afCount);

        for (SampleData sd : sampleDataList) {
            int hr = sd.getData(DataType.DataKey.hr);
            int hrRangeIndex = ReportModel.getHRRangeIndex(hr);
            reportModel.HRRangeModels[hrRangeIndex].HRDuration += 1000;
        }

        for (HRRangeModel HR : reportModel.HRRangeModels) {
            // The integer division runs first: 300 samples in a range give 300000 / 1000 * 100 =
            // 30000, and over 1200 samples that is 25.0 percent.
            HR.HRPercentage = ((float) (HR.HRDuration / 1000 * 100)) / sampleDataList.size();
        }
        reportModel.recordingDuration = ((long) sampleDataList.size()) * 1000;

        SampleData sampleDataStart = sampleDataList.get(0);
        SampleData sampleDataEnd = sampleDataList.get(sampleDataList.size() - 1);
        reportModel.recordingStartTime = sampleDataStart.getData(DataType.DataKey.time);
        reportModel.recordingEndTime = sampleDataEnd.getData(DataType.DataKey.time);

        return reportModel;
    }
}
