package com.brirotro.sdk.command.checkmeo2.base;

/**
 * Raw opcodes sent as the second frame byte, each followed by its bitwise complement; for example
 * 0x18 goes with 0xE7.
 */
public class RawCommandType {

    // Ping
    public static final byte CMD_PING = 0x15;

    // Parameter Sync
    public static final byte CMD_PARA_SYNC = 0x16;

    // Getting real-time data
    public static final byte CMD_GET_RT_DATA = 0x17;

    // Getting device information
    public static final byte CMD_GET_DEVICE_INFO = 0x14;

    // Factory Reset
    public static final byte CMD_FACTORY_RESET = 0x18;

    // Getting RT WaveForm
    public static final byte CMD_GET_RT_WAVE_FORM = 0x1B;

}
