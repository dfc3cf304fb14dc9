package com.brirotro.sdk.crypto;

import org.spongycastle.math.ec.ECCurve;

/**
 * DomainParameters interface.
 * This interface is for miscellaneous domain parameters.
 */
public interface DomainParameters
{

    /**
     * Get the curve parameters.
     *
     * @return curve parameters.
     */
    ECCurve getCurve();

    /**
     * Get the algorithm name.
     *
     * @return algorithm name .
     */
    String getAlgorithmName();

    /**
     * Get the subgroup name.
     *
     * @return subgroup name.
     */
    String getSubgroupName();

    /**
     * Get the encoding name.
     *
     * @return encoding name.
     */
    String getEncodingName();

}
