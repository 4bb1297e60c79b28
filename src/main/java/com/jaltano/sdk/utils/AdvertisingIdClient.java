/*
 * Reads the device advertising ID and limit-ad-tracking flag by binding to the Google Play
 * services advertising-ID service and calling it through raw Binder transactions.
 * getAdvertisingIdInfo binds with an AdServiceConnection and blocks on its one-slot queue until
 * onServiceConnected hands over the IBinder. It then wraps that binder in AdIdServiceProxy for the
 * two calls, packs the answers into an immutable AdInfo and unbinds in a finally block. The caller
 * must be on a background thread, because the wait for the binder has no timeout.
 */
package com.jaltano.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * adId获取工具
 */
public class AdvertisingIdClient {

    /**
     * Throws on the main thread, when the store package is not installed (getPackageInfo raises
     * NameNotFoundException), when binding fails (IOException), or when the wait or a transaction
     * fails. After a successful bind the connection is unbound on every path.
     */
    @SuppressLint("NewApi")
    static AdInfo getAdvertisingIdInfo(Context context) throws Throwable {
        // Checked first because onServiceConnected is delivered on the main thread, so a
        // main-thread wait in takeBinder would never end.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Throwable e) {
            throw e;
        }
        AdServiceConnection connection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        boolean bind = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bind) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Blocks until onServiceConnected puts the binder into the queue.
            IBinder binder = connection.takeBinder();
            AdIdServiceProxy proxy = new AdIdServiceProxy(binder);
            // The ID is fetched before the flag, and the flag call sends 1 as its argument.
            AdInfo adInfo = new AdInfo(proxy.fetchAdvertisingId(), proxy.fetchLimitAdTracking(true));
            return adInfo;
        } catch (Throwable e) {
            throw e;
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * 负责与play service服务通讯的代理类
     */
    final static class AdIdServiceProxy implements IInterface {

        private IBinder remote;

        private AdIdServiceProxy(IBinder pRemote) {
            remote = pRemote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        /**
         * 获取GAID
         */
        public final String fetchAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 returns the ID; readException rethrows any exception the
                // service wrote into the reply before the string is read.
                remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                // Parcels come from a pool, so both are recycled even when the transaction throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        /**
         * 获取广告追踪是否受限
         */
        private boolean fetchLimitAdTracking(boolean pForceRefresh) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result;

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(pForceRefresh ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero reply means tracking is limited, and 0 means it is not.
                result = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return result;
        }
    }


    /**
     * AdId和广告追踪受限状态模型
     */
    public final static class AdInfo {
        /**
         * 谷歌广告ID
         */
        private final String advertisingId;
        /**
         * 广告追踪是否受限
         */
        private final boolean limitAdTrackingEnabled;

        AdInfo(String pAdvertisingId, boolean pLimitAdTrackingEnabled) {
            advertisingId = pAdvertisingId;
            limitAdTrackingEnabled = pLimitAdTrackingEnabled;
        }

        public final String getId() {
            return advertisingId;
        }

        final boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * 服务连接情况
     */
    final static class AdServiceConnection implements ServiceConnection {
        private boolean bound = false;

        /**
         * Capacity 1: the single binder from onServiceConnected waits here until takeBinder
         * removes it.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        private AdServiceConnection() {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // An interrupt drops the binder and returns silently, which leaves takeBinder
                // waiting.
                binderQueue.put(service);
                return;
            } catch (InterruptedException e) {
                return;
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        private IBinder takeBinder() throws InterruptedException {
            // Allows a single take per connection; a second call throws IllegalStateException
            // instead of blocking on the emptied queue.
            if (bound) {
                throw new IllegalStateException();
            }
            bound = true;
            return binderQueue.take();
        }
    }
}
