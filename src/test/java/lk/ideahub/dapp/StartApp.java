package lk.ideahub.dapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): with the backend stand-in up, Robolectric starts the app as
 * Android does (the Application of the manifest, then its launcher activity), lets the first
 * screen load, prints the texts it shows and writes target/screenshots/start.png.
 * Not part of the test run: surefire picks it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public TestApp.Backend backend = new TestApp.Backend();

    @Test
    public void start() throws Exception {
        Activity first = TestApp.launch();
        View root = first.getWindow().getDecorView();
        // Images load when their views are drawn, as on a screen.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (long waited = 0; waited < Long.getLong("start.wait.ms", 5000); waited += 100) {
            TestApp.idle(100);
            root.draw(new Canvas(frame));
        }
        System.out.println("== " + first.getClass().getName() + " shows:");
        for (String text : TestApp.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
