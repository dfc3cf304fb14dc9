/*
 * Holds one detected event from a device: its type, timing, a tag marking start, append or end,
 * and the samples collected so far, which addData appends to a list that getDataList exposes
 * directly.
 */
package com.brirotro.sdk.model;

import org.apache.commons.lang3.StringUtils;
import com.brirotro.sdk.model.common.DataType;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable {

    public Device device;
    public EventType eventType;

    public Tag eventTag;//用于告诉sdk用户将要做增加操作的模式

    public long eventId;

    public long startTime;
    public long endTime;

    public String extras;

    public boolean flash;

    /**
     * Starts empty rather than null, so addData and getAvgHeartRate work on a new Event.
     */
    public ArrayList<SampleData> dataList = new ArrayList<>();

    public long getEventId() {
        return eventId;
    }

    public Tag getEventTag() {
        return eventTag;
    }

    public enum Tag {
        Start,
        Append,
        End
    }

    public void setEventTag(Tag eventTag) {
        this.eventTag = eventTag;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void addData(SampleData data) {
        dataList.add(data);
    }

    public ArrayList<SampleData> getDataList() {
        return dataList;
    }


    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Device getDevice() {
        return device;
    }

    public double getAvgHeartRate() {
        // Heart rates are summed as ints and divided by size times 1.0 to get a floating result:
        // samples of 60 and 71 give 131 / 2.0 = 65.5. An empty list gives 0 / 0.0, which is NaN
        // rather than an exception.
        int sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            SampleData sampleData = dataList.get(i);
            int hr = (int) sampleData.getData(DataType.DataKey.hr);
            sum = sum + hr;
        }
        return sum / (dataList.size() * 1.0);
    }


    public enum EventType {
        Unknown,
        Unclassified,
        Normal,
        Activity,
        Pause,
        AFib
    }


    @Override
    public String toString() {
        // Prints only the sample count, not the samples, and leaves out extras when it is null or
        // empty.
        return "Event{" +
                "device=" + device +
                ", eventType=" + eventType +
                ", eventTag=" + eventTag +
                ", eventId=" + eventId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", flash=" + flash +
                (StringUtils.isEmpty(extras) ? "" :", extras=" + extras)+
                ", dataList.size=" + dataList.size() +
                '}';
    }
}
