// Stand-in for Google Play's in-app billing AIDL interface; not the real library. Stub.asInterface
// returns only what the binder itself carries (a test's own Stub), so nothing else can report a purchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here. AIDL-generated code would wrap such a
            // binder in a proxy instead.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override public IBinder asBinder() {
            return this;
        }
    }
}
