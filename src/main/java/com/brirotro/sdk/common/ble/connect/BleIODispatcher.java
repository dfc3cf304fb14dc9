/*
 * Runs one BLE request at a time for a single device. execute wires a request and queues it, and
 * every state change is posted as a Runnable to a serialized subject observed on the io scheduler,
 * so the queue logic runs one task at a time in posting order. A request reports completion
 * through onRequestFinish, which frees the slot and starts the next one. setConnectMaster must be
 * called before the first execute, and nothing may be posted after onDestroy, which nulls the
 * subject.
 */
package com.brirotro.sdk.common.ble.connect;

import android.content.Context;

import com.brirotro.sdk.common.ble.connect.base.BaseGattIOOperation;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.listener.IBleDispatcher;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求分发，
 * 1. 维护请求队列，将请求进行排序，逐个执行
 * 2. 使用rxjava 线程调度器，保证线程安全性
 */
public class BleIODispatcher implements IBleDispatcher {

    private LinkedBlockingQueue<BaseIORequest> mBleWorkList;
    // 一个ble连接，同一时间只可以干一件事
    private volatile BaseIORequest mCurrentRequest;
    private Context mContext;
    private String mac;

    private BaseGattIOOperation connectMaster;
    private static final int MAX_REQUEST_COUNT = 1000;

    /**
     * toSerialized lets several threads call onNext safely, and observeOn delivers the items to
     * the single subscriber one after another.
     */
    private Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();

    public BleIODispatcher(Context context, String mac) {
        this.mac = mac;
        this.mContext = context.getApplicationContext();
        subject.observeOn(Schedulers.io())
                .subscribe(new Observer<Runnable>() {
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
        mBleWorkList = new LinkedBlockingQueue<>();
    }

    public void checkRuntime() {
        // nothing now
    }


    private synchronized void scheduleNextRequest() {
        if (mCurrentRequest != null) {
            return;
        }
        // poll returns null without blocking when the queue is empty, leaving the dispatcher idle
        // until the next execute.
        mCurrentRequest = mBleWorkList.poll();
        if (mCurrentRequest != null) {
            connectMaster.setCurrentRequest(mCurrentRequest);
            mCurrentRequest.process(this);
        }
    }


    public synchronized void clearAllRequest() {
        // The work is posted rather than run inline, so it takes effect after tasks already
        // posted, such as a pending scheduleNextRequest.
        subject.onNext(new Runnable() {
            @Override
            public void run() {
                BluetoothLog.w("dispatcher Process clearAllRequest");
                checkRuntime();
                if (mCurrentRequest != null) {
                    mCurrentRequest.cancel();
                    mCurrentRequest = null;
                }
                Iterator<BaseIORequest> iterator = mBleWorkList.iterator();
                while (iterator.hasNext()) {
                    BaseIORequest request = iterator.next();
                    request.cancel();
                }
                mBleWorkList.clear();
            }
        });
    }

    public synchronized void execute(BaseIORequest request) {
        request.setDispatcher(this);
        request.setContext(mContext);
        request.setConnectMaster(connectMaster);
        // The check and the add both run under this lock. With 1000 requests waiting, the 1001st
        // gets error 3203 and is not queued; the schedule task below is still posted and finds the
        // queue unchanged.
        if (mBleWorkList.size() < MAX_REQUEST_COUNT) {
            mBleWorkList.add(request);
        } else {
            // 队列溢出，
            request.onError(3203, "request overflow");
        }
        subject.onNext(() -> {
            checkRuntime();
            scheduleNextRequest();
        });
    }

    public void onDestroy() {
        if (subject != null) {
            // The subscriber's onComplete does nothing. After this the subject is null, so
            // execute, clearAllRequest and onRequestFinish must not be called.
            subject.onComplete();
            subject = null;
        }
    }


    @Override
    public synchronized void onRequestFinish(BaseIORequest request) {
        subject.onNext(() -> {
            checkRuntime();
            // A finish from a request that is not the current one is ignored; a finish after
            // clearAllRequest (current null) is accepted and just schedules the next request.
            if (request != mCurrentRequest && mCurrentRequest != null) {
                BluetoothLog.w("dispatcher request not match");
                return;
            }
            // The slot must be freed before scheduleNextRequest, because that method returns at
            // once while a request is current.
            mCurrentRequest = null;
            scheduleNextRequest();
        });
    }

    public void setConnectMaster(BaseGattIOOperation connectMaster) {
        this.connectMaster = connectMaster;
    }


}
