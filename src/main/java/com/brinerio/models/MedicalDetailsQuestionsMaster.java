/*
 * A list of QuestionItem whose final Object-typed contains, indexOf, lastIndexOf and remove first
 * check the argument's type and then hand off to item-typed overloads that call ArrayList
 * directly.
 */
package com.brinerio.models;

import java.util.ArrayList;

public final class MedicalDetailsQuestionsMaster extends ArrayList<QuestionItem> {

    public boolean contains(QuestionItem o) {
        return super.contains(o);
    }

    public boolean remove(QuestionItem o) {
        return super.remove(o);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(QuestionItem o) {
        return super.indexOf(o);
    }

    public int lastIndexOf(QuestionItem o) {
        return super.lastIndexOf(o);
    }

    public QuestionItem removeAt(int index) {
        return super.remove(index);
    }

    public final int size() {
        return this.getSize();
    }

    public final boolean contains(Object o) {
        return o instanceof QuestionItem ? this.contains((QuestionItem)o) : false;
    }

    /**
     * A non-item argument, null included, returns -1 at once; for example indexOf("x") is -1
     * without any search.
     */
    public final int indexOf(Object o) {
        return o instanceof QuestionItem ? this.indexOf((QuestionItem)o) : -1;
    }

    public final int lastIndexOf(Object o) {
        return o instanceof QuestionItem ? this.lastIndexOf((QuestionItem)o) : -1;
    }

    public final boolean remove(Object o) {
        return o instanceof QuestionItem ? this.remove((QuestionItem)o) : false;
    }

    /**
     * Removing by position goes through removeAt, so both names return the removed element and
     * shift the later ones left.
     */
    public final QuestionItem remove(int index) {
        return this.removeAt(index);
    }
}
