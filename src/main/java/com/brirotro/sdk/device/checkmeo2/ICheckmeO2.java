/*
 * Empty marker interface implemented by the Checkme O2 manager.
 */
package com.brirotro.sdk.device.checkmeo2;

public interface ICheckmeO2 {
}
