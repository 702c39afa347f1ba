/*
 * Starts InitActivity from the package's launcher intent and follows the intent it forwards. With
 * TestHost.app() the next screen is the main screen; with only two permissions granted it is the
 * permissions screen, which forwards to the main screen once every requested permission has been
 * granted. The first test also fires the speech engine's init callback and prints what the main
 * screen shows and says. These tests build activities with Robolectric directly and have no
 * teardown.
 */
package com.fenlatec.rice.voice.text.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.fenlatec.rice.voice.text.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import tuogol.textbyvoice.R;

/**
 * Starts the app as the launcher does and prints what the main screen shows and speaks. The README
 * names this as the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenWithTheIntentsActionAndExtras() {
        Application app = TestHost.app();
        // The device speaks British English and the engine has that voice.
        Locale.setDefault(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The extra is added so the test can check that it is carried on to the next screen.
        launch.putExtra("from", "launcher");
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        // InitActivity only forwards; the intent it started is read from its shadow instead of
        // being launched.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals("launcher", next.getStringExtra("from"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init listener is fired here by hand with SUCCESS, and idling the main
        // looper then runs whatever the main screen posted in response.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(main.getMainLooper()).idle();

        String shown = ((TextView) main.findViewById(R.id.spokenText)).getText() + " | "
                + ((TextView) main.findViewById(R.id.hintText)).getText();
        // These lines are the visible output of the run; of what is shown, only the hint text is
        // asserted.
        System.out.println("Main screen shows: " + shown);
        System.out.println("Main screen speaks: " + shadowOf(tts).getSpokenTextList());
        assertEquals(app.getString(R.string.main_hint), ((TextView) main.findViewById(R.id.hintText)).getText().toString());
        // The UK voice is chosen because the default locale is UK and the shadow engine reports
        // that voice as available.
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void missingPermissionsAreAskedForOnTheirScreenBeforeTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Only two of the six permissions are granted, so InitActivity routes to the permissions
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("from", "launcher");
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        screen.findViewById(R.id.continueButton).performClick();
        // The framework turns requestPermissions into a started activity with this action, and the
        // shadow also keeps the request for the lines below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Only the four permissions not yet granted are requested, in this order.
        String[] missing = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(missing, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        // With one permission denied, nothing is started and the screen stays open.
        screen.onRequestPermissionsResult(request.requestCode, missing, new int[]{granted, PackageManager.PERMISSION_DENIED, granted, granted});
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Once all four are granted, the screen forwards to the main screen with the original
        // action and extra, then finishes.
        screen.onRequestPermissionsResult(request.requestCode, missing, new int[]{granted, granted, granted, granted});
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        assertEquals("launcher", main.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }
}
