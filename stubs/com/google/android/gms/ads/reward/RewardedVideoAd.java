// Stand-in for the Google Mobile Ads SDK's rewarded video. No ad network is reachable, so a
// video never loads.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
  private RewardedVideoAdListener listener;

  public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    this.listener = listener;
  }

  public void loadAd(String adUnitId, AdRequest request) {
    // 2: the SDK's network error code
    if (listener != null) listener.onRewardedVideoAdFailedToLoad(2);
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }

  public void resume(Context context) {
  }

  public void pause(Context context) {
  }

  public void destroy(Context context) {
    listener = null;
  }
}
