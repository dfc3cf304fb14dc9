/*
 * Turns the platform's GATT callbacks into tasks on one serialized queue and forwards each task to
 * whichever request is current. It also offers a method per GATT operation that wraps the
 * arguments in a request object and hands it to a per-device dispatcher. The constructor builds
 * that dispatcher, links it back to this object and subscribes the queue consumer, so the object
 * is usable straight after construction. Queued tasks run later on an RxJava io thread and read
 * currentRequest only when they run. onDestroy stops the queue and tears down the dispatcher,
 * after which the request methods must not be called.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirotro.sdk.common.ble.connect.BleIODispatcher;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.DescriptorRead;
import com.brirotro.sdk.common.ble.connect.request.DescriptorWrite;
import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadPhyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import com.brirotro.sdk.common.ble.connect.request.RefreshCache;
import com.brirotro.sdk.common.utils.log.LogUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.UUID;

public abstract class BaseGattIOOperation extends BluetoothGattCallback implements IOOperation {
    /**
     * Serialized so that callbacks arriving on different threads can call onNext concurrently.
     * observeOn then hands items to the single subscriber one at a time, in arrival order, so no
     * two callback tasks ever overlap. onDestroy sets this field to null.
     */
    public Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();
    public String mac;
    public Handler mMainHandler;
    public Context mContext;
    /**
     * Every request method and clearAllRequest dereference this field, and onDestroy nulls it.
     * None of them may be called after destroy.
     */
    public BleIODispatcher dispatcher;
    /**
     * Set only through setCurrentRequest. It is read by the queued callback tasks, not by the
     * request methods.
     */
    public BaseIORequest currentRequest;

    public BaseGattIOOperation(Context context, String mac) {
        // Keeps the application context, so a short-lived context passed in is not held for this
        // object's lifetime.
        this.mContext = context.getApplicationContext();
        this.mac = mac;
        mMainHandler = new Handler(Looper.getMainLooper());
        dispatcher = new BleIODispatcher(mContext, mac);
        // The dispatcher is given this object before the subscription exists and before any
        // request can be executed through it.
        dispatcher.setConnectMaster(this);
        // gatt callbacks are queued and run one after another
        subject.observeOn(Schedulers.io()).subscribe(new Observer<Runnable>() {
            @Override
            public void onError(Throwable e) {
                // Errors reaching the subscriber are only logged. By the Observable contract no
                // further tasks are delivered after onError.
                LogUtils.e(e);
            }

            @Override
            public void onNext(Runnable runnable) {
                // Runs on an io-scheduler thread, not the main thread. The task itself decides
                // what to do when no request is current.
                runnable.run();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Queued callback tasks read this field when they run, not when they were posted. A change
     * made before a queued task runs therefore redirects that task to the new request.
     */
    public void setCurrentRequest(BaseIORequest request) {
        this.currentRequest = request;
    }

    public BaseIORequest getCurrentRequest() {
        return currentRequest;
    }

    public void clearAllRequest() {
        // Delegates entirely to the dispatcher; this object keeps no pending requests of its own.
        dispatcher.clearAllRequest();
    }

    /**
     * The subject is completed and set to null first, so a GATT callback that arrives after
     * destroy is dropped instead of being queued. Calling this twice fails on the
     * null dispatcher.
     */
    public void onDestroy() {
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
        // Pending requests are cleared before the dispatcher is destroyed and dropped.
        dispatcher.clearAllRequest();
        dispatcher.onDestroy();
        dispatcher = null;
    }

    protected void post(Runnable runnable) {
        // Reads the field once, so an onDestroy that nulls it cannot cause a null dereference
        // between the check and onNext. After destroy the task is silently dropped.
        Subject<Runnable> s = subject;
        if (s != null) {
            s.onNext(runnable);
        }
    }

    public void refreshDeviceCache(RefreshCache.RefreshCacheListener listener) {
        // RefreshCache is built without options, so BaseIORequest falls back to builder defaults.
        // Unlike the methods below, this one has no loggable flag.
        dispatcher.execute(new RefreshCache(mac, listener));
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        // Every GATT callback below follows this pattern: capture the arguments, queue a task, and
        // at run time pass them to currentRequest, or log a warning and drop the event if there is
        // none. For example, a characteristic change that arrives while no request is current is
        // lost, not buffered.
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "currentRequest is null");
                    return;
                }
                request.onCharacteristicChanged(gatt, characteristic);
            }
        });
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onCharacteristicRead currentRequest is null");
                    return;
                }
                request.onCharacteristicRead(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onCharacteristicWrite currentRequest is null");
                    return;
                }
                request.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onDescriptorRead currentRequest is null");
                    return;
                }
                request.onDescriptorRead(gatt, descriptor, status);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onDescriptorWrite currentRequest is null");
                    return;
                }
                request.onDescriptorWrite(gatt, descriptor, status);
            }
        });
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onReadRemoteRssi currentRequest is null");
                    return;
                }
                request.onReadRemoteRssi(gatt, rssi, status);
            }
        });
    }

    @Override
    public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onReliableWriteCompleted currentRequest is null");
                    return;
                }
                request.onReliableWriteCompleted(gatt, status);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onServicesDiscovered currentRequest is null");
                    return;
                }
                request.onServicesDiscovered(gatt, status);
            }
        });
    }

    @Override
    @TargetApi(21)
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
        // Marked for API 21, the first level at which the platform negotiates MTU.
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onMtuChanged currentRequest is null");
                    return;
                }
                request.onMtuChanged(gatt, mtu, status);
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
        // Marked as requiring API 26, the level at which the platform added PHY reads.
        post(new Runnable() {
            @Override
            public void run() {
                BaseIORequest request = currentRequest;
                if (request == null) {
                    LogUtils.w("BleConnectMaster", "onPhyRead currentRequest is null");
                    return;
                }
                request.onPhyRead(gatt, txPhy, rxPhy, status);
            }
        });
    }

    public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
        // Always answers true here. A subclass can override it to reject a device whose services
        // it cannot use.
        return true;
    }

    ///////////////
    // IO request
    ///////////////

    public void readCharacteristic(UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable) {
        // Each request method from here on builds options that set only the logging flag, so the
        // timeout and any other option keep the builder's defaults. It then queues a new request
        // object tagged with this mac on the dispatcher. Results reach the listener through that
        // request, never through a return value.
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new CharacterRead(mac, options, listener, service, character));
    }

    public void readPhy(ReadPhyRequest.PhyListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new ReadPhyRequest(mac, options, listener));
    }

    public void writeCharacteristic(UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new CharacterWrite(mac, options, listener, service, character, value));
    }

    @Override
    public void requestConnectionPriority(int connectionPriority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable) {
        // Below API 21 nothing is queued and the listener receives error 3209 at once, on the
        // calling thread. With a null listener the call does nothing at all.
        if (Build.VERSION.SDK_INT >= 21) {
            IORequestOptions options = new IORequestOptions.Builder()
                    .setLoggable(loggable)
                    .build();
            dispatcher.execute(new ConnectionPriorityRequest(mac, options, listener, connectionPriority));
        } else {
            if (listener != null) {
                listener.onError(3209, "Android Api must >= 21(Lollipop)");
            }
        }
    }

    public void unnotify(UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        // Builds the same request as setCharacteristicNotification, with enable fixed to false.
        // notify below fixes it to true.
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new NotifyRequest(mac, options, listener, service, character, false));
    }

    public void notify(UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new NotifyRequest(mac, options, listener, service, character, true));
    }

    @Override
    public void setCharacteristicNotification(UUID service, UUID character, boolean enable, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        // Passes enable through unchanged, which makes this method the general form of notify and
        // unnotify.
        dispatcher.execute(new NotifyRequest(mac, options, listener, service, character, enable));
    }

    /**
     * 读取远端RSSI值
     */
    @Override
    public void readRemoteRssi(ReadRemoteRssi.ReadRssiListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new ReadRemoteRssi(mac, options, listener));

    }

    /**
     * 请求最大传输单元
     *
     * @param listener request listener
     */
    @Override
    @TargetApi(21)
    public void requestMtu(int mtu, MtuRequest.MtuListener listener, boolean loggable) {
        // Applies the same API 21 guard and 3209 error as requestConnectionPriority. The mtu value
        // is handed to MtuRequest without any check here.
        if (Build.VERSION.SDK_INT >= 21) {
            IORequestOptions options = new IORequestOptions.Builder()
                    .setLoggable(loggable)
                    .build();
            dispatcher.execute(new MtuRequest(mac, options, listener, mtu));
        } else {
            if (listener != null) {
                listener.onError(3209, "Android Api must >= 21(Lollipop)");
            }
        }
    }

    @Override
    public void readDescriptor(UUID service, UUID character, UUID descriptor, DescriptorRead.DescriptorReadListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new DescriptorRead(mac, options, listener, service, character, descriptor));
    }

    @Override
    public void writeDescriptor(UUID service, UUID character, UUID descriptor, byte[] data, DescriptorWrite.DescriptorWriteListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new DescriptorWrite(mac, options, listener, service, character, descriptor, data));
    }

    /**
     * 查找远端的BLE服务
     */
    @Override
    public void discoverService(DiscoverService.DiscoverServiceListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new DiscoverService(mac, options, listener));
    }

    @Override
    public void setCharacteristicIndication(UUID service, UUID character, boolean enable, IndicateRequest.IndicateListener listener, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        // Passes enable through unchanged, which makes this method the general form of
        // openIndicate and closeIndicate.
        dispatcher.execute(new IndicateRequest(mac, options, listener, service, character, enable));
    }

    public void openIndicate(IndicateRequest.IndicateListener listener, UUID service, UUID character, boolean loggable) {
        // Unlike setCharacteristicIndication, this takes the listener first and fixes enable to
        // true. closeIndicate below fixes it to false.
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new IndicateRequest(mac, options, listener, service, character, true));
    }

    public void closeIndicate(IndicateRequest.IndicateListener listener, UUID service, UUID character, boolean loggable) {
        IORequestOptions options = new IORequestOptions.Builder()
                .setLoggable(loggable)
                .build();
        dispatcher.execute(new IndicateRequest(mac, options, listener, service, character, false));
    }
}
