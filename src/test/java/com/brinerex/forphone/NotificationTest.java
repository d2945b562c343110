/*
 * Checks the notification service and the boot receiver. Each round posts at most one server
 * notification that was not sent before, and the sent ids are kept in preferences across new
 * service instances. Posting happens only inside the tested hours, and a stored list of over fifty
 * ids is cleared. Tapping a keyword notification opens the search page with its results, and
 * tapping an app notification opens the app's market page. Boot broadcasts start the service,
 * while a time-change broadcast starts nothing.
 */
package com.brinerex.forphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.brinerex.forphone.service.NotificationService;
import com.brinerex.forphone.service.ServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Job 10: notifications and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The zone is saved so the hour tests can move the default zone and restoreTimeZone can put it
     * back after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** A time zone in which it is now the given hour, so the hour rule does not hang on the machine's clock. */
    private static void atLocalHour(int hour) {
        // Java's remainder keeps the sign, so adding 36 keeps the value positive before the final
        // modulo, and the offset falls in the range -12 to 11. For example, hour 12 at UTC hour 20
        // gives -8 % 24 = -8, then 28 % 24 = 4, then 4 - 12 = -8 hours, and 20 - 8 = 12. Hour 6 at
        // UTC hour 3 gives 3, then 39 % 24 = 15, then 15 - 12 = +3 hours.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        long offset = ((hour - utcHour) % 24 + 36) % 24 - 12;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 3600000, "test"));
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static NotificationService newService() {
        return Robolectric.buildService(NotificationService.class).create().get();
    }

    /** A round; rounds are minutes apart, and a notification's id is the millisecond it is posted. */
    private static void round(NotificationService service) {
        service.createNotification();
        try {
            // The sleep keeps two rounds from posting in the same millisecond; equal ids would let
            // the second notification replace the first.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Notification posted(String title) {
        for (Notification notification : posted()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void aRoundPostsTheServersNotificationOnceAndItsTapOpensTheSearch() {
        MainActivity activity = AppRun.start();
        // Starting the main screen also starts the notification service.
        assertEquals(NotificationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Noon lies inside the posting hours.
        atLocalHour(12);
        NotificationService service = newService();
        round(service);
        // One round posts one notification, even though the server has another to send.
        assertEquals(1, posted().size());
        Notification notification = posted("Ringtones: new piano ringtones");
        assertEquals("Listen to the newest piano ringtones", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        round(service);
        round(service);
        // Three rounds give only two notifications, because the third round finds none unsent.
        assertEquals(2, posted().size());

        // getSavedIntent gives the intent held in the PendingIntent, which is what a tap would
        // deliver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // A keyword notification opens the pager on page 1, the search page, and runs the search,
        // which is expected to return 21 results.
        assertEquals(1, opened.getCurrentItem());
        ListView search = AppRun.list(opened, 1);
        AppRun.waitFor("the search", () -> AppRun.names(search).size() == 21);

        tap = shadowOf(posted("Try Flash Light").contentIntent).getSavedIntent();
        opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // An app notification sends the user straight to the app's market page.
        assertEquals("market://details?id=com.example.flashlight", shadowOf(opened).getNextStartedActivity().getDataString());
    }

    @Test
    public void sentIdsAreSkippedAndKeptAcrossARestart() {
        // Only the app start runs, which is enough to load the stored settings used below.
        AppRun.splash();
        atLocalHour(12);
        round(newService());
        // Sent ids are stored comma-separated under idSentList; after the first round the list
        // holds only that notification's id.
        assertEquals("1", RingPreferences.getInstance().getString("idSentList", ""));
        // A new service each round shows that the skip comes from the stored ids, not from one
        // service's memory.
        round(newService());
        posted("Try Flash Light");
        round(newService());
        assertEquals(2, posted().size());
    }

    @Test
    public void notificationsOnlyFromSevenToTwentyThreeAndOverFiftySentIdsForgottenAfter() {
        AppRun.splash();
        // 51 entries, one more than fifty.
        List<String> sent = new ArrayList<>(Collections.nCopies(51, "x"));
        RingPreferences.getInstance().putValue("idSentList", String.join(",", sent));
        atLocalHour(6);
        round(newService());
        // At hour 6 nothing is posted and the stored list is left unchanged.
        assertEquals(0, posted().size());
        assertEquals(String.join(",", sent), RingPreferences.getInstance().getString("idSentList", ""));
        atLocalHour(23);
        round(newService());
        // At hour 23 nothing is posted either, but this round empties the list.
        assertEquals(0, posted().size());
        assertEquals("", RingPreferences.getInstance().getString("idSentList", null));
        atLocalHour(7);
        round(newService());
        // At hour 7 a round posts again, since with the list empty the first notification counts
        // as unsent.
        assertEquals(1, posted().size());
    }

    @Test
    public void bootStartsTheService() {
        Context context = AppRun.context();
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON"}) {
            // setPackage limits the broadcast to this app's receivers.
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
            // Running the main looper delivers the broadcast to the receiver.
            AppRun.waitFor("the broadcast", () -> true);
            assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        }
        // The receiver is called directly with a time-change action, which must start nothing.
        new ServiceManager().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
