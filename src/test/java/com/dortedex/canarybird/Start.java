package com.dortedex.canarybird;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import example.wallpapers.WallpaperServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: Robolectric hosts the real MainActivity against the wallpaper API stand-in
 * (serving -Dwallpapers=FOLDER, by default stubs/wallpapers) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static void serve() throws Exception {
        // The default folder is resolved against the working directory.
        WallpaperServer.start(new File(System.getProperty("wallpapers", "stubs/wallpapers")));
    }

    /** Runs the main looper until the grid has settled, while the app's background tasks go on. */
    private static void await(LinearLayout grid) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; after that, whatever the grid shows is
        // printed.
        for (int i = 0; i < 500 && !settled(grid); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers results posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid has arrived: an error was shown, or rows are laid out and no spinner is left. */
    private static boolean settled(LinearLayout grid) {
        // Any toast ends the wait, since an error leaves no grid to wait for.
        if (ShadowToast.getLatestToast() != null) return true;
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // The second child of each cell is its spinner.
                if (((ViewGroup) row.getChildAt(c)).getChildAt(1).getVisibility() != View.GONE) return false;
            }
        }
        // An empty grid with no toast is still loading, so the wait goes on.
        return grid.getChildCount() > 0;
    }

    @Test
    public void run() throws Exception {
        serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout grid = main.findViewById(R.id.ll1);
        await(grid);
        System.out.println("MainActivity: " + grid.getChildCount() + " rows");
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            StringBuilder line = new StringBuilder("row " + (r + 1) + ":");
            for (int c = 0; c < row.getChildCount(); c++) {
                ImageView cell = (ImageView) ((RelativeLayout) row.getChildAt(c)).getChildAt(0);
                line.append("  [").append(cell.getTag())
                        .append(cell.getDrawable() != null ? " thumbnail shown]" : " no thumbnail]");
            }
            System.out.println(line);
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
