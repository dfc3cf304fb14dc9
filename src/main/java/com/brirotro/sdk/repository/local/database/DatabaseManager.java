/*
 * Process-wide holder of the DAO objects and of a queue of write tasks. An init call must come
 * first: it fills the DAOs, using the Room-backed set when the type matches FLAG_USE_ROOM ignoring
 * case, and subscribes a consumer that runs each queued Runnable on the RxJava io scheduler. The
 * static post methods check the client builder's save switch and then enqueue an insert, so
 * callers return before the write happens. The same inserts can also arrive as DataSaveEvent or
 * LogDBEvent objects through EventBus once the Context init has registered this instance.
 */
package com.brirotro.sdk.repository.local.database;

import android.content.Context;

import com.brirotro.sdk.VitalClient;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.upload.DbLogGate;
import com.brirotro.sdk.model.Subject;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.repository.local.database.room.CloudEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.DatabaseManager_Room;
import com.brirotro.sdk.repository.local.database.room.ICloudEventDAO;
import com.brirotro.sdk.repository.local.database.room.ILogEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.LogEvent;
import com.brirotro.sdk.repository.local.database.room.LogEventDAORoom;
import com.brirotro.sdk.repository.local.database.room.VitalDataDAORoom;
import com.brirotro.sdk.repository.local.database.room.VitalDeviceDAO_Room;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

public class DatabaseManager implements IDBManager {

    public static DatabaseManager getInstance() {
        return DatabaseManager.SingletonHolder.INSTANCE;
    }

    /**
     * Unlike the other post methods, this insert runs at once on the calling thread rather than
     * through the write queue, and it needs the cloud DAO that only the Room init sets.
     */
    public static void postCloudEventSave(CloudEvent... data) {
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            DatabaseManager.getInstance().getCloudEventDAO().insert(data);
        }
    }

    public static void postDataSaveEvent(VitalData... data) {
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            DatabaseManager.getInstance().onDataSaveEvent(data);
        }
    }

    public static void postLogDBEvent(LogEvent... data) {
        // The global log gate is checked before the builder switch; when it is off, log events are
        // dropped without touching the database.
        if (!DbLogGate.enabled) return;
        if (VitalClient.getInstance().getBuilder().isAllowSaveDataToDB()) {
            DatabaseManager.getInstance().onLogDBEvent(data);
        }
    }

    public static class DataSaveEvent {
        public VitalData[] data;

        public DataSaveEvent(VitalData... data) {
            this.data = data;
        }
    }

    public static class LogDBEvent {
        public LogEvent[] data;

        public LogDBEvent(LogEvent... data) {
            this.data = data;
        }
    }

    public static class SubjectSaveEvent {
        public Subject[] data;

        public SubjectSaveEvent(Subject... data) {
            this.data = data;
        }
    }

    public static final String FLAG_USE_ROOM = "FLAG_USE_ROOM";
    public ICloudEventDAO mICloudEventDAO;
    public IDataDAO mIDataDAO;
    public IDeviceDAO mIDeviceDAO;
    public ILogEventDAORoom mILogEventDAO;
    /**
     * PublishSubject keeps no backlog, so tasks posted before init subscribes are lost;
     * toSerialized lets several threads call onNext concurrently while the stream stays
     * sequential.
     */
    public io.reactivex.subjects.Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();

    /**
     * Supplies the device and data DAOs directly and starts the write queue; the log and cloud
     * event DAOs stay null, so their getters return null after this overload.
     */
    public void init(IDeviceDAO iDeviceDAO, IDataDAO iDataDAO) {
        mIDeviceDAO = iDeviceDAO;
        mIDataDAO = iDataDAO;
        // Each init call adds another subscriber, and every subscriber receives every queued task.
        subject.observeOn(Schedulers.io()).subscribe(Runnable::run, e -> LogUtils.e(e));
    }

    public ICloudEventDAO getCloudEventDAO() {
        return mICloudEventDAO;
    }

    public IDataDAO getDataDAO() {
        return mIDataDAO;
    }

    public IDeviceDAO getDeviceDAO() {
        return mIDeviceDAO;
    }

    public ILogEventDAORoom getLogEventDAO() {
        return mILogEventDAO;
    }

    public void init(Context context, String type) {
        // For any other type the DAO fields keep whatever values they already had.
        if (FLAG_USE_ROOM.equalsIgnoreCase(type)) {
            DatabaseManager_Room.getInstance().init(context);
            mIDeviceDAO = new VitalDeviceDAO_Room(DatabaseManager_Room.getInstance().getDatabase());
            mIDataDAO = new VitalDataDAORoom(DatabaseManager_Room.getInstance().getDatabase());
            mILogEventDAO = new LogEventDAORoom(DatabaseManager_Room.getInstance().getDatabase());
            mICloudEventDAO = new CloudEventDAORoom(DatabaseManager_Room.getInstance().getDatabase());
        }

        // Queued write tasks are run one after another on a background scheduler
        subject.observeOn(Schedulers.io()).subscribe(new Observer<Runnable>() {
            @Override
            public void onError(Throwable e) {
                LogUtils.e(e);
            }

            @Override
            public void onNext(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
        // Registration is what lets the @Subscribe methods below receive DataSaveEvent and
        // LogDBEvent posts; the DAO-only init overload does not register.
        EventBusHelper.register(this);
    }

    /**
     * BACKGROUND mode keeps this off the main thread; a single record uses the one-item insert,
     * while two or more records, or an empty array, go to the array insert.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDataSaveEvent(DataSaveEvent event) {
        if (event.data.length == 1) {
            getDataDAO().insert(event.data[0]);
        } else {
            getDataDAO().insert(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLogDBEvent(LogDBEvent event) {
        if (event.data.length == 1) {
            getLogEventDAO().insert(event.data[0]);
        } else {
            getLogEventDAO().insert(event.data);
        }
    }

    private DatabaseManager() {
    }

    /**
     * The queued task captures the array itself, so changes made to it before the task runs are
     * seen by the insert. Example: passing three records queues one task that calls insert with
     * all three.
     */
    public void onDataSaveEvent(VitalData... data) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                if (data.length == 1) {
                    getDataDAO().insert(data[0]);
                } else {
                    getDataDAO().insert(data);
                }
            }
        });
    }

    /**
     * Queued the same way as data saves; the log DAO is read when the task runs, so it must be set
     * by then.
     */
    public void onLogDBEvent(LogEvent... data) {
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                if (data.length == 1) {
                    getLogEventDAO().insert(data[0]);
                } else {
                    getLogEventDAO().insert(data);
                }
            }
        });
    }

    /**
     * The instance is created when this holder class is first initialised, which the JVM does
     * once, on the first getInstance call.
     */
    public static class SingletonHolder {
        private static final DatabaseManager INSTANCE = new DatabaseManager();

        private SingletonHolder() {
        }
    }
}
