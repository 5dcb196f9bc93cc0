package org.zenvenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (MyApplication, then the launcher CallActivity) on a 1280x720
 * landscape screen, or on the screen the system property "qualifiers" gives, writes the window to
 * target/screen.png and prints the keys of the buttons shown and the calls the engine stand-in
 * recorded. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers);
        CallActivity activity = Robolectric.buildActivity(CallActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = System.getProperty("shot.path", "target/screen.png");
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CallFragment fragment = activity.callFragment;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < fragment.mKeyList.size(); i++) {
            if (fragment.mFBntList.get(i).getVisibility() == View.VISIBLE) shown.append('[').append(fragment.mKeyList.get(i)).append("] ");
        }
        System.out.println("Window " + root.getWidth() + "x" + root.getHeight() + " written to " + path);
        System.out.println("Buttons shown: " + shown);
        System.out.println("Engine calls:");
        for (String call : MyApplication.rtc.calls) System.out.println("  " + call);
    }
}
