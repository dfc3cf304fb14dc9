/*
 * A list of PatientsByMobileNumberItem where each Object-typed lookup or removal is final and
 * passes only items on to a typed overload, which calls ArrayList itself.
 */
package com.brinerio.models;

import java.util.ArrayList;

public final class PatientsByMobileNumber extends ArrayList<PatientsByMobileNumberItem> {

    public boolean contains(PatientsByMobileNumberItem o) {
        return super.contains(o);
    }

    public boolean remove(PatientsByMobileNumberItem o) {
        return super.remove(o);
    }

    /**
     * size() is routed through here, so both report the same ArrayList count.
     */
    public int getSize() {
        return super.size();
    }

    public int indexOf(PatientsByMobileNumberItem o) {
        return super.indexOf(o);
    }

    public int lastIndexOf(PatientsByMobileNumberItem o) {
        return super.lastIndexOf(o);
    }

    public PatientsByMobileNumberItem removeAt(int index) {
        return super.remove(index);
    }

    public final int size() {
        return this.getSize();
    }

    public final boolean contains(Object o) {
        return o instanceof PatientsByMobileNumberItem ? this.contains((PatientsByMobileNumberItem)o) : false;
    }

    public final int indexOf(Object o) {
        return o instanceof PatientsByMobileNumberItem ? this.indexOf((PatientsByMobileNumberItem)o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof PatientsByMobileNumberItem ? this.lastIndexOf((PatientsByMobileNumberItem)o) : -1;
    }

    /**
     * Returns false for a non-item or null argument and leaves the list unchanged; for an item,
     * only its first equal element is removed.
     */
    public final boolean remove(Object o) {
        return o instanceof PatientsByMobileNumberItem ? this.remove((PatientsByMobileNumberItem)o) : false;
    }

    public final PatientsByMobileNumberItem remove(int index) {
        return this.removeAt(index);
    }
}
