/*
 * Each test walks MainActivity through a spoken conversation. tapMicrophone starts listening,
 * TestHost.say answers the recognizer, and spoken() or the hint text shows what the app said back.
 * setUp registers TestContent, clears the last sent SMS and launches the app. tearDown closes
 * whatever TestHost opened, so every test starts from a fresh launch. Sent texts are read from the
 * shadow SmsManager and dialed calls from the next started activity.
 */
package com.fenlatec.rice.voice.text.flow;

import static com.fenlatec.rice.voice.text.TestHost.say;
import static com.fenlatec.rice.voice.text.TestHost.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatec.rice.voice.text.TestContent;
import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.activities.MainActivity;
import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository;
import com.fenlatec.rice.voice.text.models.DictionaryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.List;

import tuogol.textbyvoice.R;

/**
 * New texts and calls by voice on the main screen, opened from the launcher through InitActivity
 * (which seeds the dictionary). The TTS engine finishes each utterance on its own once the main
 * looper idles; the test answers the recognizer.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceFlowTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = TestHost.app();
        TestContent.register();
        // Cleared so sentSms() reflects only the messages this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The returned MainActivity is the one every helper reads views and fragments from.
        main = TestHost.startThroughInit(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @After
    public void tearDown() {
        TestHost.close();
    }

    private void tapMicrophone() {
        main.findViewById(R.id.micButton).performClick();
        // Idling after the click lets the queued prompt be spoken before the test answers it.
        TestHost.idle();
    }

    private static String lastSpoken() {
        List<String> spoken = spoken();
        // Throws if nothing has been spoken yet, so it is called only after a prompt.
        return spoken.get(spoken.size() - 1);
    }

    private static ShadowSmsManager.TextSmsParams sentSms() {
        // Null when no text went out since setUp cleared it; the edit-cancel, discard and
        // background tests rely on that.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** Starts a new text to John Smith and dictates the body, up to the review prompt. */
    private void dictateToJohn(String body) {
        tapMicrophone();
        say("John");
        say("text");
        say(body);
        // Checking the review prompt here makes every caller start from the same step, with a body
        // waiting for send, revise, edit or discard.
        assertEquals("You can say send, revise, edit or discard.", lastSpoken());
    }

    @Test
    public void startNewMessageOnOpenPromptsAndListens() {
        // The launch from setUp is closed first so that the new preference is read by a fresh
        // start.
        TestHost.close();
        AppPrefs.setAutoStartNewMessage(app, true);
        TestHost.startThroughInit(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("Say a contact name or a phone number.", lastSpoken());
        // A recognizer intent is present, so listening began without a tap.
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void newTextToNamedContactIsSentWithReplacementsAndSignature() {
        DictionaryRepository.add(app, new DictionaryItem("dollar sign", "$"));
        DictionaryRepository.add(app, new DictionaryItem(":-)", "(grin)"));
        // Entries added after launch are pushed into FlowManager by hand so the list it uses
        // includes them.
        FlowManager.INSTANCE.setDictionaryItems(DictionaryRepository.getItems(app));
        AppPrefs.setSignature("Sent by voice");
        tapMicrophone();
        assertEquals("Say a contact name or a phone number.", lastSpoken());
        say("John");
        assertEquals("Would you like to call or text John Smith?", lastSpoken());
        say("text");
        assertEquals("Speak your message.", lastSpoken());
        say("Question mark running late comma owe you 5 dollar sign period Smiley face");
        // Each spoken phrase becomes its symbol and the words around it stay, e.g. comma owe
        // becomes , owe and dollar sign becomes $.
        assertTrue(spoken().contains("Your message says: ? running late , owe you 5 $ . (grin)"));
        say("send");

        assertEquals("8015550147", sentSms().getDestinationAddress());
        // The signature follows a newline and appears only in the sent text, not in the read-back
        // above.
        assertEquals("? running late , owe you 5 $ . (grin)\nSent by voice", sentSms().getText());
        assertEquals("Message sent.", lastSpoken());
    }

    @Test
    public void spokenNumberOrPickedPersonStartsTheMessage() {
        tapMicrophone();
        // Digits plus number words resolve to one contact, so the call-or-text prompt follows with
        // no picker.
        say("801 555 12 two four");
        assertEquals("Would you like to call or text Bob Jones?", lastSpoken());

        tapMicrophone();
        say("Smith");
        // Several matches open a picker dialog under the MATCH_FRAGMENT tag; its list holds both
        // Smiths.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MATCH_FRAGMENT");
        ListView list = findList(picker.getDialog().getWindow().getDecorView());
        assertEquals(2, list.getCount());
        // Clicking position 1 picks a contact, and the prompt that follows names which one was
        // chosen.
        list.performItemClick(null, 1, 1);
        TestHost.idle();
        assertEquals("Would you like to call or text John Smith?", lastSpoken());
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void noContactFoundYesStartsOverNoStops() {
        tapMicrophone();
        say("Zelda");
        // The unknown name is read back inside a yes-or-no prompt.
        assertEquals("No contact or phone number found for Zelda. Would you like to try again?", lastSpoken());
        say("yes");
        assertEquals("Say a contact name or a phone number.", lastSpoken());
        say("Zelda");
        // The count is taken before answering no, so the test can prove nothing more is said.
        int count = spoken().size();
        say("no");
        assertEquals(count, spoken().size());
        // no stops the TTS engine instead of prompting again.
        assertTrue(shadowOf(TestHost.tts()).isStopped());
    }

    @Test
    public void reviseAsksAgainAndEditSendsTheEditedText() {
        dictateToJohn("see you at noon");
        say("revise");
        assertEquals("Speak your message.", lastSpoken());
        say("see you at one");
        assertTrue(spoken().contains("Your message says: see you at one"));

        say("edit");
        // Edit opens a dialog under the message tag, prefilled with the revised text.
        AlertDialog dialog = editDialog();
        EditText edit = dialog.findViewById(R.id.edit);
        assertEquals("see you at one", edit.getText().toString());
        edit.setText("See you at two");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // The text is sent exactly as typed; no signature is set in this test.
        assertEquals("See you at two", sentSms().getText());
        assertEquals("Message sent.", lastSpoken());
    }

    private AlertDialog editDialog() {
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("message")).getDialog();
    }

    @Test
    public void editCancelAndDiscardDropTheMessage() {
        dictateToJohn("see you at noon");
        say("edit");
        // The negative button drops the message, so a later send has nothing to send.
        editDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        say("send");
        assertNull(sentSms());

        dictateToJohn("see you at noon");
        say("discard");
        // After discard, send likewise sends nothing.
        say("send");
        assertNull(sentSms());
    }

    @Test
    public void callWithPermissionDialsAndSpeakerGoesOnOncePerVoiceCall() {
        tapMicrophone();
        say("John");
        say("call");
        // With CALL_PHONE not denied, the call starts at once with a tel: URI of the bare digits.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8015550147", call.getDataString());

        // The dialer goes off hook: PhoneReceiver switches the speaker on for this call only.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TestHost.idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The speaker is checked only after the shadow reports the call off hook.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isSpeakerphoneOn());
        // The speaker is turned off and the call ends; an off hook with no new voice call must
        // leave the speaker off.
        audio.setSpeakerphoneOn(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // No broadcast is sent this time; a new voice call alone is enough for the next off hook
        // to turn the speaker on.
        tapMicrophone();
        say("John");
        say("call");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void callWithoutPermissionAsksForItThenDials() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tapMicrophone();
        say("John");
        say("call");
        // With the permission denied, the app asks for it instead of dialing.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Granting through onRequestPermissionsResult resumes the call to the same number.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:8015550147", call.getDataString());
    }

    @Test
    public void recognizerErrorsAndUnhandledAnswersAskAgain() {
        tapMicrophone();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(null);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        TestHost.idle();
        // With ask-to-try-again off, a no-match error only changes the hint text.
        assertEquals("Sorry, I didn't understand. Please try again.", ((TextView) main.findViewById(R.id.hintText)).getText().toString());

        AppPrefs.setAskToTryAgain(app, true);
        Intent listening = recognizer.getLastRecognizerIntent();
        recognizer.triggerOnReadyForSpeech(null);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        TestHost.idle();
        assertEquals("Sorry, please say that again.", lastSpoken());
        // A new recognizer intent object shows that listening restarted after the spoken apology.
        assertNotSame(listening, recognizer.getLastRecognizerIntent());

        say("John");
        listening = recognizer.getLastRecognizerIntent();
        // An answer the call-or-text step cannot use is handled like an error: an apology, fresh
        // listening, and the step's hint stays.
        say("banana");
        assertEquals("Sorry, please say that again.", lastSpoken());
        assertNotSame(listening, recognizer.getLastRecognizerIntent());
        assertEquals("call or text", ((TextView) main.findViewById(R.id.hintText)).getText().toString());
    }

    @Test
    public void emptyResultsShowTheStepsPromptAndAskAgainOnce() {
        tapMicrophone();
        TestHost.hear();
        // Empty results leave the current step's prompt as the hint.
        assertEquals("Say a contact name or a phone number.", ((TextView) main.findViewById(R.id.hintText)).getText().toString());
        TestHost.idle();

        AppPrefs.setAskToTryAgain(app, true);
        int count = spoken().size();
        say();
        // Exactly one more utterance: the apology is said once, not repeated.
        assertEquals(count + 1, spoken().size());
        assertEquals("Sorry, please say that again.", lastSpoken());
    }

    @Test
    public void goingToTheBackgroundClearsTheQueue() {
        dictateToJohn("see you at noon");
        // Closing sends the app to the background, which empties the pending conversation.
        TestHost.close();

        main = TestHost.startMain(new Intent());
        // A plain restart speaks nothing, and send has no draft left to send.
        assertTrue(spoken().isEmpty());
        say("send");
        assertNull(sentSms());
    }
}
