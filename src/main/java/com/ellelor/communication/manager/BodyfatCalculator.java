/*
 * Holds one shared calculator that keeps its last body-fat calculation, so the VFAL and body-age
 * getters return an empty string until calculateBodyfat runs and then report that latest result.
 */
package com.ellelor.communication.manager;

import com.holtek.libHTBodyfat.HTBodyBasicInfo;
import com.holtek.libHTBodyfat.HTBodyResultTwoLegs;

public class BodyfatCalculator {
	
	private HTBodyBasicInfo basicInfo;
	private HTBodyResultTwoLegs result;
	private static BodyfatCalculator instance;
	
	public static BodyfatCalculator getInstance() {
		if (instance == null) {
			synchronized (BodyfatCalculator.class) {
				if(instance == null) {
					instance = new BodyfatCalculator();
				}
			}
		}
		return instance;
	}
	
	public String getVfal() {
		if (result == null) {
			return "";
		}
		return result.htVFAL + "";
	}
	
	public String getBodyAge() {
		if (result == null) {
			return "";
		}
		return result.htBodyAge + "";
	}
	
	public int calculateBodyfat(int flag, int height, int age, double weight, int type) {
		// Arguments are reordered here: the info object takes age, then weight, then height.
		basicInfo = new HTBodyBasicInfo(flag, age, weight, height, type);
		result = new HTBodyResultTwoLegs();
		return result.getBodyfatWithBasicInfo(basicInfo);
	}
}
