// Stand-in for the store's billing service interface that apps carry as AIDL, written as the
// Java interface AIDL would give, with only the calls that HLib makes. The service runs in this
// process (BillingServiceStandIn), so Stub.asInterface hands on the local object; there is no
// proxy for a remote one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
  Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

  abstract class Stub extends Binder implements IInAppBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IInAppBillingService asInterface(IBinder obj) {
      if (obj == null) return null;
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
