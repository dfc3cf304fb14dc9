package com.brirotro.sdk.command.checkmeo2.base;

/**
 * Opcodes for the file-transfer steps start, data and end, sent in that order.
 */
public class CommandTypeInternal {

    // Getting file start
    public static final byte CMD_GET_FILE_START = 0x03;

    // Getting file data
    public static final byte CMD_GET_FILE_DATA = 0x04;

    // Getting file end
    public static final byte CMD_GET_FILE_END = 0x05;

}
