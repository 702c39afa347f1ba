package com.fenlatec.rice.voice.text.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.fenlatec.rice.voice.text.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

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

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("from", "launcher");
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertEquals("launcher", next.getStringExtra("from"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(main.getMainLooper()).idle();

        String shown = ((TextView) main.findViewById(R.id.spokenText)).getText() + " | "
                + ((TextView) main.findViewById(R.id.hintText)).getText();
        System.out.println("Main screen shows: " + shown);
        System.out.println("Main screen speaks: " + shadowOf(tts).getSpokenTextList());
        assertEquals(app.getString(R.string.main_hint), ((TextView) main.findViewById(R.id.hintText)).getText().toString());
    }
}
