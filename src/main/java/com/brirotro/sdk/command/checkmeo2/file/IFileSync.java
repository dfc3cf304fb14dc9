/*
 * Marker interface with no members, implemented by FileSynchronizer.
 */
package com.brirotro.sdk.command.checkmeo2.file;

public interface IFileSync {
}
