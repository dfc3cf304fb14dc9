/*
 * Serializable sample data that can be grown in pieces. The two append methods each concatenate
 * incoming bytes onto their own buffer, and values, index and finished are left for callers to
 * manage.
 */
package com.brirotro.sdk.packet;

import com.brirotro.sdk.model.SampleData;

import org.apache.commons.lang3.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SampleBuffer extends SampleData implements Serializable {

    public boolean finished = false;
    public int index;
    public ArrayList<Integer> values;
    public byte[] rawContent;
    public byte[] extraContent;

    public void appendRawContent(byte[] data) {
        // A null buffer starts empty, so a first append of 3 bytes gives a 3-byte array and a
        // later 2-byte append gives 5. Each call builds a new array.
        if (this.rawContent == null) this.rawContent = new byte[0];
        this.rawContent = ArrayUtils.addAll(this.rawContent, data);
    }

    public void appendExtraContent(byte[] data) {
        if (this.extraContent == null) this.extraContent = new byte[0];
        this.extraContent = ArrayUtils.addAll(this.extraContent, data);
    }

}
