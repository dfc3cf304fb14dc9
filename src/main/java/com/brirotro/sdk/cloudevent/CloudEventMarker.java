/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.brirotro.sdk.cloudevent;

public class CloudEventMarker {
}
