/*
 * Reads the device's advertising ID by binding the Play services identifier service and making one
 * raw binder call, with no client library. getGoogleAdId blocks the calling thread on a latch
 * until the connection callback hands over the binder. Once the bind succeeds, the finally block
 * recycles both parcels and unbinds, whatever happens after.
 */
package com.CydaRen.func;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdClient {

    /**
     * Written as the interface token at the head of the request parcel.
     */
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Binds Google Play services' advertising-ID service and reads the ID through its binder. It
     * waits for the binder, so it must not run on the main thread. Throws when it cannot.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // A one-element array lets the callback, an inner class, hand the binder out. The latch's
        // countDown happens-before await returns, so the waiting thread sees the stored binder.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits at most 10 seconds. A timeout or a null binder throws IOException, and the
            // finally block still recycles and unbinds.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                throw new IOException("advertising ID service not connected");
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder[0].transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the string is read.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
