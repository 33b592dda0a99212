/*
 * Checks the activity's camera helpers under Robolectric. takePhoto should start an image-capture
 * intent whose output URI is the one getPhotoUri reports. hasCamera and getCameraResolution are
 * driven by the camera features that cameras() sets on the shadow package manager.
 * getExternalSaveFile should build file URIs in a folder under external storage.
 */
package com.MelbeTec.MelbeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own activity, already
     * created, started and resumed by setup().
     */
    private final MelbeTec activity = Robolectric.buildActivity(MelbeTec.class).setup().get();

    /**
     * Each call replaces both feature flags, so a test can step through every combination in turn.
     */
    private void cameras(boolean back, boolean front) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, back);
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, front);
    }

    @Test
    public void takePhotoStartsTheCameraWithTheUriThatThePageReads() {
        activity.takePhoto("page");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI in the extra must equal getPhotoUri, so the page can later read back the image
        // that the camera writes.
        assertEquals(activity.getPhotoUri(), output.toString());
        assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void hasCameraTellsBackAndFront() {
        cameras(false, false);
        // The result is a bit set: a back camera adds 1 and a front camera adds 2, so both
        // together give 3.
        assertEquals(0, activity.hasCamera());
        cameras(true, false);
        assertEquals(1, activity.hasCamera());
        cameras(false, true);
        assertEquals(2, activity.hasCamera());
        cameras(true, true);
        assertEquals(3, activity.hasCamera());
    }

    @Test
    public void cameraResolutionIsHeightByWidth() {
        cameras(false, false);
        // With no camera feature the resolution is the empty string.
        assertEquals("", activity.getCameraResolution());
        cameras(true, false);
        // Opens the shadow camera to learn its picture size, and releases it before the activity
        // is asked.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPictureSize();
        camera.release();
        // Width and height must differ, or the height-first order of the next check could not be
        // told from width-first.
        assertTrue(size.width != size.height);
        // For example, a size 640 wide and 480 high must give "480x640".
        assertEquals(size.height + "x" + size.width, activity.getCameraResolution());
    }

    @Test
    public void externalSaveFileIsInItsFolderUnderExternalStorage() {
        File dir = new File(Environment.getExternalStorageDirectory(), "melbetec");
        assertEquals(Uri.fromFile(new File(dir, "a.png")), MelbeTec.getExternalSaveFile("melbetec", "a", true, "png"));
        // Asking for a file leaves its folder in place as a directory.
        assertTrue(dir.isDirectory());
        // A null extension falls back to jpg.
        assertEquals(Uri.fromFile(new File(dir, "a.jpg")), MelbeTec.getExternalSaveFile("melbetec", "a", true, null));
        String timed = MelbeTec.getExternalSaveFile("melbetec", "a", false, "png").getLastPathSegment();
        // With the flag false, exactly 13 digits come between the base name and the extension; the
        // name itself is the assert message, so a failure shows it.
        assertTrue(timed, timed.matches("a\\d{13}\\.png"));
    }
}
