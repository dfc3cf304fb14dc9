/*
 * Serializable subclass of SampleData that adds no fields; each constructor just passes its
 * source, an IVitalData or a converted file, to the superclass.
 */
package com.brirotro.sdk.repository.local.database;

import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.IVitalData;

import java.io.Serializable;

public class VitalData extends SampleData implements Serializable {

    public VitalData(IVitalData data) {
        super(data);
    }

    public VitalData(DataJsonConverter.DataFormatedFile data) {
        super(data);
    }

    public VitalData() {

    }
}
