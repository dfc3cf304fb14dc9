package com.brirotro.no.nordicsemi.android.nrftoolbox.gls;

import java.util.Calendar;

/**
 * Stands for the nRF Toolbox sample's GlucoseRecord (Nordic sample code relocated under this
 * package; no registry serves it): one Glucose Measurement of the Bluetooth Glucose Profile with its
 * optional measurement context.
 */
public class GlucoseRecord {

    public int sequenceNumber;
    public Calendar baseTime;
    public float concentration;
    public int unit;
    public int type;
    public int location;
    public int sensorStatus;
    public Context context;

    /** The Glucose Measurement Context of a record. */
    public static class Context {
        public Integer carbohydrate;
        public Float carbohydrateAmount;
        public Integer meal;
        public Integer tester;
        public Integer health;
        public Integer exerciseDuration;
        public Integer exerciseIntensity;
        public Integer medication;
        public Float medicationAmount;
        public int medicationUnit;
        public float hbA1c;
    }
}
