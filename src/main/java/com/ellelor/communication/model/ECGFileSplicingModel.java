/*
 * Holds the values used to join two ECG files into one: the two source files, a mark array, and
 * the start and end times both as strings and as separate byte fields. It only stores what callers
 * set, with no checks or derived values.
 */
package com.ellelor.communication.model;

import java.io.File;

/***
 *  ECG文件拼接 用到的数据实体类
 */
public class ECGFileSplicingModel {
	   /**
	    * Stored and returned as the same array reference, so changes made by the caller after
	    * setMarkArray show up in later getMarkArray calls.
	    */
	   private int[]  markArray;
	   /**
	    * The string times are kept apart from the byte fields below; nothing here keeps the two
	    * forms in step.
	    */
	   private String endTime;
	   private String startTime;
	   /**
	    * Each date part is one byte, so any value from -128 to 127 is accepted; the year is split
	    * over two bytes, Year0 and Year1.
	    */
	   private byte endDay;
	   private byte endHour;
	   private byte endMinute;
	   private byte endMonth;
	   private byte endSecond;
	   private byte endYear0;
	   private byte endYear1;
	   private byte startDay;
	   private byte startHour;
	   private byte startMinutes;
	   private byte startMonth;
	   private byte startSecond;
	   private byte startYear0;
	   private byte startYear1;
	   /**
	    * Both files default to null until set; the class never opens or checks them.
	    */
	   private File fileA;
	   private File fileB;
	   
	
	public int[] getMarkArray() {
		return markArray;
	}
	/**
	 * No copy is made and null is accepted.
	 */
	public void setMarkArray(int[] markArray) {
		this.markArray = markArray;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public byte getEndDay() {
		return endDay;
	}
	public void setEndDay(byte endDay) {
		this.endDay = endDay;
	}
	public byte getEndHour() {
		return endHour;
	}
	public void setEndHour(byte endHour) {
		this.endHour = endHour;
	}
	public byte getEndMinute() {
		return endMinute;
	}
	public void setEndMinute(byte endMinute) {
		this.endMinute = endMinute;
	}
	public byte getEndMonth() {
		return endMonth;
	}
	public void setEndMonth(byte endMonth) {
		this.endMonth = endMonth;
	}
	public byte getEndSecond() {
		return endSecond;
	}
	public void setEndSecond(byte endSecond) {
		this.endSecond = endSecond;
	}
	public byte getEndYear0() {
		return endYear0;
	}
	public void setEndYear0(byte endYear0) {
		this.endYear0 = endYear0;
	}
	public byte getEndYear1() {
		return endYear1;
	}
	public void setEndYear1(byte endYear1) {
		this.endYear1 = endYear1;
	}
	public byte getStartDay() {
		return startDay;
	}
	public void setStartDay(byte startDay) {
		this.startDay = startDay;
	}
	public byte getStartHour() {
		return startHour;
	}
	public void setStartHour(byte startHour) {
		this.startHour = startHour;
	}
	public byte getStartMinutes() {
		return startMinutes;
	}
	public void setStartMinutes(byte startMinutes) {
		this.startMinutes = startMinutes;
	}
	public byte getStartMonth() {
		return startMonth;
	}
	public void setStartMonth(byte startMonth) {
		this.startMonth = startMonth;
	}
	public byte getStartSecond() {
		return startSecond;
	}
	public void setStartSecond(byte startSecond) {
		this.startSecond = startSecond;
	}
	public byte getStartYear0() {
		return startYear0;
	}
	public void setStartYear0(byte startYear0) {
		this.startYear0 = startYear0;
	}
	public byte getStartYear1() {
		return startYear1;
	}
	public void setStartYear1(byte startYear1) {
		this.startYear1 = startYear1;
	}
	public File getFileA() {
		return fileA;
	}
	public void setFileA(File fileA) {
		this.fileA = fileA;
	}
	public File getFileB() {
		return fileB;
	}
	public void setFileB(File fileB) {
		this.fileB = fileB;
	}
	   
	   
	   
	   

}
