/*
 * Carries one batch of device readings as plain fields: sample lists, firmware and hardware
 * strings, timing values and status flags. Every field is public and also has a getter and setter,
 * so callers may write through either route and both change the same value. Nothing here checks,
 * converts or links fields, and ecg and ecgInMillivolt are separate lists that no code in this
 * class keeps in step.
 */
package com.brinerio.models;

import java.util.List;

public class Extras {
    /**
     * Defaults to 0 until set, as do all the numeric fields below; the booleans start false and
     * the lists and strings start null.
     */
    public long receiveTime;

    /**
     * Each list field holds the very list its setter received, with no copy, so later changes made
     * by the caller show through here.
     */
    public List<Integer> rwl;
    public List<Integer> ecg;
    /**
     * Float samples kept apart from the integer ecg list; setting one never updates the other.
     */
    public List<Float> ecgInMillivolt;
    public List<Integer> rri;
    public List<AccData> acc;
    public String fwVer;
    public String hwVer;
    public String protocol;
    public String recordTime;
    /**
     * Stored as a long, while recordTime is a String that this class never parses.
     */
    public long time;

    public int battery;
    public int ecgFrequency;
    public int accFrequency;
    public int accAccuracy;
    /**
     * The boolean getters below use the get prefix, such as getLeadOn rather than isLeadOn, so
     * lookups by is-style names will not find them.
     */
    public boolean leadOn;
    public boolean flash;
    public int magnification;
    public boolean activity;
    /**
     * HR is an int while RR and avRR are doubles, and no value is derived from another inside this
     * class.
     */
    public int HR;
    public double RR;
    public double avRR;

    public List<Integer> getRwl() {
        return rwl;
    }

    public void setRwl(List<Integer> rwl) {
        this.rwl = rwl;
    }

    public List<Integer> getEcg() {
        return ecg;
    }

    public void setEcg(List<Integer> ecg) {
        this.ecg = ecg;
    }

    public List<Integer> getRri() {
        return rri;
    }

    public void setRri(List<Integer> rri) {
        this.rri = rri;
    }

    public List<AccData> getAcc() {
        return acc;
    }

    public void setAcc(List<AccData> acc) {
        this.acc = acc;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getHwVer() {
        return hwVer;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getEcgFrequency() {
        return ecgFrequency;
    }

    public void setEcgFrequency(int ecgFrequency) {
        this.ecgFrequency = ecgFrequency;
    }

    public int getAccFrequency() {
        return accFrequency;
    }

    public void setAccFrequency(int accFrequency) {
        this.accFrequency = accFrequency;
    }

    public int getAccAccuracy() {
        return accAccuracy;
    }

    public void setAccAccuracy(int accAccuracy) {
        this.accAccuracy = accAccuracy;
    }

    public boolean getLeadOn() {
        return leadOn;
    }

    public void setLeadOn(boolean leadOn) {
        this.leadOn = leadOn;
    }

    public boolean getFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public int getMagnification() {
        return magnification;
    }

    public void setMagnification(int magnification) {
        this.magnification = magnification;
    }

    public boolean getActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public int getHR() {
        return HR;
    }

    public void setHR(int HR) {
        this.HR = HR;
    }

    public double getRR() {
        return RR;
    }

    public void setRR(double RR) {
        this.RR = RR;
    }

    public double getAvRR() {
        return avRR;
    }

    public void setAvRR(double avRR) {
        this.avRR = avRR;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public List<Float> getEcgInMillivolt() {
        return ecgInMillivolt;
    }

    public void setEcgInMillivolt(List<Float> ecgInMillivolt) {
        this.ecgInMillivolt = ecgInMillivolt;
    }
}
