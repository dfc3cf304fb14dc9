/*
 * Marker interface with no methods; DatabaseManager implements it.
 */
package com.brirotro.sdk.repository.local.database;

public interface IDBManager {

}
