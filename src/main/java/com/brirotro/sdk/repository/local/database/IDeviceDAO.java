/*
 * Storage operations for device records, addressed either by the objects themselves or by lists of
 * sn strings.
 */
package com.brirotro.sdk.repository.local.database;

import java.util.List;

public interface IDeviceDAO {
    void insert(VitalDevice... device);

    void update(VitalDevice... device);

    void delete(VitalDevice... device);

    void delete(String... snList);

    void deleteAll();

    List<VitalDevice> queryAll();

    List<VitalDevice> query(String... snList);
}
