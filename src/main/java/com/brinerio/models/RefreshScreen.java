/*
 * An empty class with no fields, so its instances carry no data.
 */
package com.brinerio.models;

public final class RefreshScreen {


    public RefreshScreen() {
    }

}
