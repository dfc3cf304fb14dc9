/*
 * Byte constants for the public command types, with a reverse lookup from a type number to the
 * name of its constant.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import java.lang.reflect.Field;

/**
 * Checkme O2 command types; getTypeName looks the names of these fields up by reflection.
 */
public class CommandType {

    //---------------------- public COMMAND --------------------- //
    public static final byte getDeviceInfo = 20;

    public static final byte pingDevice = 21;

    public static final byte setParameters = 22;

    public static final byte factoryReset = 24;

    public static final byte getHistoryData = 127;

    /**
     * Scans the public byte fields and returns the name of the first one whose value equals type,
     * so 24 gives "factoryReset". Returns null when nothing matches (for example 0 or 23) or when
     * reflection throws.
     */
    public static String getTypeName(int type) {
        try{
            Field[] fields = CommandType.class.getFields();
            for (Field f : fields) {
                if(f.getType() == byte.class){
                    if (type == (f.getInt(CommandType.class))) {
                        return f.getName();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
