/*
 * Gathers app-wide helpers around an activity of type Main: number formatting with superscript
 * exponents, a blocking HTTP GET, store links, a banner and rewarded video ad handler, and an
 * in-app billing handler. setup must run first because it stores the activity and starts both
 * handlers, and the lifecycle methods forward to them. The static hasProVersion flag is shared by
 * both handlers. The billing side sets it when a matching purchase is found, and the ad side
 * checks it during setup to either load ads or remove the banner.
 */
package com.quarebex.pythagoras;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class HLib {
  static final int GETRequest = 1;
  static final int POSTRequest = 2;
  private static String[] powers = {"\u2070", "\u00B9", "\u00B2", "\u00B3", "\u2074", "\u2075", "\u2076", "\u2077", "\u2078", "\u2079", "\u207b"};
  /**
   * Static, so it keeps its value while the process lives. The billing handler sets it once the
   * upgrade product is found, and the ad handler reads it.
   */
  static boolean hasProVersion = false;
  IAPHandler iapHandler = new IAPHandler();
  private Main context;
  private AdHandler adHandler = new AdHandler();

  void setup(Main context) {
    this.context = context;
    iapHandler.setup(context, this);
    adHandler.setup(context);
  }

  void onDestroy() {
    iapHandler.onDestroy();
    adHandler.onDestroy();
  }

  void onPause() {
    adHandler.onPause();
  }

  void onResume() {
    adHandler.onResume();
  }

  void onActivityResult(int requestCode, int resultCode, Intent data) {
    iapHandler.onActivityResult(requestCode, resultCode, data);
  }

  void rateApp() {
    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // If no activity handles the market URI, the catch below retries with the web store page, and
    // any failure there is swallowed.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
      } catch (Exception ignored) {
      }
    }
  }

  void email() {
    try {
      Intent iemail = new Intent(Intent.ACTION_SEND);
      iemail.setType("plain/text");
      iemail.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
      iemail.putExtra(Intent.EXTRA_SUBJECT, "Triangle calculator");
      iemail.putExtra(Intent.EXTRA_TEXT, "");
      context.startActivity(Intent.createChooser(iemail, ""));
    } catch (Exception ignored) {
    }
  }

  void website() {
    String url = "https://www.developer.example";
    Uri uri = Uri.parse(url);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    } catch (Exception ignored) {
    }
  }

  static String simpleFormat(double d) {
    return new DecimalFormat("0.####").format(d);
  }

  /**
   * n sets how many optional fraction digits the pattern gets. For example, n=2 gives "0.##", so
   * 3.14159 formats as "3.14" and 2.0 as "2".
   */
  static String simpleFormat(double d, int n) {
    StringBuilder add = new StringBuilder();
    for (int i = 0; i < n; i++) {
      add.append("#");
    }
    return new DecimalFormat("0." + add.toString()).format(d);
  }

  // Formats very large or very small values as mantissa x10 with a superscript exponent
  static String scientificFormat(double d) {
    // n counts the powers of ten moved out of d2. The cap of 100 stops the loops from running on
    // for extreme or infinite values.
    int n = 0;
    double d2 = d;
    DecimalFormat decimalFormat = new DecimalFormat("0.####");
    if (d >= 0) {
      try {
        // Large values are divided down to one integer digit. For example, 12345678 becomes
        // 1.2345678 with n=7, giving "1.2346x10" followed by a superscript 7.
        if (d >= 10000000) {
          while (d2 >= 10 && n < 100) {
            d2 /= 10;
            n++;
          }
          try {
            return decimalFormat.format(d2) + "x10" + getPowers(Integer.toString(n));
          } catch (Exception ignored) {
          }
        } else if (d > 0 && d < 0.0005) {
          // Small positives are multiplied up until d2 reaches 1. For example, 0.0002 becomes 2
          // with n=4 and gets a superscript minus 4.
          while (d2 < 1 && n < 100) {
            d2 *= 10;
            n++;
          }
          return decimalFormat.format(d2) + "x10" + getPowers("-" + Integer.toString(n));
        } else if ((d - Math.floor(d)) < 0.0001) {
          // A fraction below 0.0001 is treated as a whole number, so 5.00003 prints as "5".
          decimalFormat = new DecimalFormat("0");
        }
      } catch (Exception ignored) {
      }
    } else {
      try {
        if (d <= -10000000) {
          while (d2 <= -10 && n < 100) {
            d2 /= 10;
            n++;
          }
          return decimalFormat.format(d2) + "x10" + getPowers(Integer.toString(n));
        } else if (d > -0.0005) {
          while (d2 > -1 && n < 100) {
            d2 *= 10;
            n++;
          }
          return decimalFormat.format(d2) + "x10" + getPowers("-" + Integer.toString(n));
        } else if ((d - Math.ceil(d)) > -0.0001) {
          decimalFormat = new DecimalFormat("0");
        }
      } catch (Exception ignored) {
      }
    }
    try {
      return decimalFormat.format(d);
    } catch (Exception ignored) {
    }
    return decimalFormat.format(d);
  }

  private static String getPower(char c) {
    // A minus sign maps to table index 10 and each digit maps to the entry at its own index. Any
    // other character yields an empty string.
    if (c == '-') return powers[10];
    try {
      return powers[Integer.parseInt("" + c)];
    } catch (Exception e) {
      return "";
    }
  }

  private static String getPowers(String s) {
    StringBuilder rtn = new StringBuilder("");
    for (int i = 0; i < s.length(); ++i) rtn.append(getPower(s.charAt(i)));
    return rtn.toString();
  }

  public static String makeWebServiceCall(String path) {
    return makeWebServiceCall(path, GETRequest);
  }

  /**
   * Returns the response body joined without line breaks, or an empty string when the status is
   * not 200 or any step throws. The call blocks, so it must not run on the main thread.
   */
  private static String makeWebServiceCall(String path, int requestType) {
    StringBuilder sb = new StringBuilder();
    try {
      URL url = new URL(path);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setReadTimeout(15001);
      conn.setConnectTimeout(15001);
      conn.setDoInput(true);
      conn.setDoOutput(true);

      // Any other requestType leaves the connection's default method in place.
      if (requestType == POSTRequest) conn.setRequestMethod("POST");
      else if (requestType == GETRequest) conn.setRequestMethod("GET");

      if (conn.getResponseCode() == 200) {
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = br.readLine()) != null) sb.append(line);
        br.close();
      }
      conn.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  void logFireBaseEvent(String event) {
  }

  static void LogFireBaseEvent(String event) {
  }

  public class AdHandler {
    private Main context;
    private AdView adView;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Either loads a banner request or, once the upgrade is owned, tears the banner down. The
     * failure listener calls this again as its retry.
     */
    private void showAd() {
      if (!hasProVersion) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
      } else {
        adView.destroy();
        adView.setVisibility(View.GONE);
      }
    }

    private void hideAd() {
      // Only hidden, not destroyed: the retry after a failed load reuses this view
      adView.setVisibility(View.GONE);
    }

    private void loadRewardedVideo() {
      mRewardedVideoAd.loadAd("ca-app-pub-3940256099942544/5224354917",
              new AdRequest.Builder().build());
    }

    /**
     * Shows a toast when the video is not loaded yet, including when setup has not created the ad
     * object.
     */
    void showRewardedVideo() {
      if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
        mRewardedVideoAd.show();
      } else
        Toast.makeText(context, context.getString(R.string.could_not_load_video), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The null checks let the lifecycle calls arrive before setup or without it.
     */
    void onResume() {
      if (mRewardedVideoAd == null) return;
      mRewardedVideoAd.resume(context);
    }

    void onPause() {
      if (mRewardedVideoAd == null) return;
      mRewardedVideoAd.pause(context);
    }

    void onDestroy() {
      if (mRewardedVideoAd == null) return;
      mRewardedVideoAd.destroy(context);
    }

    /**
     * Ads are initialized and the banner requested only without the upgrade. With the upgrade, the
     * banner is removed from its parent, which is expected to be a LinearLayout; any other parent
     * type throws and is ignored. The rewarded video object is created in both cases.
     */
    void setup(Main context) {
      adView = context.findViewById(R.id.adView);
      this.context = context;

      if (!hasProVersion) {
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adView.setAdListener(new AdListener() {
          @Override
          public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAdFailedToLoad(int errorCode) {
            hideAd();
            // Retry loading the banner after a delay
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd();
              }
            }, 20000);
          }
        });
        showAd();
      } else {
        try {
          LinearLayout viewParent = (LinearLayout) adView.getParent();
          viewParent.removeView(adView);
        } catch (Exception ignored) {
        }
      }
      mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
      mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
          // Loads the next video as soon as one closes, so showRewardedVideo has one ready.
          loadRewardedVideo();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
      });

      // Preloads the first video so it can be shown on request.
      loadRewardedVideo();

    }
  }

  /**
   * Binds to the store's billing service. Once connected, it reads owned purchases to set
   * hasProVersion and fetches prices for the product list on background threads. Purchases start
   * with purchase and finish in onActivityResult, and both paths end in handlePurchase.
   */
  public static class IAPHandler {
    /**
     * Request code passed with the buy intent. onActivityResult only processes results carrying
     * this code.
     */
    private static final int REQUEST_CODE = 1001;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Fallback prices used by getPrice until a live price arrives in prices. Both arrays line up
     * by index with skus.
     */
    static String[] storedPrices = {"", "", "", ""};
    String[] prices = {"", "", "", ""};
    private Main context;
    private IInAppBillingService mService;
    private HLib parent;
    private Bundle querySkus;
    private ServiceConnection mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        // The billing calls are blocking, so restore and the price query run off the main thread.
        // mService is set before the task is queued.
        AsyncTask.execute(new Runnable() {
          @Override
          public void run() {
            try {
              if (context != null) {
                restore(context);
                showUpgrades(context);
              }
            } catch (Exception ignored) {
            }
          }
        });
      }
    };
    private String[] skus = {"upgrade.pro", "", "", ""};

    void setup(Main context, HLib parent) {
      this.context = context;
      this.parent = parent;
      try {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
      } catch (Exception ignored) {
      }
    }

    /**
     * The service is unbound only while it is connected; after a disconnect mService is null and
     * nothing is unbound.
     */
    void onDestroy() {
      if (mService != null) {
        context.unbindService(mServiceConn);
      }
    }

    private void reloadPro() {
      try {
        // The activity saves its state before recreate, so the rebuilt activity starts with the
        // upgrade applied.
        save();
        // restore() runs on a background thread, and recreate() must run on the main thread.
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            context.recreate();
          }
        });
      } catch (Exception ignored) {
      }
    }

    void save() {
      context.save();
    }

    private void restore(Main context) {
      getUpgradeData(context);
    }

    private void getUpgradeData(Main context) {
      try {
        // API version 3 query for owned in-app products. Each purchase record is handed to
        // handlePurchase, which acts only on the upgrade product.
        Bundle data = mService.getPurchases(3, context.getPackageName(), "inapp", null);
        int response = data.getInt("RESPONSE_CODE");
        if (response == BILLING_RESPONSE_RESULT_OK) {
          ArrayList<String> itemList = data.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
          ArrayList<String> purchaseDataList = data.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
          ArrayList<String> signatureList = data.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
          if (purchaseDataList == null || signatureList == null || itemList == null) {
            showToast(R.string.error, context);
            return;
          }
          for (int i = 0; i < purchaseDataList.size(); ++i) {
            handlePurchase(purchaseDataList.get(i));
          }
        }
      } catch (Exception e) {
        showToast(R.string.error, context);
      }
    }

    void purchase(Main context, String sku) {
      try {
        // The buy intent is launched for a result. The outcome arrives in onActivityResult under
        // REQUEST_CODE.
        Bundle buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(), sku, "inapp", "");
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        if (pendingIntent == null) {
          showToast(R.string.error, context);
          return;
        }
        context.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0,
                0, 0);
        parent.logFireBaseEvent("show_upgrade");
      } catch (Exception e) {
        showToast(R.string.error, context);
      }
    }

    String getSKU(int n) {
      return skus[n];
    }

    /**
     * Returns the live price once showUpgrades has filled it, otherwise the stored fallback. n
     * must be 0 to 3.
     */
    String getPrice(int n) {
      if (prices[n].equals("")) return storedPrices[n];
      else return prices[n];
    }

    private void showUpgrades(final Main context) {
      ArrayList<String> skuList = new ArrayList<>();
      // All four slots are queried, including the empty entries in skus.
      skuList.add(skus[0]);
      skuList.add(skus[1]);
      skuList.add(skus[2]);
      skuList.add(skus[3]);
      querySkus = new Bundle();
      querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
              ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
              if (responseList == null) {
                showToast(R.string.error, context);
                return;
              }
              for (String thisResponse : responseList) {
                JSONObject object = new JSONObject(thisResponse);
                String sku = object.getString("productId");
                String price = object.getString("price");
                // Each returned productId is matched against skus by index, so its price lands in
                // the same slot getPrice reads.
                for (int i = 0; i < skus.length; i++)
                  if (sku.equals(skus[i])) prices[i] = price;
              }
            }
          } catch (Exception e) {
            showToast(R.string.error, context);
          }
        }
      });
      thread.start();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
      parent.logFireBaseEvent("upgrade_result " + requestCode);
      if (requestCode == REQUEST_CODE) {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // A cancelled result, or one handlePurchase rejects, falls through to the error toast.
        if (resultCode == Activity.RESULT_OK && handlePurchase(purchaseData)) {
          return;
        }
        showToast(R.string.error, context);
      }
    }

    boolean handlePurchase(String purchaseData) {
      JSONObject jo;
      try {
        jo = new JSONObject(purchaseData);
      } catch (Exception ignored) {
        return false;
      }
      try {
        // Acts only on the first SKU, and only when the flag is not already set. So a repeat of
        // the same purchase returns false.
        if (jo.getString("productId").equals(getSKU(0)) && !hasProVersion) {
          hasProVersion = true;
          reloadPro();
          return true;
        }
      } catch (Exception ignored) {
      }
      return false;
    }

    private void showToast(int resId, Context context) {
      try {
        showToast(context.getString(resId), context);
      } catch (Exception ignored) {
      }
    }

    /**
     * Callers run on background threads, so the toast is posted to the activity's main thread.
     */
    private void showToast(final String text, final Context context) {
      try {
        ((Main) context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
          }
        });
      } catch (Exception ignored) {
      }
    }
  }
}
