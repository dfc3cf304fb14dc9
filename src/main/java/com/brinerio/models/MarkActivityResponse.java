/*
 * A list of MarkActivityResponseItem that pairs each Object-typed list method with an item-typed
 * overload. The final Object versions check the type first and then call the typed versions, which
 * go straight to ArrayList, so no call loops back into itself.
 */
package com.brinerio.models;

import java.util.ArrayList;

public final class MarkActivityResponse extends ArrayList<MarkActivityResponseItem> {

    public boolean contains(MarkActivityResponseItem o) {
        return super.contains(o);
    }

    public boolean remove(MarkActivityResponseItem o) {
        return super.remove(o);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(MarkActivityResponseItem o) {
        return super.indexOf(o);
    }

    public int lastIndexOf(MarkActivityResponseItem o) {
        return super.lastIndexOf(o);
    }

    public MarkActivityResponseItem removeAt(int index) {
        return super.remove(index);
    }

    public final int size() {
        return this.getSize();
    }

    /**
     * Anything that is not an item, null included, gives false here without touching the list, so
     * contains(null) is false even if a null element was added.
     */
    public final boolean contains(Object o) {
        return o instanceof MarkActivityResponseItem ? this.contains((MarkActivityResponseItem)o) : false;
    }

    public final int indexOf(Object o) {
        return o instanceof MarkActivityResponseItem ? this.indexOf((MarkActivityResponseItem)o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof MarkActivityResponseItem ? this.lastIndexOf((MarkActivityResponseItem)o) : -1;
    }

    public final boolean remove(Object o) {
        return o instanceof MarkActivityResponseItem ? this.remove((MarkActivityResponseItem)o) : false;
    }

    public final MarkActivityResponseItem remove(int index) {
        return this.removeAt(index);
    }
}
