package com.quarebex.pythagoras;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: registers the billing stand-in for IAPHandler's bind intent and starts Main
 * from the launcher as Android would.
 */
class Host {
  static ActivityController<Main> start(BillingServiceStandIn billing) {
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        bind, new ComponentName("com.android.vending", "BillingService"), billing);
    return Robolectric.buildActivity(Main.class).setup();
  }

  static BillingServiceStandIn unpaid() {
    return new BillingServiceStandIn(RuntimeEnvironment.getApplication());
  }
}
