/*
 * Launches the app from its launcher entry and waits for the home list to hold at least three
 * ringtones. It checks that three expected titles are among them and that the footer is visible.
 * It then draws the whole window into a PNG under target for a visual check.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Native graphics mode makes drawing produce real pixels in the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithHomeList() throws Exception {
        MainActivity activity = AppRun.start();
        ListView list = AppRun.list(activity, 0);
        // Waiting for at least three entries allows extra ones, and containsAll checks the names
        // in any order.
        AppRun.waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        List<String> names = AppRun.names(list);
        assertTrue(names.toString(), names.containsAll(List.of("Classic Bell", "Morning Chime", "Soft Piano")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_footer).getVisibility());

        View root = activity.getWindow().getDecorView();
        // The decor view already has its size because setup laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
