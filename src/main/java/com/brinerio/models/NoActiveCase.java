/*
 * Has no fields or behaviour, so an instance carries no data beyond its type.
 */
package com.brinerio.models;

public final class NoActiveCase {

    public NoActiveCase() {
    }
}
