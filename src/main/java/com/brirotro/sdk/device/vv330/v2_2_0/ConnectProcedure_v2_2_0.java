/*
 * Declares a public class in this package with no declared members of its own.
 */
package com.brirotro.sdk.device.vv330.v2_2_0;

public class ConnectProcedure_v2_2_0 {
}
