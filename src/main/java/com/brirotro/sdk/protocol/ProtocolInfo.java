/*
 * Names a protocol and the command codes it handles.
 */
package com.brirotro.sdk.protocol;

public interface ProtocolInfo {

    int[] getProtocolCodes();

    String getProtocolName();
}
