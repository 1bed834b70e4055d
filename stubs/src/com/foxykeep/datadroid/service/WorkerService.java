package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for DataDroid's WorkerService: a started service that runs each intent's
 * onHandleIntent on a fixed pool of maxThreads threads and stops itself once every submitted
 * intent has finished. Results go to the ResultReceiver in the intent's
 * "com.foxykeep.datadroid.extras.receiver" extra, with the intent's request id copied into the
 * result bundle: code 0 for success, -1 for failure (error extra 1 = connection, 2 = data).
 */
public abstract class WorkerService extends Service {

    private static final String EXTRA_RECEIVER = "com.foxykeep.datadroid.extras.receiver";
    private static final String EXTRA_REQUEST_ID = "com.foxykeep.datadroid.extras.requestId";
    private static final String EXTRA_ERROR = "com.foxykeep.datadroid.extras.error";

    private static final int SUCCESS_CODE = 0;
    private static final int ERROR_CODE = -1;
    private static final int ERROR_TYPE_CONNEXION = 1;
    private static final int ERROR_TYPE_DATA = 2;

    private final ExecutorService mThreadPool;
    private int mPendingCount;
    private int mLastStartId;

    public WorkerService(int maxThreads) {
        mThreadPool = Executors.newFixedThreadPool(maxThreads);
    }

    /** Runs on a pool thread; must end in exactly one of the send methods. */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (this) {
            mPendingCount++;
            mLastStartId = startId;
        }
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } finally {
                    synchronized (WorkerService.this) {
                        if (--mPendingCount == 0) {
                            stopSelf(mLastStartId);
                        }
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void sendSuccess(Intent intent, Bundle data) {
        sendResult(intent, data, SUCCESS_CODE);
    }

    protected void sendFailure(Intent intent, Bundle data) {
        sendResult(intent, data, ERROR_CODE);
    }

    protected void sendConnexionFailure(Intent intent, Bundle data) {
        sendErrorResult(intent, data, ERROR_TYPE_CONNEXION);
    }

    protected void sendDataFailure(Intent intent, Bundle data) {
        sendErrorResult(intent, data, ERROR_TYPE_DATA);
    }

    private void sendErrorResult(Intent intent, Bundle data, int errorType) {
        if (data == null) {
            data = new Bundle();
        }
        data.putInt(EXTRA_ERROR, errorType);
        sendResult(intent, data, ERROR_CODE);
    }

    private void sendResult(Intent intent, Bundle data, final int code) {
        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        if (receiver != null) {
            final Bundle result = data == null ? new Bundle() : data;
            result.putInt(EXTRA_REQUEST_ID, intent.getIntExtra(EXTRA_REQUEST_ID, -1));
            // Delivered on the main thread, where the receiver's handler lives.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.send(code, result);
                }
            });
        }
    }
}
