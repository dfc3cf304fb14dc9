package com.brirotro.sdk.vital.ete;

import com.brirotro.sdk.model.SampleData;

/**
 * The ETE analysis of one device's stream: parameters in, samples in, results out to the listener.
 */
public interface ETEOperation {

    /**
     * The results of analyzerData go to this listener.
     */
    void registerETEDataReceiveListener(ETEDataReceiveListener listener);

    /**
     * Takes no argument, so whichever listener is registered is dropped.
     */
    void unregisterETEDataReceiveListener();

    /**
     * @return 1 when the sample was fed, 0 when it was skipped, else the engine's status
     */
    int analyzerData(SampleData sampleData);

    /**
     * @return the engine's status, 1 on success
     */
    int setETEParameters(ETEParameter parameters);

    String getETEVersion();

    void reset();
}
