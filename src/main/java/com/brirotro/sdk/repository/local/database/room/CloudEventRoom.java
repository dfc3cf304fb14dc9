package com.brirotro.sdk.repository.local.database.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Rows are identified only by the generated id, so inserting the same event twice stores two rows.
 */
@Entity(tableName = "cloud_event", inheritSuperIndices = true)
public class CloudEventRoom implements Serializable {

    @PrimaryKey(autoGenerate = true)
    public long id;

    public String sensorId;
    public String type;
    public String event;

}
