package com.brirotro.sdk.open.repository;

/**
 * Told after each upload round of stored data: how many rows went up and how many stay, then per
 * device the time of its newest uploaded row (and the round's and the stored counts).
 */
public interface UploadListener {

    void onTotalDataCountChange(long uploadCount, long remainCount);

    void onUpload(String deviceId, long latestTime);

    /**
     * Does nothing by default, so implementers override it only when they want the counts.
     */
    default void onUpload(String deviceId, long latestTime, long uploadCount, long totalCount) {
    }
}
