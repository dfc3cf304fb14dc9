/*
 * Declares a Serializable SampleData subtype with no fields of its own. Its constructors pass
 * either a formatted file model or an IVitalData model straight to the matching SampleData
 * constructor.
 */
package com.brirotro.sdk.database;

import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.IVitalData;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class SampleRecord extends SampleData implements Serializable {

    /**
     * The no-argument constructor leaves everything at the SampleData defaults.
     */
    public SampleRecord() {

    }

    public SampleRecord(@Nullable DataJsonConverter.DataFormatedFile formatedModel) {
        super(formatedModel);
    }

    public SampleRecord(@Nullable IVitalData model) {
        super(model);
    }
}
