/*
 * Declares an empty public class that holds no state or behaviour.
 */
package com.brirotro.sdk.device.vv330.v2_1_0;

public class ConnectProcedure_v2_1_0 {

}
