/*
 * Drives the Main activity under Robolectric along the user's paths: computing a right triangle
 * from any two of five fields, locking and clearing fields, buying or restoring the pro upgrade,
 * the navigation drawer, back handling and the ad banner. Each test starts Main through Host with
 * a billing service that owns nothing or, for pro, owns upgrade.pro, then idles the main looper so
 * work posted to it has run. A purchase or restore recreates the activity, so tests re-read it
 * from the kept controller instead of holding the old instance. Fields are addressed by index into
 * the input ids: in the 3-4-5 triangle, 0 to 2 are the two legs and the hypotenuse, and 3 and 4
 * are the angles of about 53.13 and 36.87 degrees.
 */
package com.quarebex.pythagoras;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
  private static final int[] INPUTS = {R.id.input0, R.id.input1, R.id.input2, R.id.input3, R.id.input4};
  /**
   * Kept per test so the current activity can be fetched after recreation and so the activity can
   * be paused, stopped and destroyed before a second start.
   */
  private ActivityController<Main> controller;

  private Main start(BillingServiceStandIn billing) {
    controller = Host.start(billing);
    // Runs what setup posted, such as the banner's failed load, so the screen is in its settled
    // state before any assertion.
    shadowOf(getMainLooper()).idle();
    return controller.get();
  }

  /** Starts with the store owning upgrade.pro and waits for restore to recreate the screen. */
  private Main startPro() throws InterruptedException {
    BillingServiceStandIn billing = Host.unpaid();
    billing.own("upgrade.pro");
    Main main = start(billing);
    // Restore finishes off the test thread, so this sleeps and idles for up to about five seconds.
    // The showFormulas view exists only on the pro screen. If it never appears, the last activity
    // is returned and the caller's assertions fail.
    for (int i = 0; i < 500 && main.findViewById(R.id.showFormulas) == null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
      // Restore recreates the activity, so the instance must be fetched again on each pass.
      main = controller.get();
    }
    return main;
  }

  private static EditText field(Main main, int i) {
    return main.findViewById(INPUTS[i]);
  }

  private static String[] fields(Main main) {
    String[] texts = new String[5];
    for (int i = 0; i < 5; i++) texts[i] = field(main, i).getText().toString();
    return texts;
  }

  /** Types the given values into the fields that have one, then presses Calculate. */
  private static String[] calculate(Main main, String... values) {
    // A null entry leaves that field as it is, and values must hold at least five entries.
    for (int i = 0; i < 5; i++) if (values[i] != null) field(main, i).setText(values[i]);
    main.findViewById(R.id.calculate).performClick();
    return fields(main);
  }

  private static Toolbar toolbar(Main main) {
    return main.findViewById(R.id.toolbar);
  }

  /** Runs the drawer's slide to its end, as the frames that nothing draws here would. */
  private static void settle(DrawerLayout drawer) {
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Lets DrawerLayout finish its settle and record the closed state that isDrawerOpen reads.
    drawer.computeScroll();
    shadowOf(getMainLooper()).idle();
  }

  private static void clear(Main main) {
    main.findViewById(R.id.clear).performClick();
  }

  private static boolean showsCalculator(Main main) {
    // The id button belongs to the purchase screen, so its absence together with a visible input
    // field means the calculator is shown.
    return main.findViewById(R.id.input0) != null && main.findViewById(R.id.button) == null;
  }

  @Test
  public void startShowsTheCalculatorForAFreeUser() {
    Main main = start(Host.unpaid());
    assertNotNull(main.getSupportActionBar());
    assertNotNull(toolbar(main).getNavigationIcon());
    assertNotNull(toolbar(main).getMenu().findItem(R.id.upgrade_to_pro));
    assertEquals(6, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
    for (int i = 0; i < 5; i++) assertTrue(field(main, i).isEnabled());
    assertEquals("Degree", ((Spinner) main.findViewById(R.id.spinner1)).getSelectedItem());
    LinearLayout graphics = main.findViewById(R.id.graphicsContainer);
    // A free user sees a fixed picture built from the drawable image, where a pro user gets a
    // Graphics view.
    assertEquals(R.drawable.image, shadowOf(((ImageView) graphics.getChildAt(0)).getDrawable()).getCreatedFromResId());
    LinearLayout pro = main.findViewById(R.id.proContainer);
    assertEquals("Pro version", ((Button) pro.getChildAt(0)).getText().toString());
    assertNotNull(main.findViewById(R.id.adView));
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anyTwoOfTheFiveGiveTheOtherThree() {
    Main main = start(Host.unpaid());
    String[] triangle = {"3", "4", "5", "53.13", "36.87"};
    for (int i1 = 0; i1 < 5; i1++) {
      for (int i2 = i1 + 1; i2 < 5; i2++) {
        // Only the pair of fields 3 and 4 is skipped, so nine of the ten pairs are checked.
        if (i1 == 3) continue; // both angles give no side
        String[] given = new String[5];
        given[i1] = triangle[i1];
        given[i2] = triangle[i2];
        // The pair of indices labels the failure, and clear runs between pairs so one pair's locks
        // and results don't carry over to the next.
        assertArrayEquals(i1 + "," + i2, triangle, calculate(main, given));
        clear(main);
      }
    }
  }

  @Test
  public void anglesAreInTheUnitEachSpinnerShows() {
    Main main = start(Host.unpaid());
    ((Spinner) main.findViewById(R.id.spinner0)).setSelection(1);
    shadowOf(getMainLooper()).idle();
    // With legs 3 and 4, field 3 shows 0.927, which is 53.13 degrees in radians at three decimals,
    // while field 4 stays in degrees.
    assertArrayEquals(new String[]{"3", "4", "5", "0.927", "36.87"}, calculate(main, "3", "4", null, null, null));
    clear(main);
    // The reverse also holds: a leg of 3 with 0.9273 radians in field 3 gives the same triangle.
    assertArrayEquals(new String[]{"3", "4", "5", "0.927", "36.87"}, calculate(main, "3", null, null, "0.9273", null));
  }

  @Test
  public void twoValuesLockTheRestAndAnAngleLocksTheOther() {
    Main main = start(Host.unpaid());
    // One angle fixes the other acute angle, so only field 4 locks while the sides stay open.
    field(main, 3).setText("30");
    assertFalse(field(main, 4).isEnabled());
    assertTrue(field(main, 0).isEnabled());
    field(main, 1).setText("2");
    // Locking happens as text changes, before Calculate. The two given fields stay editable, and
    // the three locked ones turn opaque red in ARGB.
    for (int i : new int[]{0, 2, 4}) {
      assertFalse(field(main, i).isEnabled());
      assertEquals(0xFFFF0000, field(main, i).getCurrentTextColor());
    }
    assertTrue(field(main, 1).isEnabled());
  }

  @Test
  public void oneInputOrOneThatIsNoNumberDoesNothing() {
    Main main = start(Host.unpaid());
    assertArrayEquals(new String[]{"3", "", "", "", ""}, calculate(main, "3", null, null, null, null));
    clear(main);
    // A lone dot is no number, so nothing is computed and the fields keep exactly what was typed.
    assertArrayEquals(new String[]{".", "4", "", "", ""}, calculate(main, ".", "4", null, null, null));
  }

  @Test
  public void aResultThatCantBeShownGivesTheErrorText() {
    Main main = start(Host.unpaid());
    // A zero angle with a leg of 3 gives no triangle that can be shown, so the three derived
    // fields show Error while the given ones remain.
    assertArrayEquals(new String[]{"3", "Error", "Error", "Error", "0"}, calculate(main, "3", null, null, null, "0"));
    clear(main);
    calculate(main, null, "2", null, null, "30");
    clear(main);
    // After the error run, a normal calculation followed by clear still unlocks every field.
    for (int i = 0; i < 5; i++) assertTrue(field(main, i).isEnabled());
  }

  @Test
  public void clearEmptiesUnlocksAndBlackensEveryField() {
    Main main = start(Host.unpaid());
    calculate(main, "3", "4", null, null, null);
    clear(main);
    for (int i = 0; i < 5; i++) {
      assertEquals("", field(main, i).getText().toString());
      assertTrue(field(main, i).isEnabled());
      // The color 0xFF000000 is opaque black, which undoes the red of locked fields.
      assertEquals(0xFF000000, field(main, i).getCurrentTextColor());
    }
  }

  @Test
  public void buyingProFromThePurchaseScreenRecreatesTheScreenAsPro() {
    Main main = start(Host.unpaid());
    ((LinearLayout) main.findViewById(R.id.proContainer)).getChildAt(0).performClick();
    assertNotNull(main.findViewById(R.id.button));
    main.onBackPressed();
    assertTrue(showsCalculator(main));
    toolbar(main).getMenu().performIdentifierAction(R.id.upgrade_to_pro, 0);
    assertNotNull(main.findViewById(R.id.button));
    main.onBackPressed();
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.upgrade_to_pro, 0);
    main.findViewById(R.id.button).performClick();

    // Pressing buy starts the billing service's buy intent for a result, in the store's package.
    Intent buy = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals("com.android.vending", buy.getPackage());
    Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"upgrade.pro\"}");
    // An OK result whose purchase data names upgrade.pro counts as a successful purchase.
    shadowOf(main).receiveResult(buy, Activity.RESULT_OK, answer);
    shadowOf(getMainLooper()).idle();
    // Success recreates the activity, so the old reference no longer shows the current screen.
    main = controller.get();
    assertNotNull(main.findViewById(R.id.showFormulas));
    assertNull(main.findViewById(R.id.adView));
    // The flag in preferences "data" is what lets a later start open as pro without asking the
    // store.
    assertTrue(main.getSharedPreferences("data", 0).getBoolean("hasPro", false));
  }

  @Test
  public void aFailedPurchaseShowsTheErrorToast() {
    Main main = start(Host.unpaid());
    ((LinearLayout) main.findViewById(R.id.proContainer)).getChildAt(0).performClick();
    main.findViewById(R.id.button).performClick();
    Intent buy = shadowOf(main).getNextStartedActivityForResult().intent;
    // A cancelled result gives the Error toast, and the static pro flag stays false.
    shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, new Intent());
    shadowOf(getMainLooper()).idle();
    assertEquals("Error", ShadowToast.getTextOfLatestToast());
    assertFalse(HLib.hasProVersion);
  }

  @Test
  public void ownedPurchasesRestoreProAndProIsLoadedAtTheNextStart() throws InterruptedException {
    Main main = startPro();
    assertNotNull(main.findViewById(R.id.showFormulas));
    controller.pause().stop().destroy();
    // The second billing service owns nothing, so pro here can only come from the flag saved by
    // the restore.
    main = start(Host.unpaid());
    assertNotNull(main.findViewById(R.id.showFormulas));
  }

  @Test
  public void proScreenDrawsTheTriangleAndShowsTheFormulasOfTheLastCalculation() throws InterruptedException {
    Main main = startPro();
    LinearLayout graphics = main.findViewById(R.id.graphicsContainer);
    assertTrue(graphics.getChildAt(0) instanceof Graphics);
    Button show = main.findViewById(R.id.showFormulas);
    LinearLayout formulas = main.findViewById(R.id.formulaContainer);
    show.performClick();
    assertEquals("Hide formulas", show.getText().toString());
    // Before any calculation, the formula area shows the click-calculate hint instead of formulas.
    assertEquals(main.getString(R.string.click_calculate), ((TextView) formulas.getChildAt(0)).getText().toString());

    calculate(main, null, "4", "5", null, null);
    // Given b = 4 and c = 5, a is 3, and the activity keeps both leg lengths for drawing the
    // triangle.
    assertEquals(3.0, main.aLength, 0);
    assertEquals(4.0, main.bLength, 0);
    // The formulas of this case are three images, checked in order by their drawable resource.
    int[] expected = {R.drawable.a, R.drawable.n, R.drawable.o};
    assertEquals(3, formulas.getChildCount());
    for (int i = 0; i < 3; i++) {
      assertEquals(expected[i], shadowOf(((ImageView) formulas.getChildAt(i)).getDrawable()).getCreatedFromResId());
    }
    clear(main);
    // Clear puts the hint back, and a second press hides the formulas and empties the container.
    assertTrue(formulas.getChildAt(0) instanceof TextView);
    show.performClick();
    assertEquals(0, formulas.getChildCount());
  }

  @Test
  public void drawerOpensOtherAppsAndTheMakersPagesAndCloses() {
    Main main = start(Host.unpaid());
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    NavigationView nav = main.findViewById(R.id.nav_view);
    // Opened without animation so the drawer is open at once. The other-apps item must then close
    // it.
    drawer.openDrawer(GravityCompat.START, false);
    nav.getMenu().performIdentifierAction(R.id.other_apps, 0);
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    LinearLayout container = main.findViewById(R.id.container);
    // The other-apps page is a WebView placed in the container, and back removes it again.
    assertEquals("https://www.developer.example", shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    main.onBackPressed();
    assertTrue(showsCalculator(main));

    nav.getMenu().performIdentifierAction(R.id.rate_app, 0);
    assertEquals(Uri.parse("market://details?id=com.quarebex.pythagoras"), shadowOf(main).getNextStartedActivity().getData());

    nav.getMenu().performIdentifierAction(R.id.email, 0);
    // Email and share go through a chooser, so the real intent is read from its EXTRA_INTENT.
    Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[]{"contact@developer.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    nav.getMenu().performIdentifierAction(R.id.website, 0);
    assertEquals(Uri.parse("https://www.developer.example"), shadowOf(main).getNextStartedActivity().getData());
    nav.getMenu().performIdentifierAction(R.id.share, 0);
    Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Let me recommend you this application"));

    // where no store app answers, the store's web page
    Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.quarebex.pythagoras");
    // With activity checks on, starting an intent that nothing resolves throws. Only the web
    // address is made to resolve, so rating must fall back to the store's web page.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
    nav.getMenu().performIdentifierAction(R.id.rate_app, 0);
    assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
  }

  @Test
  public void backClosesTheDrawerThenReturnsToTheCalculatorThenLeaves() {
    Main main = start(Host.unpaid());
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START, false);
    // Back first closes an open drawer and does not finish the activity.
    main.onBackPressed();
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertFalse(main.isFinishing());
    toolbar(main).getMenu().performIdentifierAction(R.id.upgrade_to_pro, 0);
    main.onBackPressed();
    assertTrue(showsCalculator(main));
    assertFalse(main.isFinishing());
    main.onBackPressed();
    // Only back on the calculator itself finishes the activity.
    assertTrue(main.isFinishing());
  }

  @Test
  public void aFreeUsersBannerIsRetried20sAfterAFailedLoadAndAProUserHasNone() throws InterruptedException {
    Main main = start(Host.unpaid());
    View banner = main.findViewById(R.id.adView);
    // Every load fails, and the first failure has already hidden the banner.
    assertEquals(View.GONE, banner.getVisibility());
    // Showing it by hand makes the next failure visible: after 19 seconds nothing has changed, and
    // at 20 seconds the retried load fails and hides it again.
    banner.setVisibility(View.VISIBLE);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(19));
    assertEquals(View.VISIBLE, banner.getVisibility());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.GONE, banner.getVisibility());
    controller.pause().stop().destroy();
    // The pro layout has no banner at all.
    assertNull(startPro().findViewById(R.id.adView));
  }
}
