package com.brirotro.sdk.patch;

import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.DeviceModel;

public class FirmwareCompatibility {

    @Deprecated
    public static boolean isQrsSupported(String fw, DeviceModel model) {
        return isQrsFirmwareSupported(fw, model);
    }

    /**
     * Only these three models qualify. The version must be strictly greater, so "2.0.0.0014"
     * itself is unsupported.
     */
    public static boolean isQrsFirmwareSupported(String fw, DeviceModel model) {
        boolean needCheckFwVersion = (model == DeviceModel.VV330_2
                || model == DeviceModel.VV330_1
                || model == DeviceModel.VVABPM);
        return (needCheckFwVersion && VersionUtils.compareVersion(fw, "2.0.0.0014") > 0);
    }

    /**
     * The RR intervals are cleaned only where the SDK's own QRS detection produced them; on other
     * firmware they come from the patch as they are.
     */
    public static boolean shouldSkipRri(String fw, DeviceModel model) {
        return !isQrsFirmwareSupported(fw, model);
    }
}
