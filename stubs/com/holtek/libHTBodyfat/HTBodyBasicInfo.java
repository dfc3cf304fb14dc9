package com.holtek.libHTBodyfat;

/**
 * Stand-in for the proprietary Holtek body-fat library's input record (not available here):
 * it only keeps the values it is given.
 */
public class HTBodyBasicInfo {

    public final int flag;
    public final int age;
    public final double weight;
    public final int height;
    public final int type;

    public HTBodyBasicInfo(int flag, int age, double weight, int height, int type) {
        this.flag = flag;
        this.age = age;
        this.weight = weight;
        this.height = height;
        this.type = type;
    }
}
