/*
 * Owns the app's single Room database, vital_db. A lazily created singleton holds the
 * VitalDatabase that init builds, and the getters hand out its DAOs. init must run before any
 * getter, because mDatabase stays null until then. The database allows main-thread queries and is
 * given five chained migrations that take the schema from version 1 to 6. The last migration
 * copies rows from the old subject table into cloud_event as JSON-serialized CloudEvent objects
 * and then drops subject.
 */
package com.brirotro.sdk.repository.local.database.room;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.cloudevent.CloudEventStore;
import com.brirotro.sdk.utils.GSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseManager_Room implements Handler.Callback {

    public static final String TAG = "DatabaseManager";

    private static final int time = 3600;

    private Context mContext;

    private VitalDatabase mDatabase;

    /**
     * Holder-class idiom: INSTANCE is created on the first access to SingletonHolder, and JVM
     * class initialization makes that creation happen once.
     */
    public static DatabaseManager_Room getInstance() {
        return DatabaseManager_Room.SingletonHolder.INSTANCE;
    }

    private DatabaseManager_Room() {

    }

    /**
     * Returning false tells the Handler the message was not consumed, so the Handler falls through
     * to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public VitalDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Each DAO getter dereferences mDatabase, so a call before init throws NullPointerException.
     */
    public ILogEventDAORoom getLogEventDAO() {
        return mDatabase.getLogEventDAO();
    }

    public IDataDAORoom getVitalDataDAO() {
        return mDatabase.getVitalDataDAO();
    }

    public IDeviceDAORoom getVitalDeviceDAO() {
        return mDatabase.getVitalDeviceDAO();
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not retain a short-lived context such as an Activity.
        mContext = context.getApplicationContext();
        // Version 1 to 2 gives data and device composite primary keys. SQLite cannot change a
        // table's primary key in place, so each table is rebuilt: create a _new table, copy the
        // rows, drop the old table, then rename.
        Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `data_new` (`id` INTEGER NOT NULL, `d_id` TEXT NOT NULL, `d_sn` TEXT, `d_name` TEXT, " +
                                "`model` INTEGER NOT NULL, `time` INTEGER NOT NULL, `extras` TEXT, PRIMARY KEY(`d_id`, `model`, `time`))");
                // Naming the columns explicitly on both sides copies each value into the
                // same-named column, whatever the column order in the old table.
                database.execSQL(
                        "INSERT INTO 'data_new' (id, d_id, d_sn, d_name, model, time, extras) SELECT id, d_id, d_sn, d_name, model, time, " +
                                "extras FROM 'data'");
                database.execSQL("DROP TABLE 'data'");
                database.execSQL("ALTER TABLE 'data_new' RENAME TO 'data'");

                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `device_new` (`id` INTEGER NOT NULL, `d_id` TEXT NOT NULL, `d_sn` TEXT, `d_name` TEXT, " +
                                "`d_model` INTEGER NOT NULL, `hw_v` TEXT, `fw_v` TEXT, `info` TEXT, PRIMARY KEY(`d_id`, `d_model`))");
                database.execSQL(
                        "INSERT INTO 'device_new' (id, d_id, d_sn, d_name, d_model, hw_v, fw_v, info) SELECT id, d_id, d_sn, d_name, d_model, " +
                                "hw_v, fw_v, info FROM 'device'");
                database.execSQL("DROP TABLE 'device'");
                database.execSQL("ALTER TABLE 'device_new' RENAME TO 'device'");

                // The unique indexes mirror the new primary keys and are created after the
                // renames, so they are attached to the final tables data and device.
                database.execSQL("CREATE UNIQUE INDEX index_data_d_id_model_time ON data (d_id, model, time)");
                database.execSQL("CREATE UNIQUE INDEX index_device_d_id_d_model ON device (d_id, d_model)");
            }
        };
        // Version 2 to 3 rebuilds data in the same shape. Dropping the old table also drops its
        // indexes, which is why index_data_d_id_model_time can be created again. The new unique
        // (d_id, time) index requires that no existing rows share a d_id and time.
        Migration MIGRATION_2_3 = new Migration(2, 3) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `data_new` (`id` INTEGER NOT NULL, `d_id` TEXT NOT NULL, `d_sn` TEXT, `d_name` TEXT, " +
                                "`model` INTEGER NOT NULL, `time` INTEGER NOT NULL, `extras` TEXT, PRIMARY KEY(`d_id`, `model`, `time`))");
                database.execSQL(
                        "INSERT INTO 'data_new' (id, d_id, d_sn, d_name, model, time, extras) SELECT id, d_id, d_sn, d_name, model, time, " +
                                "extras FROM 'data'");
                database.execSQL("DROP TABLE 'data'");
                database.execSQL("ALTER TABLE 'data_new' RENAME TO 'data'");

                database.execSQL("CREATE UNIQUE INDEX index_data_d_id_model_time ON data (d_id, model, time)");
                database.execSQL("CREATE UNIQUE INDEX index_data_d_id_time ON data (d_id, time)");
                database.execSQL("CREATE INDEX index_data_time ON data (time)");
            }
        };
        Migration MIGRATION_3_4 = new Migration(3, 4) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Version 3 to 4 adds the subject table, keyed on device, project, subject and
                // time, with a unique index on the same four columns.
                String createSubjectSql =
                        "CREATE TABLE IF NOT EXISTS `subject` (`d_id` TEXT NOT NULL, `projectId` TEXT NOT NULL, `subjectId` TEXT NOT NULL," +
                                " `time` INTEGER NOT NULL, `extras` TEXT, `uploaded` INTEGER NOT NULL, PRIMARY KEY(`d_id`, `projectId`, " +
                                "`subjectId`, `time`))";
                database.execSQL(createSubjectSql);

                String indexSubjectSql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_subject_d_id_projectId_subjectId_time` ON `subject` (`d_id`, " +
                        "`projectId`, `subjectId`, `time`)";
                database.execSQL(indexSubjectSql);
            }
        };
        Migration MIGRATION_4_5 = new Migration(4, 5) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Version 4 to 5 adds log_event, keyed on (timestamp, eventType). Its unique index
                // has no IF NOT EXISTS, so it must not already exist.
                database.execSQL("CREATE TABLE IF NOT EXISTS `log_event` (`timestamp` INTEGER NOT NULL, `deviceID` TEXT, `eventType` TEXT NOT " +
                        "NULL, `deviceName` TEXT, `commandType` TEXT, `cmdError` TEXT, `cmdMsg` TEXT, `leadStatus` INTEGER NOT NULL, " +
                        "`extras` TEXT, PRIMARY KEY(`timestamp`, `eventType`))");
                database.execSQL(
                        "CREATE UNIQUE INDEX `index_log_event_timestamp_eventType` ON `log_event` (`timestamp`, `eventType`)");
            }
        };
        Migration MIGRATION_5_6 = new Migration(5, 6) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Version 5 to 6 creates cloud_event with an AUTOINCREMENT id, matching the
                // CloudEventRoom fields, then moves the subject rows into it.
                String createEventSql = "CREATE TABLE IF NOT EXISTS `cloud_event` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sensorId` TEXT, `type` TEXT, `event` TEXT)";
                database.execSQL(createEventSql);

                List<CloudEvent> eventList = new ArrayList<>();
                // try to transfer old data to cloud_event table
                Cursor cursor = database.query("SELECT * FROM subject");
                try {
                    // The catch sits outside the while loop, so any exception while reading is
                    // logged and ends the copy. Events collected before it are still inserted
                    // below, and subject is dropped either way.
                    if (cursor != null && (cursor.getColumnCount() > 0)) {
                        int d_id_col = cursor.getColumnIndex("d_id");
                        int projectId_col = cursor.getColumnIndex("projectId");
                        int subjectId_col = cursor.getColumnIndex("subjectId");
                        int time_col = cursor.getColumnIndex("time");
                        int extras_col = cursor.getColumnIndex("extras");
                        int uploaded_col = cursor.getColumnIndex("uploaded");
                        while (cursor.moveToNext()) {
                            String deviceID = cursor.getString(d_id_col);
                            String projectId = cursor.getString(projectId_col);
                            String subjectId = cursor.getString(subjectId_col);
                            long time = cursor.getLong(time_col);
                            String extras = cursor.getString(extras_col);
                            cursor.getInt(uploaded_col);

                            // Each subject row becomes a sensor event for its device and time,
                            // tagged with the project and subject ids.
                            CloudEvent event = CloudEvent.sensorEvent(deviceID, time)
                                    .setProjectId(projectId)
                                    .setSubjectId(subjectId);
                            Map<String, Object> strings = GSON.fromJson(extras, new TypeToken<Map<String, Object>>() {
                            }.getType());
                            // When the extras JSON yields no map, the event keeps only its base
                            // fields; otherwise each extras entry is merged into the event.
                            if (strings != null) {
                                event.putAll(strings);
                            }

                            eventList.add(event);
                            // Besides the cloud_event rows written below, each event is also
                            // passed to CloudEventStore under its device id.
                            CloudEventStore.save(deviceID, event);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // save to new table cloud_event
                if (eventList.size() > 0) {
                    // The inserts run inside one transaction, which the finally block always marks
                    // successful and then ends.
                    database.beginTransaction();
                    SupportSQLiteStatement stmt = database.compileStatement(
                            "INSERT OR REPLACE INTO 'cloud_event' (id, sensorId, type, event) VALUES(NULL, ?, ?, ?)");
                    try {
                        for (CloudEvent event : eventList) {
                            stmt.bindString(1, (String) event.getValue("sensorId"));
                            stmt.bindString(2, "sensorEvent");
                            // The whole CloudEvent, including merged extras, is stored as JSON
                            // text in the event column.
                            stmt.bindString(3, GSON.toJson(event));
                            stmt.executeInsert();
                        }
                    } finally {
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                }

                // Runs after the copy whatever its outcome, so the subject table no longer exists
                // from version 6 on.
                database.execSQL("DROP TABLE 'subject'");
            }
        };

        // allowMainThreadQueries lets callers such as CloudEventDAORoom query synchronously on the
        // main thread without Room's check throwing. The migrations chain step by step: a
        // version-3 database runs 3 to 4, then 4 to 5, then 5 to 6.
        mDatabase = Room.databaseBuilder(context, VitalDatabase.class, "vital_db")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                .build();
    }

    public static class SingletonHolder {
        /**
         * Being a static nested class, the holder is initialized only when getInstance first reads
         * INSTANCE, not when DatabaseManager_Room loads.
         */
        private static final DatabaseManager_Room INSTANCE = new DatabaseManager_Room();

        private SingletonHolder() {
        }
    }

}
