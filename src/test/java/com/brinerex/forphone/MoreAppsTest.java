/*
 * Exercises the more-apps page of the main pager. Its button switches to page 2, the grid fills
 * with three apps whose icons load, and tapping an icon opens the app's store link and raises its
 * click count on the server by one. The other tests check that pausing and resuming does not
 * refetch a filled grid and that icons come from the cache once the network is gone. They also
 * check that an undecodable download is not cached, and that offline with no apps the no-internet
 * panel shows while the ads area on the page hides.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.forphone.request.DownloadImageTask;
import com.brinerex.forphone.request.LoadImageInfo;
import com.brinerex.forphone.request.URLBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Job 8: the more-apps tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private static View page(MainActivity activity) {
        activity.findViewById(R.id.moreapp_action).performClick();
        // Index 2 is the more-apps page. The fragment tag follows the pager adapter's naming of
        // android:switcher, then the pager id, then the index.
        assertEquals(2, activity.getCurrentItem());
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
    }

    private static ImageView icon(GridView grid) {
        // Passing null asks the adapter for a cell with no view to reuse.
        return grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_more_app);
    }

    @Test
    public void theTabListsTheAppsWithIconsAndATapOpensTheLinkAndReportsIt() {
        MainActivity activity = AppRun.start();
        View page = page(activity);
        GridView grid = page.findViewById(R.id.gridview);
        // This waits for the background fetch to fill the grid with the server's three apps.
        AppRun.waitFor("the apps", () -> grid.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_detail_ads).getVisibility());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Flash Light", ((TextView) cell.findViewById(R.id.title_more_app)).getText().toString());
        ImageView icon = cell.findViewById(R.id.icon_more_app);
        AppRun.waitFor("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);

        // The count is taken before the tap, because the report must raise it by exactly one.
        int clicks = AppRun.count(URLBuilder.getInstance().moreApps(), "1", "clicks");
        // Here the tap goes to the icon view itself rather than through the grid's item click.
        icon.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flashlight",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AppRun.waitFor("the click report", () -> AppRun.count(URLBuilder.getInstance().moreApps(), "1", "clicks") == clicks + 1);
    }

    @Test
    public void appsAreFetchedOnlyWhileTheGridIsEmptyAndIconsComeFromTheCache() throws Exception {
        // The activity is built from the splash's intent instead of AppRun.start, so the
        // controller can later pause and resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppRun.splash()).setup();
        GridView grid = page(controller.get()).findViewById(R.id.gridview);
        AppRun.waitFor("the apps", () -> grid.getAdapter().getCount() == 3);
        AppRun.waitFor("the icon", () -> icon(grid).getDrawable() instanceof BitmapDrawable);
        // A file under the icon's image name shows that the loaded icon was cached.
        assertTrue(DownloadImageTask.fileImage(controller.get(), "flashlight.png").exists());

        // The adapter is kept so identity can show whether resume set a new one.
        Object apps = grid.getAdapter();
        controller.pause().resume();
        // A fetch started on resume would run on a real thread; the sleep gives it time to finish
        // before the looper drains.
        Thread.sleep(500); // time for a fetch, were one started
        // An always-true condition runs the main looper once, so any posted result reaches the
        // grid.
        AppRun.waitFor("the main looper", () -> true);
        assertSame(apps, grid.getAdapter());

        // With no active network, the next icon load can only use the cached file.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A fresh cell starts a fresh load, which must take the icon from disk.
        ImageView cached = icon(grid);
        AppRun.waitFor("the cached icon", () -> cached.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconThatDoesNotDecodeIsNotCachedAndABrokenDefaultGivesWayToTheUri() throws Exception {
        Context context = AppRun.context();
        // fileImage gives the cache path for an image name; an empty file at that path cannot be
        // decoded.
        new FileOutputStream(DownloadImageTask.fileImage(context, "broken.png")).close();
        ImageView view = new ImageView(context);
        LoadImageInfo info = LoadImageInfo.newLoadImageInfo(context, view).with("broken.png")
                .with(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.default_app));
        // The URL points at mp3 bytes, which do not decode as an image.
        DownloadImageTask.newDownloadImageTask(info).execute("http://storage.example/ringstorage/mp3/bird.mp3");
        AppRun.waitFor("the default image", () -> view.getDrawable() != null);
        // No cache file may be left under the downloaded file's name.
        assertFalse(DownloadImageTask.fileImage(context, "bird.mp3").exists());
    }

    @Test
    public void offlineWithNoAppsTheNoInternetPanelShowsAndTheBannerHides() {
        MainActivity activity = AppRun.start();
        // The network is cut before the page opens, so the page finds no network on its first
        // load.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View page = page(activity);
        // This drains pending main-thread work so the page's offline handling has run.
        AppRun.waitFor("the main looper", () -> true);
        // The adapter exists but holds no apps.
        assertEquals(0, ((GridView) page.findViewById(R.id.gridview)).getAdapter().getCount());
        // The no-internet panel belongs to the activity's layout, not to the page, so it is looked
        // up on the activity.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_noInternet).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_detail_ads).getVisibility());
    }
}
