/*
 * Drives GalleryCropActivity from a plain host activity under Robolectric, once with a 100 by 100
 * target and once with the three-argument start, and prints the size of each saved image. Each
 * start only queues an intent on the host. pickAndPrint then builds the plug-in activity from that
 * intent, answers its gallery request with the picked URI, and reads back the PNG written under
 * the activity's external files folder. No crop app is registered, so the plug-in's own result is
 * what gets saved.
 */
package com.util.unity.crop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's part, as a Unity game's activity plays it: start the plug-in with a listener, and the
 * gallery (another app) answers with a picked 400x300 image. No crop app is on the device.
 * Run: mvn -q test -Dtest=GalleryCropExample
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryCropExample {
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/42");

    @Test
    public void run() {
        // Robolectric decodes no real pixels; this hint makes any decode of PICKED report 400 by
        // 300.
        ShadowBitmapFactory.provideWidthAndHeightHints(PICKED, 400, 300);
        Activity host = Robolectric.setupActivity(Activity.class);
        CropListener listener = () -> System.out.println("OnImageSaved called");

        System.out.println("startGalleryCropActivity(host, \"avatar\", 100, 100, listener), picked image 400x300:");
        GalleryCropActivity.startGalleryCropActivity(host, "avatar", 100, 100, listener);
        pickAndPrint(host, "avatar");

        System.out.println("startGalleryCropActivity(host, \"photo\", listener), picked image 400x300:");
        GalleryCropActivity.startGalleryCropActivity(host, "photo", listener);
        pickAndPrint(host, "photo");
    }

    private static void pickAndPrint(Activity host, String fileName) {
        GalleryCropActivity activity = Robolectric.buildActivity(GalleryCropActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The plug-in asks the gallery during setup; taking that pending request and answering it
        // with RESULT_OK and PICKED plays the gallery's pick.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PICKED));
        File saved = new File(activity.getExternalFilesDir(null), fileName + ".png");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are read, so the printed size comes from the saved file without building
        // a bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        System.out.println("saved " + saved + ": " + size.outWidth + "x" + size.outHeight);
    }
}
