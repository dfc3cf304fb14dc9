/*
 * Collects glucose records sent by one Bluetooth glucose meter and reports them when a
 * record-access request completes. Characteristic-change events for this device are routed by
 * characteristic UUID to a record-access handler, a measurement parser or a context parser. Each
 * parsed measurement becomes a GlucoseRecord in the records map, keyed by sequence number. A
 * context notification only attaches to a record already in the map, so the measurement must
 * arrive first. On completion the records are sorted, converted to SampleData, posted for saving
 * and to the callback, and the highest sequence number is stored per device in MMKV. Subclasses
 * supply only the request bytes.
 */
package com.brirotro.sdk.device.sig.glucose.command;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.brirotro.no.nordicsemi.android.nrftoolbox.gls.GlucoseRecord;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.bp5s.DeviceHub;
import com.brirotro.sdk.bp5s.GlucoseDeviceMaster;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.device.sig.racp.AbsBleSigCommand;
import com.brirotro.sdk.sensorstatus.SensorStatusAnnunciation;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.common.callback.DateTimeDataCallback;
import no.nordicsemi.android.ble.data.Data;

abstract public class BaseGlucoseRecordsCommand extends AbsBleSigCommand {
    /**
     * Log tag passed to LogUtils.w when a context notification has no matching record.
     */
    public static String TAG = "BaseRecordsCommand";
    /**
     * Handler for this device, fetched in the constructor; onComplete reads the last battery level
     * from its newDataMap().
     */
    public GlucoseDeviceMaster glucoseMaster;
    // 存储 records
    public Map<Integer, GlucoseRecord> records = new LinkedTreeMap<>();

    /**
     * The handler returned by DeviceHub is cast to GlucoseDeviceMaster, so a device whose handler
     * is another type fails construction with ClassCastException.
     */
    public BaseGlucoseRecordsCommand(Device device,
                                     UUID service,
                                     UUID character,
                                     Callback callback) {
        super(device, service, character, callback);
        glucoseMaster = (GlucoseDeviceMaster) DeviceHub.getInstance().getOrCreateHandler(device);
    }

    /**
     * The key embeds the device id, so each device keeps its own stored sequence number.
     */
    private static String getKey(Device device) {
        return device.getId() + "_BleSig_Glucose__sequenceNumber";
    }

    /**
     * Returns -1 when nothing has been stored for this device yet.
     */
    public static int getLatestSequenceNumber(Device device) {
        return VivaLINKMMKV.defaultMMKV().getInt(getKey(device), -1);
    }

