/*
 * Checks GalleryCropActivity under Robolectric from the host's side. A start queues an intent on
 * the host; started builds the activity from it and confirms that it asked the gallery; answer
 * replies to whichever request it made last. With a crop app registered, the picked image goes to
 * that app, and the listener fires only after that app answers. Without one, the activity saves
 * the image itself, and savedSize reads the resulting PNG's bounds. Every scenario ends with the
 * activity finishing, and saved must stay at zero on each cancel or failure.
 */
package com.util.unity.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalleryCropActivityTest {
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    private Activity host;
    /**
     * Counts listener calls; JUnit makes a new test instance for each test, so the count starts at
     * zero every time.
     */
    private int saved;
    private final CropListener listener = () -> saved++;

    @Before
    public void setUp() {
        // Decoding the picked URI reports 400 by 300 without real pixels; every saved size the
        // tests expect comes from this.
        ShadowBitmapFactory.provideWidthAndHeightHints(PICKED, 400, 300);
        host = Robolectric.setupActivity(Activity.class);
    }

    private void addCropApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.crop";
        info.activityInfo.name = "CropActivity";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), info);
    }

    /** Starts the plug-in's activity from the intent the host sent; it asks the gallery at once. */
    private GalleryCropActivity started() {
        GalleryCropActivity activity = Robolectric.buildActivity(GalleryCropActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // peek leaves the request pending, so answer can still take it.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        return activity;
    }

    /** The app the activity asked last (the gallery, then the crop app) answers. */
    private static void answer(GalleryCropActivity activity, int resultCode, Intent data) {
        // receiveResult needs the very intent of the request, so the pending one is taken and
        // removed; a second answer therefore reaches the next request, which is the crop app's.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static int[] savedSize(Activity activity, String name) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), name).getPath(), size);
        return new int[] {size.outWidth, size.outHeight};
    }

    @Test
    public void cropAppGetsAspectSizeAndTheFixedOutputNameThenSaves() {
        addCropApp();
        // 160 by 90 reaches the crop app both as the aspect ratio and as the output size, as the
        // extras below check.
        GalleryCropActivity.startGalleryCropActivity(host, "avatar", 160, 90, listener);
        GalleryCropActivity activity = started();
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));

        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(PICKED, crop.getData());
        assertEquals(160, crop.getIntExtra("aspectX", 0));
        assertEquals(90, crop.getIntExtra("aspectY", 0));
        assertEquals(160, crop.getIntExtra("outputX", 0));
        assertEquals(90, crop.getIntExtra("outputY", 0));
        // The crop app is told to write avatar.png in the activity's external files folder; the
        // listener has not fired yet, since only the pick has been answered.
        File output = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        assertEquals(activity.getExternalFilesDir(null), output.getParentFile());
        assertEquals("avatar.png", output.getName());
        assertEquals(0, saved);

        // A RESULT_OK from the crop app counts as saved; the data in that answer is not looked at.
        answer(activity, Activity.RESULT_OK, new Intent());
        assertEquals(1, saved);
        assertTrue(activity.isFinishing());

        // A crop app that writes to the given output may answer with no intent at all.
        GalleryCropActivity.startGalleryCropActivity(host, "avatar", 160, 90, listener);
        GalleryCropActivity noData = started();
        answer(noData, Activity.RESULT_OK, new Intent().setData(PICKED));
        answer(noData, Activity.RESULT_OK, null);
        assertEquals(2, saved);
        assertTrue(noData.isFinishing());
    }

    @Test
    public void withoutCropAppTheCentreIsCutToTheProportion() {
        // Without a crop app the activity cuts a centred area with the requested proportion: 100
        // by 100 is 1:1, so from 400 by 300 it keeps 300 by 300, dropping 50 pixels from each
        // side.
        GalleryCropActivity.startGalleryCropActivity(host, "square", 100, 100, listener);
        GalleryCropActivity activity = started();
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(1, saved);
        assertArrayEquals(new int[] {300, 300}, savedSize(activity, "square.png"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeArgumentStartSavesTheWholeImage() {
        // With no width and height given, the picked 400 by 300 image is saved uncut.
        GalleryCropActivity.startGalleryCropActivity(host, "whole", listener);
        GalleryCropActivity activity = started();
        answer(activity, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals(1, saved);
        assertArrayEquals(new int[] {400, 300}, savedSize(activity, "whole.png"));
    }

    @Test
    public void cancelAtEitherStepOrAnUnsavableImageFinishesWithNoCallback() {
        GalleryCropActivity.startGalleryCropActivity(host, "a", 100, 100, listener);
        GalleryCropActivity gallery = started();
        // A cancelled pick finishes at once, and the crop step is never reached.
        answer(gallery, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());

        // A name with folders that do not exist cannot be written, so the activity finishes
        // without calling the listener.
        GalleryCropActivity.startGalleryCropActivity(host, "no/such/folder/a", 100, 100, listener);
        GalleryCropActivity unsaved = started();
        answer(unsaved, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertTrue(unsaved.isFinishing());

        addCropApp();
        GalleryCropActivity.startGalleryCropActivity(host, "a", 100, 100, listener);
        GalleryCropActivity crop = started();
        answer(crop, Activity.RESULT_OK, new Intent().setData(PICKED));
        // Cancelling in the crop app also finishes with no callback; the zero check below covers
        // all three cases, since saved counts across them.
        answer(crop, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(0, saved);
    }

    @Test
    public void cropIsSupportedOnlyWithACropApp() {
        // Built with no start intent, only to ask isCropSupported; the answer follows the package
        // manager at call time, not at creation.
        GalleryCropActivity activity = Robolectric.setupActivity(GalleryCropActivity.class);
        assertFalse(activity.isCropSupported());
        addCropApp();
        assertTrue(activity.isCropSupported());
    }

    @Test
    public void aNullIntentStartsNothing() {
        // A null intent is logged once under the SafeDK tag and nothing is started.
        GalleryCropActivity.startActivitySafely(host, null);
        assertEquals(1, ShadowLog.getLogsForTag("SafeDK").size());
        assertNull(shadowOf(host).getNextStartedActivity());
        GalleryCropActivity activity = Robolectric.setupActivity(GalleryCropActivity.class);
        // Drains the gallery request made during setup, so the null check below sees only what the
        // null intent would have started.
        shadowOf(activity).getNextStartedActivityForResult();
        GalleryCropActivity.startActivityForResultSafely(activity, null, 2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
