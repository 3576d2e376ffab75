// Stand-in for the Google Mobile Ads SDK's banner view (play-services-ads is not served here).
// No ad network is reachable, so every load fails as an unreachable network does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  private AdListener listener;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // 2: the SDK's network error code
        if (listener != null) listener.onAdFailedToLoad(2);
      }
    });
  }

  public void destroy() {
  }
}
