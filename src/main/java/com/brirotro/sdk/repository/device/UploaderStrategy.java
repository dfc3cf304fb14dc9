/*
 * Mutable settings object saying whether to upload and whether to save, plus free-form extras;
 * each setter returns the same instance so calls can be chained.
 */
package com.brirotro.sdk.repository.device;

import java.util.HashMap;
import java.util.Map;

public class UploaderStrategy {

    public boolean upload;
    public boolean save;
    public Map<String, Object> extras;
    /**
     * 用于控制RTS是否需要上传的开关，默认值为true
     */
    public boolean rtsUploadEnable = true;

    /**
     * Both upload and save start false, while the RTS switch keeps its default of true.
     */
    public UploaderStrategy() {
        this(false, false);
    }

    public UploaderStrategy(boolean upload, boolean save) {
        this.upload = upload;
        this.save = save;
        this.extras = new HashMap<>();
    }

    /**
     * A repeated key overwrites the earlier value in the HashMap.
     */
    public UploaderStrategy putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public UploaderStrategy setRTSUploadEnable(boolean rtsUploadEnable) {
        this.rtsUploadEnable = rtsUploadEnable;
        return this;
    }

    public UploaderStrategy setSave(boolean save) {
        this.save = save;
        return this;
    }

    public UploaderStrategy setUpload(boolean upload) {
        this.upload = upload;
        return this;
    }
}
