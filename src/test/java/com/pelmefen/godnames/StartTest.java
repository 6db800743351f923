/*
 * Launches the app, measures and draws its whole window at a fixed 480x800 size into a bitmap
 * saved as a PNG, then checks the title the first screen shows.
 */
package com.pelmefen.godnames;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: loads the app from its manifest (Application, then the MAIN/LAUNCHER activity),
 * writes a screenshot to target/start.png and prints the title the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsFirstBookPage() throws Exception {
        BookMainActivity activity = TestSupport.launch();

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480x800 gives the decor view the same size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The relative path resolves against the working directory, so the target folder must
        // already exist; try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        String title = TestSupport.text(activity, R.id.txt_title);
        System.out.println("Title: " + title);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The title and path are printed before the assertion, so a failing run still shows what
        // was read.
        assertEquals("Why Names Matter", title);
    }
}
