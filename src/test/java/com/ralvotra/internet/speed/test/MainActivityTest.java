/*
 * Robolectric tests of MainActivity, each on a freshly set-up activity: the views and progress
 * maxima after creation, the More button's store link and its web fallback, the privacy menu item,
 * the exit dialog on back, and the interstitial ad, whose stub reports a failed load at once.
 */
package com.ralvotra.internet.speed.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void opensWithItsViewsBound() {
        assertNotNull(activity.findViewById(R.id.gauge_view));
        assertNotNull(activity.findViewById(R.id.adViewMain));
        // Both bars run to 100, so their progress reads as a percentage.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressDownload)).getMax());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressUpload)).getMax());
    }

    @Test
    public void moreOpensTheStorePageOrTheWebPageWithoutAStore() {
        activity.findViewById(R.id.btnMore).performClick();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        // With activities checked, only a browser is there to take the https page.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // Once activities are checked, starting an intent that nothing resolves throws, so the
        // market link fails and the button must fall back to the https page that the browser
        // answers.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnMore).performClick();
        // filterEquals compares action, data, type, class, package and categories, and ignores
        // extras.
        assertTrue(web.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void privacyPolicyMenuItemOpensThePrivacyLink() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Privacy Policy", menu.getItem(0).getTitle());

        // True means the activity handled the item itself.
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacy_link)), intent.getData());
    }

    @Test
    public void backAsksBeforeExit() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure ?", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's dismissal run before its state is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The positive button confirms the exit and must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialLoadsAtOnceWithItsListener() {
        // Stays -1 unless the listener is called, so any code at or above 0 shows that
        // setInterstitialAd attached the listener before it loaded; the stub fails each load at
        // once.
        final int[] failed = {-1};
        AdsManager adsManager = new AdsManager(activity);
        adsManager.setInterstitialAd(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed[0] = errorCode;
            }
        });
        assertNotNull(adsManager.mInterstitialAd);
        assertTrue(failed[0] >= 0);
    }
}
