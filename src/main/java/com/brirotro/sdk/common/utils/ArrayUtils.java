package com.brirotro.sdk.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils extends com.brirotro.sdk.utils.ArrayUtils {

    /**
     * Downgrade the frequency of the original array to a to frequency to get
     * a new array with different frequencies and length
     *
     * @param sampleRate A frequency array that needs to be downgraded
     * @param toFrequency Reduced frequencies
     * @return Array of reduced frequencies
     */
    public static double[] downgradeFrequency(double[] sampleRate, int toFrequency){
        // Clamping keeps the output no longer than the input; a toFrequency of 0 still reaches the
        // division below and throws ArithmeticException.
        toFrequency=Math.min(toFrequency,sampleRate.length);

        //Multiple downgrades
        int times = sampleRate.length/toFrequency;
        int index = 0;
        double[] toSampleRate = new double[toFrequency];
        // index stays below length because toFrequency*times never exceeds sampleRate.length.
        for(int i=0;i<toSampleRate.length;i++){
            toSampleRate[i] = sampleRate[index];
            index = index + times;
        }
        return toSampleRate;
    }

    /**
     * Same stride sampling as the double version, for float samples.
     */
    public static float[] downgradeFrequency(float[] sampleRate, int toFrequency){
        toFrequency=Math.min(toFrequency,sampleRate.length);

        //Multiple downgrades
        int times = sampleRate.length/toFrequency;
        int index = 0;
        float[] toSampleRate = new float[toFrequency];
        for(int i=0;i<toSampleRate.length;i++){
            toSampleRate[i] = sampleRate[index];
            index = index + times;
        }
        return toSampleRate;
    }

    /**
     * Same stride sampling as the double version, for int samples.
     */
    public static int[] downgradeFrequency(int[] sampleRate, int toFrequency){
        toFrequency=Math.min(toFrequency,sampleRate.length);

        //Multiple downgrades
        int times = sampleRate.length/toFrequency;
        int index = 0;
        int[] toSampleRate = new int[toFrequency];
        for(int i=0;i<toSampleRate.length;i++){
            toSampleRate[i] = sampleRate[index];
            index = index + times;
        }
        return toSampleRate;
    }


    /**
     * arrays split
     *
     * @param arrays An array that needs to be split
     * @param splitSize The length of each array after splitting this array
     * @return Arrays after splitting
     */
    public static List<byte[]> spliceArrays(byte[] arrays,int splitSize){
        if(arrays==null || splitSize<1){
            return null;
        }

        int length = arrays.length;
        // Ceiling division, e.g. length 10 with splitSize 4 gives 3 chunks of 4, 4 and 2; an empty
        // array gives an empty list.
        int count = length%splitSize==0?length/splitSize:length/splitSize+1;

        List<byte[]> list = new ArrayList<>();
        for(int i=0;i<count;i++){
            int start = i*splitSize;
            List<Byte> taskArrayList = new ArrayList<>();
            // The j<length bound makes only the last chunk shorter than splitSize.
            for(int j=start;j<(start+splitSize)&&j<length;j++){
                taskArrayList.add(arrays[j]);
            }
            byte[] bytes = new byte[taskArrayList.size()];
            for(int k=0;k<bytes.length;k++){
                bytes[k]=taskArrayList.get(k);
            }
            list.add(bytes);
        }
        return list;
    }

    /**
     * Same chunking as the byte version, for char arrays.
     */
    public static List<char[]> spliceArrays(char[] arrays,int splitSize){
        if(arrays==null || splitSize<1){
            return null;
        }

        int length = arrays.length;
        int count = length%splitSize==0?length/splitSize:length/splitSize+1;

        List<char[]> list = new ArrayList<>();
        for(int i=0;i<count;i++){
            int start = i*splitSize;
            List<Character> taskArrayList = new ArrayList<>();
            for(int j=start;j<(start+splitSize)&&j<length;j++){
                taskArrayList.add(arrays[j]);
            }
            char[] chars = new char[taskArrayList.size()];
            for(int k=0;k<chars.length;k++){
                chars[k]=taskArrayList.get(k);
            }
            list.add(chars);
        }
        return list;
    }

    /**
     * arrays split
     *
     * @param arrays An array that needs to be split
     * @param splitSize The length of each array after splitting this array
     * @return Arrays after splitting
     */
    public static <T> List<T[]> spliceArrays(T[] arrays, int splitSize){
        if(arrays==null || splitSize<1){
            return null;
        }

        int length = arrays.length;
        int count = length%splitSize==0?length/splitSize:length/splitSize+1;

        List<T[]> list = new ArrayList<>();
        for(int i=0;i<count;i++){
            int start = i*splitSize;
            Object[] taskArrayList = Arrays.copyOf(arrays, 0);
            for(int j=start;j<(start+splitSize)&&j<length;j++){
                taskArrayList = org.apache.commons.lang3.ArrayUtils.add(taskArrayList,arrays[j]);
            }
            // This unchecked cast relies on the array ArrayUtils.add returns; it keeps the runtime
            // component type of the input array.
            list.add((T[]) taskArrayList);
        }
        return list;
    }

    /**
     * list split
     *
     * @param arrays A list that needs to be split
     * @param splitSize The length of each list after splitting this list
     * @return Lists after splitting
     */
    public static <T> List<List<T>> spliceArrays(List<T> arrays, int splitSize){
        if(arrays==null || splitSize<1){
            return null;
        }

        int length = arrays.size();
        int count = length%splitSize==0?length/splitSize:length/splitSize+1;

        List<List<T>> list = new ArrayList<>();
        for(int i=0;i<count;i++){
            int start = i*splitSize;
            List<T> taskArrayList = new ArrayList<>();
            for(int j=start;j<(start+splitSize)&&j<length;j++){
                taskArrayList.add(arrays.get(j));
            }
            list.add(taskArrayList);
        }
        return list;
    }
}
