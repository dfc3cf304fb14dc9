package com.brirotro.sdk.afib;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.BrirotroLibrary;
import com.brirotro.sdk.data.stream.afib.EventHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups consecutive RRI window events and emits AFib start, append and end events, based on how
 * many events in a group are AFib.
 */
public class AfibEventDetector {

    /**
     * method for judge event gap, only two events within 120 seconds could be judge as continuous event.
     * Returns: true if two events within 120 seconds, false if gap is more than 120 seconds.
     */
    public static boolean isContinuous(Event preEvent, Event event) {
        // A null on either side throws instead of returning false.
        if (preEvent == null || event == null)
            throw new RuntimeException("can not compare a null data");

        try {
            long preEndTime = preEvent.getEndTime();
            long startTime = event.getStartTime();
            long span_afib = startTime - preEndTime;
            // The gap must be strictly between 0 and 120000 ms; overlapping or out-of-order events
            // count as a break.
            return 0 < span_afib && span_afib < 120 * 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Event preEdgeEvent;
    public ArrayList<Event> edgeEventList = new ArrayList<>();
    public long afibEventId = -1;

    public volatile boolean isCurrentEventStarted = false;

    /**
     * These thresholds are static, so setCountThresholds changes them for every detector instance.
     */
    public static int totalCount = 10;
    public static int validCount = 5;
    public boolean flash;


    public AfibEventDetector(boolean flash) {
        this.flash = flash;
    }

    /**
     * rri window group(10 times) count for Afib judgement
     * @param totalCount continuous total count for listen
     * @param validCount af count for cont
     */
    public static void setCountThresholds(int totalCount, int validCount) {
        AfibEventDetector.totalCount = totalCount;
        AfibEventDetector.validCount = validCount;
    }


    /**
     * clear data, reusable
     */
    public void reset() {
        // Leaves isCurrentEventStarted and afibEventId untouched, so an open AFib event stays open
        // through a reset.
        clearEdgeEvents();
        preEdgeEvent = null;
    }


    /**
     * judge rri window event gap for Afib judgement
     * if continuous is true and af count >= validCount,
     * this is a afib event,
     * look for the EVENT_START and EVENT_END edge of afib
     * then merge the edge list for a whole afib event.
     *
     * @return return a event of whole afib , null for not edge events,isCurrentEventStarted for keep going into afib.
     */
    public final Event judgeEventEdge(Device device, DataReceiveListener listener, Event event) {
        // skip null values
        if (event == null) {
            return null;
        }

        // init the first value, will not run judgement mechanism
        if (preEdgeEvent == null) {
            addEdgeEvent(event);
            return null;
        }

        // check time continuous, if not, clear all
        boolean isContinious = isContinuous(preEdgeEvent, event);
        if (!isContinious) {
            EventHandler.log("judgeEventEdge isContinious = " + false + ", preEdgeEvent = " + preEdgeEvent + ", event = " + event, flash);
            // A break in time drops the partial group, and the new event starts the next one.
            clearEdgeEvents();
            addEdgeEvent(event);
            return null;
        }

        addEdgeEvent(event);

        // check list size,for continuous grouping,not reach the group size ,wait for more date
        if (edgeEventList.size() < totalCount) {
            return null;
        }

        // remove old data for the group size less than or equal to group size
        while (edgeEventList.size() > totalCount) {
            edgeEventList.remove(0);
        }

        return judgeAfibGroup(device, listener, edgeEventList);
    }

    /**
     * Afib group judgement
     */
    public final Event judgeAfibGroup(Device device, DataReceiveListener listener, ArrayList<Event> edgeEventList) {
        int afibCount = countAfibEvents(edgeEventList);
        // With the defaults, 5 or more AFib events out of 10 make an AFib group.
        boolean isAfibGroup = isAfibCount(afibCount, validCount);

        Event event = null;
        EventHandler.log("judgeEventEdge, isAfibGroup = " + isAfibGroup + ", isCurrentEventStarted = "
                + isCurrentEventStarted + ", sTotalCount = " + totalCount + ", sValidCount = " + validCount
                + ", afibCount = " + afibCount,flash);

        // afib group handle

        if (isAfibGroup) {
            // for EVENT_START tag
            Event mergedEvent = mergeEvents(edgeEventList, Event.Tag.Start);
            mergedEvent.extras = totalCount + "/" + validCount + "/" + afibCount;
            // for continuous afib, merged into one event, output as EVENT_APPEND
            if (isCurrentEventStarted) {
                event = mergeEvents(edgeEventList, Event.Tag.Append);
                // Append events reuse the id of the Start event, so listeners can tie them
                // together.
                event.eventId = afibEventId;
            } else {
                isCurrentEventStarted = true;
                event = mergeEvents(edgeEventList, Event.Tag.Start);
                // The id is the start time of the merged Start event.
                event.eventId = event.startTime;
                afibEventId = event.eventId;
            }
            event.extras = totalCount + "/" + validCount + "/" + afibCount;
            EventHandler.publishEvent(device, listener, event);
        } else {
            // not afib group, output EVENT_END
            if (isCurrentEventStarted) {
                isCurrentEventStarted = false;
                event = mergeEvents(edgeEventList, Event.Tag.End);
                // End events are published with an empty data list.
                event.dataList = new ArrayList<>();
                event.eventId = afibEventId;
                event.extras = totalCount + "/" + validCount + "/" + afibCount;
                EventHandler.publishEvent(device, listener, event);
            } else {
                event = null;
            }
            afibEventId = -1;
        }

        if (event != null) {
            EventHandler.log("there is a afib event: device = " + device + ", listener = " + listener + ", event = " + event,flash);
        }

        // Groups do not overlap; the next decision waits for totalCount fresh continuous events.
        clearEdgeEvents();

        return event;
    }

    /**
     * for rri window afib detective ,
     * calculate afib predict for the data and isActivity
     * judge the event edge
     * return a event for typing , a afib event with tag or null
     */
    public Event handleAfibEvent(Device device, DataReceiveListener listener, ArrayList<SampleData> dataList, double[] rriWindow) {
        // dataList must not be empty, or get(0) throws.
        EventHandler.log("handleAfibEvent, dataList startTime: " + dataList.get(0).getData(DataType.DataKey.time)
                + ", dataList endTime = " + dataList.get(dataList.size() - 1).getData(DataType.DataKey.time),flash);
        int afibResult = BrirotroLibrary.afib_predict(rriWindow);
        boolean isActivity = isActivity(dataList);
        EventHandler.log("handleAfibEvent, afib_predict = " + afibResult + ", isActivity = " + isActivity,flash);
        Event event = null;
        if (afibResult == 1) {
            // An AFib prediction during activity is tagged Activity, so it does not count toward
            // afibCount.
            if (isActivity) {
                // if the data is activity, the tag and startTime is newly
                event = EventHandler.getEvent(device, Event.EventType.Activity, dataList, flash);
                event.eventId = event.getStartTime();
            } else {
                event = EventHandler.getEvent(device, Event.EventType.AFib, dataList, flash);
            }
        } else if (afibResult <= 0) {
            // A negative result is an error code; it is logged and then handled like no AFib.
            if (afibResult < 0) {
                LogUtils.e("afib detect on error: code = " + afibResult);
            }
            // no afib, or an error code
            event = EventHandler.getEvent(device, Event.EventType.Unknown, dataList, flash);
            // no afib , every event is new
            event.eventId = event.getStartTime();
        } else {
            event = EventHandler.getEvent(device, Event.EventType.Unknown, dataList, flash);
            // no afib , every event is new
            event.eventId = event.getStartTime();
        }

        return judgeEventEdge(device, listener, event);
    }


    public final void addEdgeEvent(Event event) {
        preEdgeEvent = event;
        edgeEventList.add(event);
        EventHandler.log("judgeEventEdge, add event = " + event.toString() + ", edgeEventList.size = " + edgeEventList.size(),flash);
    }

    public final void clearEdgeEvents() {
        edgeEventList.clear();
    }

    /**
     * Returns: true if activity count is more than half total count
     */
    public final boolean isActivity(ArrayList<SampleData> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        int activityCount = 0;
        for (int i = 0; i < dataList.size(); i++) {
            // Unboxing throws NullPointerException if a sample lacks the activity key.
            boolean isActivity = (boolean) dataList.get(i).getData(DataType.DataKey.activity);
            if (isActivity) {
                activityCount++;
            }
        }

        // A strict majority is needed; 5 of 10 is not activity.
        return activityCount * 2 > dataList.size();
    }

    public final boolean isAfibCount(int afibCount, int validCount) {
        return afibCount >= validCount;
    }

    public final int countAfibEvents(ArrayList<Event> list) {
        int afibCount = 0;
        for (int i = 0; i < list.size(); i++) {
            //  afib count calculation
            if (list.get(i).getEventType() == Event.EventType.AFib) {
                afibCount++;
            }
        }
        return afibCount;
    }

    public final Event mergeEvents(List<Event> list, Event.Tag mergeType) {
        Event event = new Event();
        event.eventType = Event.EventType.AFib;
        // list must not be empty, and the merged data must not be empty either, since the start
        // and end times read its first and last samples.
        event.device = list.get(0).device;
        // A Start merge drops the leading events before the first AFib one, so its start time is
        // that of the first AFib window.
        if (mergeType == Event.Tag.Start) {
            boolean hasTag = false;
            for (int i = 0; i < list.size(); i++) {
                if (!hasTag) {
                    if (list.get(i).eventType == Event.EventType.AFib) {
                        event.dataList.addAll(list.get(i).dataList);
                        hasTag = true;
                    }

                } else {
                    event.dataList.addAll(list.get(i).dataList);
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                event.dataList.addAll(list.get(i).dataList);
            }
        }

        event.eventTag = mergeType;
        event.startTime = (long) event.dataList.get(0).getData(DataType.DataKey.time);
        event.flash = this.flash;
        event.endTime = (long) event.dataList.get(event.dataList.size() - 1).getData(DataType.DataKey.time);
        return event;
    }

}
