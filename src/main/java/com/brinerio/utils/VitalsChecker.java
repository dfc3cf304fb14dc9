/*
 * Contract for a check whose subclasses report whether their condition currently holds.
 */
package com.brinerio.utils;

public abstract class VitalsChecker {
    public abstract boolean isValid();
}
