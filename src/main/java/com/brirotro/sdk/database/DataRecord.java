/*
 * Declares an empty marker interface that gives implementers no methods.
 */
package com.brirotro.sdk.database;

public interface DataRecord {
}
