/*
 * Drives the app's dictionary of spoken-word replacements through its screens, with
 * DictionaryRepository as the record of what was saved. One test launches InitActivity twice to
 * show that the default entries are written only on the first launch. The other goes from the main
 * screen to settings to the dictionary screen, adds, edits and deletes entries through the sheet
 * and row dialogs, returns a result to settings, and then has the main screen's reply flow apply
 * the new entries to dictated text. tearDown closes the shared TestHost after each test.
 */
package com.fenlatec.rice.voice.text.activities;

import static com.fenlatec.rice.voice.text.TestHost.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository;
import com.fenlatec.rice.voice.text.models.DictionaryItem;
import com.fenlatec.rice.voice.text.models.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tuogol.textbyvoice.R;

/**
 * The dictionary screen as settings opens it, and the defaults the first launch seeds.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    /**
     * Captured right after the main screen starts, before settings and the dictionary screen open;
     * the spoken reply at the end is checked on this engine.
     */
    private TextToSpeech mainTts;

    @After
    public void tearDown() {
        TestHost.close();
    }

    private static InitActivity launch(Application app) {
        // Uses the package's launcher intent, so InitActivity runs as it would on a real start.
        return TestHost.open(InitActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static List<String> replacements(List<DictionaryItem> items) {
        List<String> replace = new ArrayList<>();
        for (DictionaryItem item : items) {
            // Only the replacement side of each entry is compared, in the order getItems returns
            // them.
            replace.add(item.replace);
        }
        return replace;
    }

    @Test
    public void firstLaunchSeedsTheFiveDefaultsOnce() {
        Application app = TestHost.app();
        launch(app);
        List<DictionaryItem> seeded = DictionaryRepository.getItems(app);
        // The seeding order is kept: the question mark comes first and the smiley last.
        assertEquals(Arrays.asList("?", "!", ",", ".", ":-)"), replacements(seeded));
        // The match text comes from string resources, so it follows the device language.
        assertEquals(app.getString(R.string.dictionary_default_question_mark), seeded.get(0).match);

        for (DictionaryItem item : seeded) {
            DictionaryRepository.delete(app, item);
        }
        // All seeded items are gone, yet a second launch must not seed again: an empty dictionary
        // by itself does not trigger seeding.
        launch(app);
        assertEquals(0, DictionaryRepository.getItems(app).size());
    }

    private static EditText field(Dialog sheet, int id, String text) {
        EditText field = sheet.findViewById(id);
        field.setText(text);
        return field;
    }

    private static void clickRow(RecyclerView list, int position, int button) {
        // Idles first so the RecyclerView has laid out its view holders. Tapping a row opens an
        // AlertDialog whose positive button opens the edit sheet and whose negative button deletes
        // the entry, as the test uses them, and the second idle lets the list show the change.
        TestHost.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.idle();
    }

    @Test
    public void dictionaryScreenAddsEditsDeletesAndSettingsAppliesTheEntries() {
        Application app = TestHost.app();
        MainActivity main = TestHost.startMain(shadowOf(launch(app)).getNextStartedActivity());
        mainTts = TestHost.tts();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = TestHost.open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // Settings shows one row per stored entry, here the five seeded ones.
        assertEquals(5, settings.dictionaryContainer.getChildCount());

        settings.iv_dictionary.performClick();
        // The dictionary screen is opened for a result, which is delivered back to settings by
        // hand further down.
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        DictionaryActivity dictionary = TestHost.open(DictionaryActivity.class, opened);
        RecyclerView list = dictionary.findViewById(R.id.recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());

        // A missing field only warns.
        dictionary.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        field(sheet, R.id.match, "ampersand");
        sheet.findViewById(R.id.save).performClick();
        // Only a match was typed, so the save shows the missing-text toast and adds no entry.
        assertEquals(app.getString(R.string.dictionary_missing_text), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getItemCount());

        dictionary.findViewById(R.id.fab).performClick();
        sheet = ShadowDialog.getLatestDialog();
        field(sheet, R.id.match, "ampersand");
        field(sheet, R.id.replace, "&");
        sheet.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.dictionary_saved), ShadowToast.getTextOfLatestToast());
        // The new entry is added at the end, at adapter position 5.
        assertEquals(6, list.getAdapter().getItemCount());
        clickRow(list, 5, DialogInterface.BUTTON_POSITIVE);
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("ampersand", ((TextView) sheet.findViewById(R.id.match)).getText().toString());
        // Saving an opened entry unchanged updates it instead of adding a copy, so the repository
        // still holds six.
        sheet.findViewById(R.id.save).performClick();
        assertEquals(6, DictionaryRepository.getItems(app).size());

        // Edit the question mark, saving from the keyboard's done key.
        clickRow(list, 0, DialogInterface.BUTTON_POSITIVE);
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("question mark", ((TextView) sheet.findViewById(R.id.match)).getText().toString());
        // The done key on the replace field saves the same way the save button does, changing the
        // question mark's replacement to "?!".
        field(sheet, R.id.replace, "?!").onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Position 1 holds the "!" entry, and deleting it leaves five entries with the ampersand
        // last.
        clickRow(list, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("?!", ",", ".", ":-)", "&"), replacements(DictionaryRepository.getItems(app)));

        dictionary.onBackPressed();
        // The back press sets RESULT_OK; settings sees it only once the result is passed to it on
        // the next line.
        assertEquals(Activity.RESULT_OK, shadowOf(dictionary).getResultCode());
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, null);
        // There are still five rows, but the last one is now the ampersand entry, which shows that
        // settings reloaded its list.
        assertEquals(5, settings.dictionaryContainer.getChildCount());
        View last = settings.dictionaryContainer.getChildAt(4);
        assertEquals("ampersand", ((TextView) last.findViewById(R.id.match)).getText().toString());

        // A reply spoken on the main screen goes through the new entries (the engine finishes each
        // prompt by itself).
        main.findViewById(R.id.micButton).performClick();
        // The new-message intent carries a Message and a number to the running main screen; idling
        // lets the flow start reading it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent("newSmsAction")
                .putExtra("message", new Message("hi")).putExtra("phoneNumber", "5551234"));
        TestHost.idle();
        say("read");
        say("reply");
        // "ampersand" becomes "&" and "question mark" becomes "?!" through the edited entry, while
        // "exclamation point" is left as spoken after the deletion above.
        say("rock ampersand roll question mark exclamation point");
        // The reply is read back through the msg_message_says format with the replaced text filled
        // in.
        assertTrue(shadowOf(mainTts).getSpokenTextList().contains(
                String.format(app.getString(R.string.msg_message_says), "rock & roll ?! exclamation point")));
    }
}
