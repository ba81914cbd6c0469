/*
 * Drives MainActivity under Robolectric against the local HTTPS wallpaper server that Start.serve
 * runs. It checks the grid built from the listing, the tap that opens ShowActivity, the two error
 * paths, the no-network redirect to NoIntenet and the interstitial counter that both screens
 * share. Each test begins with reset, which zeroes Global's counters and runs background tasks
 * inside execute. The tests read the grid right after setup() through row and cell.
 */
package com.dortedex.canarybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import example.wallpapers.WallpaperServer;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void reset() throws Exception {
        // Global's fields are static and outlive any one activity, so each test zeroes these three
        // before a screen is built.
        Global.countint = 0;
        Global.init_main_ind = 0;
        Global.init_show_ind = 0;
        // Starts the wallpaper server only when none is running, so it also restarts the server
        // after a test that stopped it.
        Start.serve();
        // The app's tasks run in execute(); their results come at the next looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ViewGroup row(MainActivity main, int index) {
        return (ViewGroup) ((LinearLayout) main.findViewById(R.id.ll1)).getChildAt(index);
    }

    /**
     * Returns the cell at the given row and column: child 0 is the thumbnail ImageView and child 1
     * is a view that goes GONE once the thumbnail is shown.
     */
    private static ViewGroup cell(MainActivity main, int row, int column) {
        return (ViewGroup) row(main, row).getChildAt(column);
    }

    @Test
    public void opensTheGridScreenAndSetsUpAdsOncePerProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.adView2) instanceof AdView);
        InterstitialAd ad = Global.mInterstitialAd;
        assertTrue(ad.isLoaded());
        // A second MainActivity must reuse the interstitial the first one loaded, the same object
        // rather than a fresh one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(ad, Global.mInterstitialAd);
    }

    @Test
    public void browseLaysOutRowsOfThreeWithScaledThumbnails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows hold three cells, so the four listed images split 3 + 1: two rows, and the second
        // holds one cell.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll1)).getChildCount());
        assertEquals(3, row(main, 0).getChildCount());
        assertEquals(1, row(main, 1).getChildCount());
        ViewGroup last = cell(main, 1, 0);
        // The listing is sorted by file name and numbered from 1, so the fourth file, yellow.png,
        // gets id 4. The tag joins the thumbnail path, the image path and the id with commas.
        assertEquals("thumbs/yellow.png,images/yellow.png,4", last.getChildAt(0).getTag());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) last.getChildAt(0)).getDrawable();
        assertEquals(300, thumb.getBitmap().getWidth());
        assertEquals(187, thumb.getBitmap().getHeight());
        assertEquals(View.GONE, last.getChildAt(1).getVisibility());
    }

    @Test
    public void tapOnACellOpensTheWallpaperInShowActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cell (0, 1) is the second item of the sorted listing, and the intent carries its
        // image_path under the path extra.
        cell(main, 0, 1).getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("images/green.png", started.getStringExtra("path"));
    }

    @Test
    public void unreachableApiToastsTheErrorAndMalformedListingLeavesTheGridEmpty() throws Exception {
        // With the server stopped, the listing request fails and the activity toasts a message
        // that begins with error.
        WallpaperServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error"));

        // A server on the same address answers 200 with only the 9 bytes of an unclosed data
        // array, which is JSON that can't be parsed.
        HttpsServer broken = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        broken.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        broken.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("{\"data\":[".getBytes());
            exchange.close();
        });
        broken.start();
        // Clears the first toast, so the check below sees only what the malformed listing causes.
        ShadowToast.reset();
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            // Frees port 443 even if setup throws. The next reset's serve then starts the
            // wallpaper server again, because stop left none running.
            broken.stop(0);
        }
        // A listing that fails to parse must leave no rows and show no toast.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll1)).getChildCount());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void noNetworkOpensNoIntenetOnCreateAndOnResume() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both onCreate and onResume must toast and start NoIntenet.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NoIntenet.class.getName(), started.getComponent().getClassName());
        controller.start().resume();
        started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NoIntenet.class.getName(), started.getComponent().getClassName());

        // Opens NoIntenet with the intent MainActivity sent; the first view of its layout carries
        // the message.
        NoIntenet screen = Robolectric.buildActivity(NoIntenet.class, started).setup().get();
        View content = screen.findViewById(android.R.id.content);
        assertEquals("No internet connection", ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
    }

    @Test
    public void everyThirdResumeAcrossBothScreensShowsThatScreensLoadedInterstitial() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() resumed once and this is the second resume, so the count is 2 and no
        // interstitial has shown yet.
        main.pause().resume();
        assertEquals(2, Global.countint);
        Robolectric.buildActivity(ShowActivity.class).setup();
        // The third resume showed ShowActivity's interstitial; closing it reloaded it and took one off.
        assertEquals(2, Global.countint);
        assertTrue(Global.mInterstitialAd2.isLoaded());
        // This resume raises the count to 3, so MainActivity's loaded interstitial shows and
        // closes at once, and the count drops back to 2.
        main.pause().resume();
        assertEquals(2, Global.countint);

        // A new InterstitialAd starts unloaded, so on the next third resume nothing shows and the
        // count stays at 3.
        Global.mInterstitialAd = new InterstitialAd(main.get());
        main.pause().resume();
        assertEquals(3, Global.countint);
    }
}