    /**
     * Only raises the stored value: with 12 stored, putting 9 or 12 leaves 12, and putting 15
     * stores 15.
     */
    public static void putLatestSequenceNumber(Device device, int sequenceNumber) {
        if (sequenceNumber > getLatestSequenceNumber(device)) {
            VivaLINKMMKV.defaultMMKV().putInt(getKey(device), sequenceNumber);
        }
    }

    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        // Events for other devices are ignored by comparing the event's Bluetooth address with
        // this device's id.
        if (!event.device.getAddress().equals(device.getId())) {
            return;
        }
        Data data = new Data(event.data);
        // Notifications from any characteristic other than these three are dropped.
        if (event.characteristic.getUuid().equals(GlucoseDeviceMaster.RECORD_ACCESS_CONTROL_POINT_UUID)) {
            onRACPDataReceived(data);
        } else if (event.characteristic.getUuid().equals(GlucoseDeviceMaster.GLUCOSE_MEASUREMENT_UUID)) {
            onGlucoseMeasureDataReceived(data);
        } else if (event.characteristic.getUuid().equals(GlucoseDeviceMaster.GLUCOSE_MEASUREMENT_CONTEXT_UUID)) {
            onGlucoseMeasureContextDataReceived(data);
        }
    }

    /**
     * Scale factor applied to glucose values in onComplete and published with each sample so
     * readers can divide it back out.
     */
    public final static int magnification = 100;
    /**
     * Codes written to context.medicationUnit: flag bit 0x20 selects UNIT_ml, otherwise UNIT_mg.
     */
    public int UNIT_mg = 0;
    public int UNIT_ml = 1;
    /**
     * Parses a glucose measurement context notification and attaches it to the record with the same sequence number.
     */
    private void onGlucoseMeasureContextDataReceived(@NonNull final Data data) {
        // Minimum data length: Characteristic Flags (1 byte) + Sequence Number (2 bytes)
        final int minSize = 1 + 2;
        // A packet shorter than flags plus sequence number reports error 3110 and leaves records
        // untouched.
        final int size = data.size();
        if (size < minSize) {
            onError(3110, "data length < " + minSize + ", data = " + data);
            return;
        }

        // Read flags
        final int flags = data.getIntValue(Data.FORMAT_UINT8, 0);
        // 1 -> Carbohydrate ID and Carbohydrate present
        final boolean carbohydratePresent = (flags & 0x01) != 0;
        // 2 -> Meal present
        final boolean mealPresent = (flags & 0x02) != 0;
        // 3 -> Tester-Health present
        final boolean testerHealthPresent = (flags & 0x04) != 0;
        // 4 -> Exercise Duration and Exercise Intensity present
        final boolean exercisePresent = (flags & 0x08) != 0;
        // 5 -> Medication ID and Medication present
        final boolean medicationPresent = (flags & 0x10) != 0;
        // 6 -> Medication value units: 0(mg)/1(ml)
        final boolean medicationInLiters = (flags & 0x20) != 0;
        // 7 -> HbA1c present
        final boolean hbA1cPresent = (flags & 0x40) != 0;
        // 8 -> Extended flags   present
        final boolean extendedFlagsPresent = (flags & 0x80) != 0;

        // Calculate expected data size (known so far)
        final int expectedSize = minSize + (carbohydratePresent ? 3 : 0) + (mealPresent ? 1 : 0) + (testerHealthPresent ? 1 : 0) + (exercisePresent ? 3 : 0) + (medicationPresent ? 3 : 0) + (hbA1cPresent ? 2 : 0) + (extendedFlagsPresent ? 1 : 0);
        // Each optional field adds its size only when its flag bit is set; for flags 0x03
        // (carbohydrate and meal), 3 + 3 + 1 = 7 bytes are required. This check keeps the reads
        // below inside the packet.
        if (size < expectedSize) {
            onError(3110, "data = " + data.toString());
            return;
        }
        // The ++offset below reads the sequence number at byte 1, right after the flags byte;
        // offset is 3 afterwards.
        int offset = 0;

        // Read sequence number (2 bytes)
        final int sequenceNumber = data.getIntValue(Data.FORMAT_UINT16_LE, ++offset);
        offset += 2;

        // Read extended flags (optional, 1 byte), skip 1 byte
        if (extendedFlagsPresent)
            offset += 1;

        // Fields follow in a fixed order (carbohydrate, meal, tester/health, exercise, medication,
        // HbA1c). Each advances offset only when present, and absent ones stay null.
        Carbohydrate carbohydrate = null;
        Float carbohydrateAmount = null;
        if (carbohydratePresent) {
            carbohydrate = Carbohydrate.from(data.getIntValue(Data.FORMAT_UINT8, offset));
            // The one-byte ID is followed by a two-byte SFLOAT amount, which ++offset reaches;
            // with the += 2 the field takes 3 bytes.
            carbohydrateAmount = data.getFloatValue(Data.FORMAT_SFLOAT, ++offset);
            offset += 2;
        }
        Meal meal = null;
        if (mealPresent) {
            meal = Meal.from(data.getIntValue(Data.FORMAT_UINT8, offset));
            offset += 1;
        }
        Tester tester = null;
        Health health = null;
        if (testerHealthPresent) {
            // The low nibble is the tester and the high nibble the health state: 0x51 gives tester
            // SELF (1) and health NO_HEALTH_ISSUES (5).
            final int b = data.getIntValue(Data.FORMAT_UINT8, offset);
            tester = Tester.from(b & 0x0F);
            health = Health.from(b >> 4);
            offset += 1;
        }
        Integer exerciseDuration = null;
        Integer exerciseIntensity = null;
        if (exercisePresent) {
            // A two-byte little-endian duration followed by a one-byte intensity, 3 bytes in all.
            exerciseDuration = data.getIntValue(Data.FORMAT_UINT16_LE, offset);
            exerciseIntensity = data.getIntValue(Data.FORMAT_UINT8, offset + 2);
            offset += 3;
        }
        Medication medication = null;
        Float medicationAmount = null;
        Integer medicationUnit = null;
        if (medicationPresent) {
            medication = Medication.from(data.getIntValue(Data.FORMAT_UINT8, offset));
            // Same layout as the carbohydrate field: an ID byte, then an SFLOAT amount.
            medicationAmount = data.getFloatValue(Data.FORMAT_SFLOAT, ++offset);
            medicationUnit = medicationInLiters ? UNIT_ml : UNIT_mg;
            offset += 2;
        }
        // HbA1c is the last field, so offset is not advanced after it.
        Float hba1c = null;
        if (hbA1cPresent)
            hba1c = data.getFloatValue(Data.FORMAT_SFLOAT, offset);


        // The lookup keys on sequence number; a context whose measurement has not been parsed in
        // this command is logged and discarded.
        final GlucoseRecord record = records.get(sequenceNumber);
        if (record == null) {
            LogUtils.w(TAG, "Context information with unknown sequence number: " + sequenceNumber);
            return;
        }
        // A fresh Context replaces any earlier one for this record. Enum codes are stored as
        // unsigned ints via & 0xFF. When absent, medicationUnit becomes UNIT_mg and hbA1c becomes
        // 0, while the other absent fields stay null.
        record.context = new GlucoseRecord.Context();
        record.context.carbohydrate = carbohydrate != null ? Integer.valueOf(carbohydrate.value & 0xFF) : null;
        record.context.carbohydrateAmount = carbohydrateAmount != null ? carbohydrateAmount : null;
        record.context.meal = meal != null ? Integer.valueOf(meal.value & 0xFF) : null;
        record.context.tester = tester != null ? Integer.valueOf(tester.value & 0xFF) : null;
        record.context.health = health != null ? Integer.valueOf(health.value & 0xFF) : null;
        record.context.exerciseDuration = exerciseDuration != null ? exerciseDuration : null;
        record.context.exerciseIntensity = exerciseIntensity != null ? exerciseIntensity : null;
        record.context.medication = medication != null ? Integer.valueOf(medication.value & 0xFF) : null;
        record.context.medicationAmount = medicationAmount != null ? medicationAmount : null;
        record.context.medicationUnit = medicationUnit != null ? medicationUnit : UNIT_mg;
        record.context.hbA1c = hba1c != null ? hba1c : 0;
    }

    /**
     * Parses one glucose measurement notification into a GlucoseRecord and stores it in records.
     */
    private void onGlucoseMeasureDataReceived(@NonNull final Data data) {
        final int size = data.size();
        // Ten bytes is the fixed part: flags (1), sequence number (2) and base time (7).
        if (size < 6 + 4) {
            onError(3110, "data length < " + (6 + 4) + ", data = " + data);
            return;
        }
        // Read flags
        final int flags = data.getIntValue(Data.FORMAT_UINT8, 0);
        // Bit 0 - some records may have time offset. In such case this bit is set
        final boolean timeOffsetPresent = (flags & 0x01) != 0;
        // Bit 1 - glucose concentration, type and sample location present
        final boolean concentrationTypeAndLocationPresent = (flags & 0x02) != 0;
        // Bit 2 - unit is mol/l or kg/l
        final boolean unitPresent = (flags & 0x04) != 0;
        // Bit 3 - Sensor Status Annunciation present
        final boolean sensorStatusPresent = (flags & 0x08) != 0;

        // Calculate expected data size (known so far)
        final int expectedSize = 10 + (timeOffsetPresent ? 2 : 0) + (concentrationTypeAndLocationPresent ? 3 : 0) + (sensorStatusPresent ? 2 : 0);
        if (data.size() < expectedSize) {
            onError(3110, "data = " + data);
            return;
        }
        int offset = 0;
        // Read sequence number
        final int sequenceNumber = data.getIntValue(Data.FORMAT_UINT16_LE, ++offset);
        offset += 2;
        // Read base time
        final Calendar calendar = DateTimeDataCallback.readDateTime(data, offset);
        if (calendar == null) {
            onError(3110, "baseTime = null, data = " + data);
            return;
        }
        offset += 7;
        // Read time offset (optional)
        if (timeOffsetPresent) {
            // The offset is a signed count of minutes added to the base time, so -60 moves the
            // reading one hour earlier.
            calendar.add(Calendar.MINUTE, data.getIntValue(Data.FORMAT_SINT16_LE, offset));
            offset += 2;
        }
        Float concentration = null;
        Integer type = null;
        Integer location = null;
        Integer unit = null;
        if (concentrationTypeAndLocationPresent) {
            // Read glucose concentration
            concentration = data.getFloatValue(Data.FORMAT_SFLOAT, offset);
            // Read type and sample location
            final int typeAndLocation = data.getIntValue(Data.FORMAT_UINT8, offset + 2);
            // The low nibble is the sample type and the high nibble the sample location.
            type = typeAndLocation & 0x0F;
            location = typeAndLocation >> 4;
            // The unit is set only alongside a concentration: 1 when flag bit 2 is set, else 0.
            unit = unitPresent ? 1 : 0;
            offset += 3;
        }
        SensorStatusAnnunciation.Status status = null;
        // Sensor Status Annunciation present
        if (sensorStatusPresent) {
            // Sensor status is the last field, so offset is not advanced.
            int mask = data.getIntValue(Data.FORMAT_UINT16_LE, offset);
            status = new SensorStatusAnnunciation.Status(mask);
        }
        final GlucoseRecord record = new GlucoseRecord();
        record.sequenceNumber = sequenceNumber;
        record.baseTime = calendar;
        // A missing, NaN or infinite concentration is replaced by -1, which onComplete passes
        // through unscaled.
        if (concentration == null || concentration.isNaN() || concentration == Float.POSITIVE_INFINITY || concentration == Float.NEGATIVE_INFINITY) {
            LogUtils.w(LogCommon.getPrefix(device) + ", invalid glucose concentration: " + concentration);
            concentration = -1.f;
        }
        record.concentration = concentration;
        // Absent unit, type, location and status default to 0.
        record.unit = unit != null ? unit : 0;
        record.type = type != null ? type : 0;
        record.location = location != null ? location : 0;
        record.sensorStatus = status != null ? status.status : 0;
        // A repeated sequence number replaces the earlier record.
        records.put(record.sequenceNumber, record);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        List<GlucoseRecord> glucoseRecords = new ArrayList<>(records.values());
        Collections.sort(glucoseRecords, new Comparator<GlucoseRecord>() {
            @Override
            public int compare(GlucoseRecord o1, GlucoseRecord o2) {
                // Sorts in ascending sequence order; the sequence numbers are parsed as unsigned
                // 16-bit values, so the subtraction cannot overflow an int.
                return o1.sequenceNumber - o2.sequenceNumber;
            }
        });
        List<SampleData> sampleDataList = new ArrayList<>();
        // Starts below any parsed sequence number, so it stays -1 when there are no records.
        int maxSequenceNumber = -1;
        // Filled in step with sampleDataList at index i, so both hold the records in the same
        // order.
        VitalData[] sampleDatas = new VitalData[glucoseRecords.size()];

        for (int i = 0; i < glucoseRecords.size(); i++) {
            GlucoseRecord glucoseRecord = glucoseRecords.get(i);
            SampleData data = new SampleData();
            // The sample time is the base time with any time offset already applied.
            data.setTime(glucoseRecord.baseTime.getTimeInMillis());
            data.putData(DataType.DataKey.receiveTime, System.currentTimeMillis());
            data.setDeviceID(device.getId());
            data.setDeviceName(device.getName());
            data.setDeviceModel(DeviceModel.BleSig_Glucose);
            data.setDeviceSN(device.getSn());
            data.setFlash(true);

            data.putData(BleSigGlucoseConstants.DataKeys.bgmType, glucoseRecord.type);
            data.putData(BleSigGlucoseConstants.DataKeys.bgmLocation, glucoseRecord.location);
            data.putData(BleSigGlucoseConstants.DataKeys.sequenceNumber, glucoseRecord.sequenceNumber);
            data.putData(BleSigGlucoseConstants.DataKeys.productType, device.getExtraInfo("modelNumber"));

            // Unit 0 is scaled by 1000 × 100 × 100, and unit 1 by 1000 × 100. For example, 0.0055
            // in unit 1 gives about 550, since the int cast truncates. The -1 marker is stored as
            // -1 unscaled.
            if (glucoseRecord.unit == 0) {
                data.putData(BleSigGlucoseConstants.DataKeys.glucose, glucoseRecord.concentration == -1 ? -1 : (int) (glucoseRecord.concentration * 1000 * magnification * magnification));
                data.putData(BleSigGlucoseConstants.DataKeys.unit, "mg/dL");
            } else if (1 == glucoseRecord.unit) {
                data.putData(BleSigGlucoseConstants.DataKeys.glucose, glucoseRecord.concentration == -1 ? -1 : (int) (glucoseRecord.concentration * 1000 * magnification));
                data.putData(BleSigGlucoseConstants.DataKeys.unit, "mmol/L");
            }
            data.putData(DataType.DataKey.magnification, magnification);
            data.putData(BleSigGlucoseConstants.DataKeys.context, glucoseRecord.context);


            // The battery level comes from the handler's data map and is left out of the sample
            // when that map has no batteryLevel.
            Integer bat = MapUtils.parserMapValue(glucoseMaster.newDataMap(), "batteryLevel", Integer.class);
            if (bat != null)
                data.putData(DataType.DataKey.battery, bat);
            data.putData(BleSigGlucoseConstants.DataKeys.manufacturer, device.getExtraInfo("manufacturer"));
            data.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(device.getExtras()));
            data.putData(DataType.DataKey.fwVer, DeviceInfoUtils.getFwVersion(device));
            data.putData(DataType.DataKey.hwVer, DeviceInfoUtils.getHwVersion(device));
            sampleDataList.add(data);

            sampleDatas[i] = new VitalData(data);

            if (glucoseRecord.sequenceNumber > maxSequenceNumber) {
                maxSequenceNumber = glucoseRecord.sequenceNumber;
            }
        }
        // The samples are posted for saving before the callback gets the same samples under
        // "data".
        DatabaseManager.postDataSaveEvent(sampleDatas);
        Map<String, Object> map = new HashMap<>();
        map.put("data", sampleDataList);
        poster.onComplete(map);

        // A maximum of 0 or -1 is not stored; otherwise putLatestSequenceNumber still keeps the
        // larger of the stored and new values.
        if (maxSequenceNumber > 0) {
            putLatestSequenceNumber(device, maxSequenceNumber);
        }
    }

    /**
     * Carbohydrate IDs from the context packet. Codes are held as a signed byte, so readers mask
     * with 0xFF.
     */
    public enum Carbohydrate {
        RESERVED(0x00), BREAKFAST(0x01), LUNCH(0x02), DINNER(0x03), SNACK(0x04), DRINK(0x05), SUPPER(0x06), BRUNCH(0x07);

        public final byte value;

        Carbohydrate(final int value) {
            this.value = (byte) value;
        }

        @NonNull
        public static Carbohydrate from(final int value) {
            switch (value) {
                case 0x01:
                    return BREAKFAST;
                case 0x02:
                    return LUNCH;
                case 0x03:
                    return DINNER;
                case 0x04:
                    return SNACK;
                case 0x05:
                    return DRINK;
                case 0x06:
                    return SUPPER;
                case 0x07:
                    return BRUNCH;
                case 0x00:
                default:
                    return RESERVED;
            }
        }
    }

    /**
     * Meal codes from the context packet, held as a byte like the other enums here.
     */
    public enum Meal {
        RESERVED(0x00), PREPRANDIAL(0x01), POSTPRANDIAL(0x02), FASTING(0x03), CASUAL(0x04), BEDTIME(0x05);

        public final byte value;

        Meal(final int value) {
            this.value = (byte) value;
        }

        @NonNull
        public static Meal from(final int value) {
            switch (value) {
                case 0x01:
                    return PREPRANDIAL;
                case 0x02:
                    return POSTPRANDIAL;
                case 0x03:
                    return FASTING;
                case 0x04:
                    return CASUAL;
                case 0x05:
                    return BEDTIME;
                case 0x00:
                default:
                    return RESERVED;
            }
        }
    }

    /**
     * Tester codes taken from the low nibble of the tester/health byte.
     */
    public enum Tester {
        RESERVED(0x00), SELF(0x01), HEALTH_CARE_PROFESSIONAL(0x02), LAB_TEST(0x03), NOT_AVAILABLE(0x0F);

        public final byte value;

        Tester(final int value) {
            this.value = (byte) value;
        }

        @NonNull
        public static Tester from(final int value) {
            switch (value) {
                case 0x01:
                    return SELF;
                case 0x02:
                    return HEALTH_CARE_PROFESSIONAL;
                case 0x03:
                    return LAB_TEST;
                case 0x0F:
                    return NOT_AVAILABLE;
                case 0x00:
                default:
                    return RESERVED;
            }
        }
    }

    /**
     * Health codes taken from the high nibble of the tester/health byte.
     */
    public enum Health {
        RESERVED(0x00), MINOR_HEALTH_ISSUES(0x01), MAJOR_HEALTH_ISSUES(0x02), DURING_MENSES(0x03), UNDER_STRESS(0x04), NO_HEALTH_ISSUES(0x05), NOT_AVAILABLE(0x0F);

        public final byte value;

        Health(final int value) {
            this.value = (byte) value;
        }

        @NonNull
        public static Health from(final int value) {
            switch (value) {
                case 0x01:
                    return MINOR_HEALTH_ISSUES;
                case 0x02:
                    return MAJOR_HEALTH_ISSUES;
                case 0x03:
                    return DURING_MENSES;
                case 0x04:
                    return UNDER_STRESS;
                case 0x05:
                    return NO_HEALTH_ISSUES;
                case 0x0F:
                    return NOT_AVAILABLE;
                case 0x00:
                default:
                    return RESERVED;
            }
        }
    }

    /**
     * Medication IDs from the context packet.
     */
    public enum Medication {
        RESERVED(0x00), RAPID_ACTING_INSULIN(0x01), SHORT_ACTING_INSULIN(0x02), INTERMEDIATE_ACTING_INSULIN(0x03), LONG_ACTING_INSULIN(0x04), PRE_MIXED_INSULIN(0x05);

        public final byte value;

        Medication(final int value) {
            this.value = (byte) value;
        }

        @NonNull
        public static Medication from(final int value) {
            switch (value) {
                case 0x01:
                    return RAPID_ACTING_INSULIN;
                case 0x02:
                    return SHORT_ACTING_INSULIN;
                case 0x03:
                    return INTERMEDIATE_ACTING_INSULIN;
                case 0x04:
                    return LONG_ACTING_INSULIN;
                case 0x05:
                    return PRE_MIXED_INSULIN;
                case 0x00:
                default:
                    return RESERVED;
            }
        }
    }

}
