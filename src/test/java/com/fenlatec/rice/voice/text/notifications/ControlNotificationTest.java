/*
 * Checks ControlNotification and ControlNotificationReceiver together. refresh posts the
 * notification only while its setting is on. Each numbered button broadcasts to the receiver,
 * which flips one AppPrefs setting and posts again, and each icon's colour shows its setting's
 * state. Colours are read by inflating the posted RemoteViews and sampling the rendered bitmaps,
 * which is why native graphics are enabled.
 */
package com.fenlatec.rice.voice.text.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.activities.InitActivity;
import com.fenlatec.rice.voice.text.flow.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import tuogol.textbyvoice.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlNotificationTest {
    /**
     * The icon colours for a setting that is on and for one that is off; iconColor should return
     * one of them.
     */
    private static final int ON = 0xFF3F51B5;
    private static final int OFF = 0xFF1D1D1D;

    @After
    public void tearDown() {
        TestHost.close();
    }

    @Test
    public void shownPerSettingAndEachButtonTogglesItsSettingAndIcon() {
        Application app = TestHost.app();
        ControlNotification.INSTANCE.refresh(app);
        // Before the setting is turned on, refresh posts nothing.
        assertNull(posted(app));

        AppPrefs.setControlNotificationKey(true);
        ControlNotification.INSTANCE.refresh(app);
        // At the start active is on and auto play is off, as the two icon colours show.
        assertEquals(ON, iconColor(app, R.id.button2Icon));
        assertEquals(OFF, iconColor(app, R.id.button3Icon));

        click(app, 1);
        // Button 1 opens InitActivity instead of toggling a setting.
        assertEquals(InitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        toggles(app, 2, R.id.button2Icon, AppPrefs::isActive);
        toggles(app, 3, R.id.button3Icon, AppPrefs::isAutoPlay);
        toggles(app, 4, R.id.button4Icon, AppPrefs::isActiveWhenDriving);
        toggles(app, 6, R.id.button6Icon, AppPrefs::isAutoStartNewMessage);

        AppPrefs.setControlNotificationKey(false);
        ControlNotification.INSTANCE.hide(app);
        // hide removes the posted notification.
        assertNull(posted(app));
    }

    @Test
    public void anUnknownCommandTogglesEverySettingAndReshowsTheNotification() {
        Application app = TestHost.app();
        AppPrefs.setControlNotificationKey(true);
        // An extra the receiver does not know carries no button number; every setting is flipped,
        // so active goes off, the other three go on, and the notification is posted again with
        // matching icons.
        new ControlNotificationReceiver().onReceive(app, new Intent().putExtra("other", 1));
        assertFalse(AppPrefs.isActive());
        assertTrue(AppPrefs.isAutoPlay());
        assertTrue(AppPrefs.isActiveWhenDriving());
        assertTrue(AppPrefs.isAutoStartNewMessage());
        assertEquals(OFF, iconColor(app, R.id.button2Icon));
        assertEquals(ON, iconColor(app, R.id.button6Icon));

        // An intent with no extras does not flip active back on.
        new ControlNotificationReceiver().onReceive(app, new Intent());
        assertFalse(AppPrefs.isActive());
    }

    /**
     * Reads the setting, clicks the button, then expects the opposite value and the icon drawn in
     * the new state's colour.
     */
    private void toggles(Application app, int button, int icon, BooleanSupplier setting) {
        boolean before = setting.getAsBoolean();
        click(app, button);
        assertEquals(!before, setting.getAsBoolean());
        assertEquals(before ? OFF : ON, iconColor(app, icon));
    }

    private static Notification posted(Application app) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(68960);
    }

    private static View shown(Application app) {
        Notification notification = posted(app);
        assertNotNull(notification);
        // Inflates the notification's RemoteViews into a throwaway parent so its ImageViews can be
        // inspected.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The broadcast a button sends. Robolectric keeps the Intent object each PendingIntent was made
     * from, and the notification reuses one Intent for all buttons, so clicks are sent directly.
     */
    private static void click(Application app, int button) {
        app.sendBroadcast(new Intent(app, ControlNotificationReceiver.class)
                .putExtra(ControlNotification.INSTANCE.getExtraKey(), button));
        TestHost.idle();
    }

    /**
     * The cast requires the icon to be a bitmap drawable; the first non-transparent pixel gives
     * its colour, and getAsInt throws if every pixel is transparent.
     */
    private static int iconColor(Application app, int icon) {
        ImageView view = shown(app).findViewById(icon);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).filter(pixel -> pixel != 0).findFirst().getAsInt();
    }
}
