/*
 * Runs the app's start from splash to main screen in Robolectric, prints each visible text of the
 * main screen and saves a rendering of it to target/screen.png. TestHost plays the device's part:
 * it builds the activity the splash started and hands service starts to the player service.
 */
package com.belnedor.newzealand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as a device would and shows its main screen: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestHost.device();
        Robolectric.buildActivity(XSplashActivity.class).setup();
        Activity main = TestHost.followActivity().get();
        // Twice PREPARE_MS, 600 ms, gives a stream the main screen starts time to finish preparing
        // before the capture.
        TestHost.runServices(2 * TestHost.PREPARE_MS);
        View root = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestHost.texts(root, texts);
        System.out.println("Screen " + main.getClass().getSimpleName() + " shows:");
        for (String text : texts) System.out.println("  " + text);
        // Relies on the root having been laid out, since a bitmap cannot have zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
