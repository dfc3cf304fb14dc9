/*
 * Storage contract for CloudEvent objects that exposes no Room types. CloudEventDAORoom implements
 * it over the cloud_event table.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

public interface ICloudEventDAO {
    void delete(CloudEvent... data);

    void deleteAll();

    long getCount();

    void insert(CloudEvent... data);

    List<CloudEvent> query(String deviceID);

    List<CloudEvent> queryAll();

    List<CloudEvent> queryOldestCount(int count);

    void update(CloudEvent... data);

    long getCount(String deviceId);
}
