/*
 * Holds chart entries in a list that subclasses reach through the protected entries field.
 */
package com.brirotro.sdk.radar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of chart entries.
 */
public class EntryList<T> {
    protected List<T> entries;

    public EntryList(List<T> entries) {
        // The given list is kept itself, not copied.
        this.entries = entries;
    }

    @SafeVarargs
    public EntryList(T... entries) {
        // Copies the entries into an ArrayList, since Arrays.asList only gives a fixed-size view
        // of the array.
        this(new ArrayList<T>(Arrays.asList(entries)));
    }

    public EntryList() {
        this(new ArrayList<T>());
    }
}
