/*
 * One counted measurement as a DataSupport record, with a link back to the StatisticalModel it
 * belongs to. Its fields are only set through setters and are read back here only by toString().
 */
package com.ellelor.communication.base.statistical.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

/** One measurement counted for the usage statistics. */
public class UploadData extends DataSupport {
    private int measureType;
    private long measureTime;
    private String model;
    private String mac;
    private StatisticalModel statisticalModel;

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setStatisticalModel(StatisticalModel statisticalModel) {
        this.statisticalModel = statisticalModel;
    }

    /**
     * statisticalModel is left out of the text, and unset fields print their defaults, e.g.
     * UploadData{measureType=0, measureTime=0, model=null, mac=null}.
     */
    @Override
    public String toString() {
        return "UploadData{measureType=" + measureType + ", measureTime=" + measureTime
                + ", model=" + model + ", mac=" + mac + "}";
    }
}
