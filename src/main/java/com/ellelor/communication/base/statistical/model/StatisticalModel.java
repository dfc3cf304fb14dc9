/*
 * Groups one upload's app id, phone details and measurement list as a DataSupport record. Only
 * appId can be read back here, while phoneInfo and uploadData are set through their setters.
 */
package com.ellelor.communication.base.statistical.model;

import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

import java.util.List;

/** What is uploaded: the app, the phone and the measurements counted. */
public class StatisticalModel extends DataSupport {
    private String appId;
    private PhoneInfo phoneInfo;
    private List<UploadData> uploadData;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setUploadData(List<UploadData> uploadData) {
        this.uploadData = uploadData;
    }
}
