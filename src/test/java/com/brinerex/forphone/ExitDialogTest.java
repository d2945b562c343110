/*
 * Drives the exit dialog from the main screen. It checks that the more-apps grid fills with three
 * apps and their icons, that a tap opens the app's store link and raises its click count on the
 * server by one, that a user rating opens the app's market page and hides the bar in later
 * dialogs, and that No keeps the activity while Yes finishes it. It also checks two image cases: a
 * download whose bytes do not decode as an image leaves no cache file, and the image view still
 * gets a drawable when the named cached file is empty and a resource URI is also given.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.brinerex.forphone.request.URLBuilder;

import org.codechimp.apprater.RateUtils;
import org.codechimp.apprater.request.DownloadImageTask;
import org.codechimp.apprater.request.LoadImageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 9: back on the home list opens the apprater exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private static Dialog exitDialog(MainActivity activity) {
        // Pressing back on the home list opens the dialog, and the latest dialog shown is taken as
        // the result.
        activity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitDialogShowsMoreAppsAndYesExitsNoStays() {
        MainActivity activity = AppRun.start();
        Dialog dialog = exitDialog(activity);
        GridView grid = dialog.findViewById(R.id.gridview);
        // The grid is filled by a background fetch, so the test waits rather than checking at
        // once.
        AppRun.waitFor("the more apps", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView icon = cell.findViewById(R.id.icon_more_app);
        AppRun.waitFor("the app's icon", () -> icon.getDrawable() instanceof BitmapDrawable);

        // The count is read before the tap so the later wait can look for exactly one more click.
        int clicks = AppRun.count(URLBuilder.getInstance().moreApps(), "1", "clicks");
        grid.performItemClick(cell, 0, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flashlight",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AppRun.waitFor("the click report", () -> AppRun.count(URLBuilder.getInstance().moreApps(), "1", "clicks") == clicks + 1);

        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        // The listener is called directly with fromUser set to true, as a touch would do; setting
        // the rating from code would not count as a user rating.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        assertEquals("market://details?id=com.brinerex.forphone", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back press builds a new dialog, since No dismissed the first one.
        dialog = exitDialog(activity);
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconThatDoesNotDecodeIsNotCachedAndABrokenDefaultGivesWayToTheUri() throws Exception {
        Context context = AppRun.context();
        // The zero-byte broken.png is written to the images cache folder for the package name
        // apps, the same name the loader is given below.
        File images = RateUtils.dirCache(context, "images", "apps");
        new FileOutputStream(new File(images, "broken.png")).close();
        ImageView view = new ImageView(context);
        LoadImageInfo info = LoadImageInfo.newLoadImageInfo(context, view).packageName("apps").with("broken.png")
                .with(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.default_app));
        // The URL points at mp3 bytes, which do not decode as a bitmap.
        DownloadImageTask.newDownloadImageTask(info).execute("http://storage.example/ringstorage/mp3/bird.mp3");
        AppRun.waitFor("the default image", () -> view.getDrawable() != null);
        // The failed download must leave no file named after the last segment of the URL.
        assertFalse(new File(images, "bird.mp3").exists());
    }

    @Test
    public void ratedUserGetsNoRatingBar() {
        MainActivity activity = AppRun.start();
        RatingBar stars = exitDialog(activity).findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, stars.getVisibility());
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // A rating in the first dialog hides the bar only in the next dialog, which is built after
        // the flag was stored.
        assertEquals(View.GONE, exitDialog(activity).findViewById(R.id.ratingBar).getVisibility());
    }
}
