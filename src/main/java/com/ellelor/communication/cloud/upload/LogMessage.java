/*
 * Each section builder fills one section's ordered field map, and MessageBuilder puts the finished
 * sections under the fixed keys app, device, sdk, event and stats. toJson() then turns every
 * section into a nested object, and a list of sections into an array. A section that is never set
 * does not appear in the output.
 */
package com.ellelor.communication.cloud.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One event reported by SematextReporter: sections for the app, the phone, the SDK with its
 * devices, the event and the device's connection counters, each built with its builder and
 * written out as one JSON object.
 */
public class LogMessage {
    /**
     * build() passes a copy of the builder's map, so calling the builder's setters later does not
     * change this message, but the Section objects themselves are shared.
     */
    private final Map<String, Section> sections;

    private LogMessage(Map<String, Section> sections) {
        this.sections = sections;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException stops the loop; the sections added before it stay, and that partial
        // object is returned.
        try {
            for (Map.Entry<String, Section> entry : sections.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // The JSON is rebuilt on each call, so it shows the sections' current fields.
        return toJson().toString();
    }

    /** Named fields of one section; a list of sections becomes a JSON array. */
    static class Section {
        /**
         * Builders write into this map directly; setting a key again keeps its first position and
         * takes the last value.
         */
        final Map<String, Object> fields = new LinkedHashMap<String, Object>();

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                Object value = entry.getValue();
                // Among the shown builders, only SdkSection's devices field holds a List, and each
                // item must be a Section for the cast to work.
                if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        array.put(((Section) item).toJson());
                    }
                    json.put(entry.getKey(), array);
                } else {
                    // JSONObject.put with a null value removes the key, so a setter given null
                    // leaves that field out.
                    json.put(entry.getKey(), value);
                }
            }
            return json;
        }
    }

    public static class AppSection extends Section {
        public static class AppSectionBuilder {
            /**
             * build() returns this same instance, so setters called after build() still change the
             * section that was handed out.
             */
            private final AppSection section = new AppSection();

            public AppSectionBuilder setPackageName(String value) {
                section.fields.put("package_name", value);
                return this;
            }

            public AppSectionBuilder setVersionCode(String value) {
                section.fields.put("version_code", value);
                return this;
            }

            public AppSectionBuilder setVersionName(String value) {
                section.fields.put("version_name", value);
                return this;
            }

            public AppSection build() {
                return section;
            }
        }
    }

    public static class DeviceSection extends Section {
        public static class DeviceSectionBuilder {
            private final DeviceSection section = new DeviceSection();

            /**
             * Every device value is a String, memory and battery included, so the caller formats
             * numbers first.
             */
            private DeviceSectionBuilder put(String key, String value) {
                section.fields.put(key, value);
                return this;
            }

            public DeviceSectionBuilder setDeviceId(String value) {
                return put("device_id", value);
            }

            public DeviceSectionBuilder setModel(String value) {
                return put("model", value);
            }

            public DeviceSectionBuilder setOsVersion(String value) {
                return put("os_version", value);
            }

            public DeviceSectionBuilder setCountry(String value) {
                return put("country", value);
            }

            public DeviceSectionBuilder setLanguage(String value) {
                return put("language", value);
            }

            public DeviceSectionBuilder setMemory(String value) {
                return put("memory", value);
            }

            public DeviceSectionBuilder setBattery(String value) {
                return put("battery", value);
            }

            public DeviceSectionBuilder setNetworkType(String value) {
                return put("network_type", value);
            }

            public DeviceSectionBuilder setWifiInfo(String value) {
                return put("wifi_info", value);
            }

            public DeviceSection build() {
                return section;
            }
        }
    }

    public static class SdkSection extends Section {
        public static class SdkSectionBuilder {
            private final SdkSection section = new SdkSection();

            public SdkSectionBuilder setVersion(String value) {
                section.fields.put("version", value);
                return this;
            }

            /**
             * The list is stored, not copied, so changes made to it before toJson() show up; each
             * element becomes one object in the devices array.
             */
            public SdkSectionBuilder setDevices(List<StatsSection> devices) {
                section.fields.put("devices", devices);
                return this;
            }

            public SdkSection build() {
                return section;
            }
        }
    }

    public static class EventSection extends Section {
        public static class EventSectionBuilder {
            private final EventSection section = new EventSection();

            public EventSectionBuilder setEventGroup(String value) {
                section.fields.put("event_group", value);
                return this;
            }

            public EventSectionBuilder setEventDetail(String value) {
                section.fields.put("event_detail", value);
                return this;
            }

            public EventSectionBuilder setEventType(String value) {
                section.fields.put("event_type", value);
                return this;
            }

            public EventSection build() {
                return section;
            }
        }
    }

    /**
     * A device's connection counters, used both as the top-level stats section and as the items of
     * the SDK devices list; the counts are passed as strings.
     */
    public static class StatsSection extends Section {
        public static class StatsSectionBuilder {
            private final StatsSection section = new StatsSection();

            private StatsSectionBuilder put(String key, String value) {
                section.fields.put(key, value);
                return this;
            }

            public StatsSectionBuilder setMac(String value) {
                return put("mac", value);
            }

            public StatsSectionBuilder setType(String value) {
                return put("type", value);
            }

            public StatsSectionBuilder setSuccessTimes(String value) {
                return put("success_times", value);
            }

            public StatsSectionBuilder setFailedTimes(String value) {
                return put("failed_times", value);
            }

            public StatsSectionBuilder setRetryTimes(String value) {
                return put("retry_times", value);
            }

            public StatsSection build() {
                return section;
            }
        }
    }

    public static class MessageBuilder {
        /**
         * Setting a section again replaces it but keeps its first key position.
         */
        private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

        public MessageBuilder setApp(AppSection section) {
            sections.put("app", section);
            return this;
        }

        public MessageBuilder setDevice(DeviceSection section) {
            sections.put("device", section);
            return this;
        }

        public MessageBuilder setSdk(SdkSection section) {
            sections.put("sdk", section);
            return this;
        }

        public MessageBuilder setEvent(EventSection section) {
            sections.put("event", section);
            return this;
        }

        public MessageBuilder setStats(StatsSection section) {
            sections.put("stats", section);
            return this;
        }

        public LogMessage build() {
            // The copy lets one builder make several messages, e.g. build(), then setEvent(other),
            // then build() again gives two messages whose events differ.
            return new LogMessage(new LinkedHashMap<String, Section>(sections));
        }
    }
}
