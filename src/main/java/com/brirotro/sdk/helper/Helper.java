/*
 * A non-instantiable holder: the private constructor prevents instances, and the class declares no
 * members.
 */
package com.brirotro.sdk.helper;

public final class Helper {

    private Helper() {
    }

}
