/*
 * Drives ShowActivity under Robolectric with the path extra that a grid tap sends. It checks the
 * full-image download, the storage permission flow and the three buttons: share, set as and save.
 * show builds the screen from a path, and granted also answers its permission request with both
 * grants. chooser unwraps the chooser intent that a button started, and saved lists what was
 * written to Downloads/canarybird. An image the server lacks covers the case where no bitmap ever
 * arrives.
 */
package com.dortedex.canarybird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    /**
     * Both storage permissions, in the order the screen requests them with request code 1; granted
     * answers with this same array.
     */
    private static final String[] PERMISSIONS =
            {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Before
    public void reset() throws Exception {
        // Global.per is static and stays 1 after a grant, which would stop later screens from
        // asking, so each test clears it first.
        Global.per = 0;
        Start.serve();
        // The download runs in execute(); its result comes at the next looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ShowActivity show(String path) {
        Intent intent = new Intent().putExtra("path", path);
        return Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
    }

    private static ShowActivity granted(String path) {
        ShowActivity show = show(path);
        // Answers the request as a user who grants both permissions would, using request code 1,
        // the code the screen asks with.
        show.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return show;
    }

    private static Intent chooser(ShowActivity show, String title) {
        // Each button opens a chooser whose title the test checks, and the intent meant for the
        // chosen app is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File[] saved() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "canarybird");
        File[] files = folder.listFiles();
        // listFiles gives null when the folder doesn't exist yet, which counts here as no files
        // saved.
        return files == null ? new File[0] : files;
    }

    @Test
    public void viewDownloadsTheFullImage() {
        ShowActivity show = show("images/red.png");
        ImageView image = show.findViewById(R.id.imageView2);
        // The full image arrives 640 pixels wide and is kept in bit for the buttons to use, and
        // the progress bar is hidden afterwards.
        assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNotNull(show.bit);
        assertEquals(View.GONE, show.findViewById(R.id.progressBar).getVisibility());
        assertTrue(show.findViewById(R.id.adView4) instanceof AdView);
    }

    @Test
    public void storagePermissionIsAskedOnOpenUntilGrantedAndADenialIsToasted() {
        ShowActivity show = show("images/red.png");
        ShadowActivity.PermissionsRequest asked = shadowOf(show).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        // A denial toasts and leaves Global.per at 0.
        show.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Global.per);

        // After a grant Global.per is 1, and a screen opened after that asks for nothing when it
        // opens.
        granted("images/red.png");
        assertEquals(1, Global.per);
        assertNull(shadowOf(show("images/red.png")).getLastRequestedPermission());
    }

    @Test
    public void eachButtonWithoutTheGrantAsksAgainAndDoesNothingElse() {
        ShowActivity show = show("images/red.png");
        // Without a grant, each button makes a fresh permission request, so the last request
        // object changes on every click.
        for (int button : new int[] {R.id.share, R.id.wall, R.id.download}) {
            ShadowActivity.PermissionsRequest before = shadowOf(show).getLastRequestedPermission();
            show.findViewById(button).performClick();
            assertNotSame(before, shadowOf(show).getLastRequestedPermission());
        }
        // Robolectric starts each permission request as an activity; nothing else may start.
        for (Intent started; (started = shadowOf(show).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        // No button may have written a file while permission was missing.
        assertEquals(0, saved().length);
    }

    @Test
    public void shareSendsTheImageThroughAChooser() {
        ShowActivity show = granted("images/red.png");
        show.findViewById(R.id.share).performClick();
        Intent send = chooser(show, "My Profile ...");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
    }

    @Test
    public void setAsOpensAChooserWithTheImage() {
        ShowActivity show = granted("images/red.png");
        show.findViewById(R.id.wall).performClick();
        // Set as passes the image to the chooser as content-URI data.
        Intent attach = chooser(show, "Set as:");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
    }

    @Test
    public void saveWritesAJpegToDownloads() throws Exception {
        ShowActivity show = granted("images/red.png");
        show.findViewById(R.id.download).performClick();
        assertEquals("done, your image in downloads/canarybird folder now", ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        // The name is Image- followed by digits, and the first two bytes, FF D8, are the JPEG
        // start-of-image marker, so the bitmap was written as JPEG.
        assertTrue(files[0].getName().matches("Image-\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void setAsAndSaveBeforeTheImageHasArrived() {
        // missing.png isn't in the served folder, so the download gets a 404: bit stays null, yet
        // the progress bar is still hidden.
        ShowActivity show = granted("images/missing.png");
        assertNull(show.bit);
        assertEquals(View.GONE, show.findViewById(R.id.progressBar).getVisibility());

        // With no bitmap, set as toasts not init and starts no chooser.
        show.findViewById(R.id.wall).performClick();
        assertEquals("not init", ShadowToast.getTextOfLatestToast());
        // The last activity started is still the permission request of onCreate: no chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(show).getNextStartedActivity().getAction());

        // Save with no bitmap shows a toast whose text names bit.
        show.findViewById(R.id.download).performClick();
        String error = ShadowToast.getTextOfLatestToast();
        assertTrue(error, error.contains("bit"));
    }
}
