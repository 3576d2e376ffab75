// Stand-in for the store's billing service. It answers as the store does for a user who has
// bought nothing; its buy intent opens the store's purchase screen, which doesn't exist here, so
// nothing gets bought. Only a test's own call to own() gives it an owned SKU.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
  private final Context context;
  private final ArrayList<String> owned = new ArrayList<>();

  public BillingServiceStandIn(Context context) {
    this.context = context;
  }

  public void own(String sku) {
    owned.add(sku);
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    Bundle bundle = ok();
    bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
    return bundle;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
            .putExtra("sku", sku);
    Bundle bundle = ok();
    bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
    return bundle;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
    for (String sku : owned) {
      try {
        data.add(new JSONObject().put("productId", sku).put("packageName", packageName).toString());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      items.add(sku);
      signatures.add("");
    }
    Bundle bundle = ok();
    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return bundle;
  }

  private static Bundle ok() {
    Bundle bundle = new Bundle();
    bundle.putInt("RESPONSE_CODE", 0);
    return bundle;
  }
}
