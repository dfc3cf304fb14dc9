/*
 * Command byte values found in an acknowledgement reply; BaseCommand reports ACKCMD_BAD as a
 * device error.
 */
package com.brirotro.sdk.command.checkmeo2.base;

public class CommandACK {

    // command acknowledgement
    public static final byte ACKCMD_OK = 0x00;

    public static final byte ACKCMD_BAD = 0x01;

}
