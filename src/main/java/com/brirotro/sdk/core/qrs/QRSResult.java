package com.brirotro.sdk.core.qrs;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

/**
 * QRS detection result; equals and hashCode use the same fields.
 */
public class QRSResult {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QRSResult)) return false;
        QRSResult qrsResult = (QRSResult) o;
        // Compares code, HR and rMSSD by value and the three arrays by content; snr and noise are
        // ignored.
        return code == qrsResult.code &&
                HR == qrsResult.HR &&
                rMSSD == qrsResult.rMSSD &&
                Arrays.equals(rwl, qrsResult.rwl) &&
                Arrays.equals(rri, qrsResult.rri) &&
                Arrays.equals(ecg, qrsResult.ecg);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal results share a hash.
        int result = Objects.hash(code, HR, rMSSD);
        result = 31 * result + Arrays.hashCode(rwl);
        result = 31 * result + Arrays.hashCode(rri);
        result = 31 * result + Arrays.hashCode(ecg);
        return result;
    }

    public int code;

    /**
     * If input data invalid, HR will be set to -401
     */
    @SerializedName("hr")
    public int HR = -401;

    /**
     * RMSSD = (∑(RRn – RRn+1)2)/n-1) of RRI’s
     */
    public int rMSSD;

    public double snr;

    public int noise;

    /**
     * HR search result of qrs
     */
    public int[] rwl;

    /**
     * rri
     */
    public int[] rri;

    /**
     * ecg
     */
    public int[] ecg;

    /**
     * Leaves the arrays null and HR at -401, with the other numbers at zero.
     */
    public QRSResult() {
    }


    /**
     * Builds a placeholder with the given code: HR -401, five -1 entries in rwl, five zeros in rri
     * and an empty ecg array, so none of the arrays are null.
     */
    public QRSResult(int code) {
        this.code = code;
        HR = -401;
        rMSSD = 0;
        snr = 0;
        noise = 0;
        rwl = new int[]{-1, -1, -1, -1, -1};
        rri = new int[]{0, 0, 0, 0, 0};
        ecg = new int[0];
    }
}
