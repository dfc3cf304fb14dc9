/*
 * Holds the latest vitals and device references in static fields behind a single INSTANCE, so
 * every caller reads and writes one shared copy for the whole process. The private constructor
 * keeps INSTANCE the only object, and its instance methods simply read or overwrite the statics.
 */
package com.brinerio.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LastUpdatedVitals {

    @NotNull
    public static final LastUpdatedVitals INSTANCE = new LastUpdatedVitals();

    /**
     * Starts at -1 rather than 0 and keeps that value until setHsi is called.
     */
    private static int hsi = -1;

    /**
     * All three references start null and can be set back to null through their setters.
     */
    private static EcgLeadStatus ecgLeadStatus = null;
    private static EcgDevice ecgDevice = null;
    private static com.brirotro.sdk.model.Device vv330Device = null;


    public  final int getHsi() {
        return hsi;
    }
    public final void setHsi(int hsi) {
        LastUpdatedVitals.hsi = hsi;
    }




    @Nullable
    public final EcgLeadStatus getEcgLeadStatus() {
        return ecgLeadStatus;
    }

    public final void setEcgLeadStatus(@Nullable EcgLeadStatus ecgLeadStatus) {
        LastUpdatedVitals.ecgLeadStatus = ecgLeadStatus;
    }


    @Nullable
    public final EcgDevice getEcgDevice() {
        return ecgDevice;
    }

    public final void setEcgDevice(@Nullable EcgDevice ecgDevice) {
        LastUpdatedVitals.ecgDevice = ecgDevice;
    }




    @Nullable
    public final com.brirotro.sdk.model.Device getVv330Device() {
        return vv330Device;
    }

    public final void setVv330Device(@Nullable com.brirotro.sdk.model.Device vv330Device) {
        LastUpdatedVitals.vv330Device = vv330Device;
    }

    private LastUpdatedVitals() {
    }

}
