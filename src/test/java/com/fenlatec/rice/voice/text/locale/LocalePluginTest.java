/*
 * Covers the plugin pair built on the EDIT and FIRE intent actions. EditActivity loads a
 * LocaleBundle into three checkboxes and, on save, returns a new bundle plus a blurb. The fire
 * broadcast applies a bundle to AppPrefs only if LocaleBundle.isValid accepts it. createBundle
 * takes the message, then active, auto play and auto start, as the checkbox states and fired
 * values show.
 */
package com.fenlatec.rice.voice.text.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.fenlatec.rice.voice.text.TestHost;
import com.fenlatec.rice.voice.text.flow.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tuogol.textbyvoice.R;

@RunWith(RobolectricTestRunner.class)
public class LocalePluginTest {
    /**
     * Action and extra strings a host app uses to reach the plugin; the tests build intents from
     * them as a host would.
     */
    private static final String EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

    @After
    public void tearDown() {
        TestHost.close();
    }

    @Test
    public void editorRestoresTheSavedBundleAndSavesANewOneWithItsBlurb() {
        EditActivity editor = TestHost.open(EditActivity.class,
                new Intent(EDIT).putExtra(BUNDLE, LocaleBundle.createBundle("saved", true, false, true)));
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_active)).isChecked());
        assertFalse(((CheckBox) editor.findViewById(R.id.cb_auto_play)).isChecked());
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_auto_start)).isChecked());
        // The saved message is shown as a toast when the editor opens.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        ((CheckBox) editor.findViewById(R.id.cb_auto_play)).setChecked(true);
        // Saving through the menu finishes with RESULT_OK and an intent carrying the blurb and the
        // bundle.
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The blurb is built from the three checkbox states, not from the restored message saved.
        String text = "Active true - Auto play true Auto start true";
        assertEquals(text, result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
        Bundle saved = result.getBundleExtra(BUNDLE);
        assertTrue(LocaleBundle.isValid(saved));
        // The same blurb becomes the bundle's message, so the saved bundle has a non-empty message
        // and passes isValid.
        assertEquals(text, saved.getString(LocaleBundle.EXTRA_STRING_MESSAGE));
        assertTrue(saved.getBoolean(LocaleBundle.BOOLEAN_CB_AUTO_PLAY));
    }

    @Test
    public void dontSaveLeavesNoResultAndHelpOpensOrWarns() {
        EditActivity editor = TestHost.open(EditActivity.class, new Intent(EDIT));
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_help);
        // Help starts a view intent while started activities are not checked against installed
        // ones.
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).getNextStartedActivity().getAction());

        // checkActivities(true) makes an intent with no handler fail, so help falls back to the
        // toast.
        shadowOf(TestHost.app()).checkActivities(true);
        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_help);
        assertEquals("Application not available", ShadowToast.getTextOfLatestToast());

        shadowOf(editor).clickMenuItem(R.id.twofortyfouram_locale_menu_dontsave);
        // Don't save finishes with RESULT_CANCELED and no result intent, so the host gets no new
        // setting.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void fireReceiverAppliesAValidBundleAndIgnoresAnInvalidOne() {
        Application app = TestHost.app();
        Bundle invalid = LocaleBundle.createBundle("m", false, true, true);
        // One extra key makes the bundle invalid, so the broadcast changes nothing and active
        // stays on and auto play off.
        invalid.putString("extra", "x");
        app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, invalid));
        TestHost.idle();
        assertTrue(AppPrefs.isActive());
        assertFalse(AppPrefs.isAutoPlay());

        // The same four keys without the extra are applied in full.
        app.sendBroadcast(new Intent(FIRE).putExtra(BUNDLE, LocaleBundle.createBundle("m", false, true, true)));
        TestHost.idle();
        assertFalse(AppPrefs.isActive());
        assertTrue(AppPrefs.isAutoPlay());
        assertTrue(AppPrefs.isAutoStartNewMessage());
    }

    @Test
    public void aBundleIsValidOnlyWithANonEmptyMessageAndExactlyTheFourKeys() {
        // isValid accepts null and returns false rather than throwing.
        assertFalse(LocaleBundle.isValid(null));
        Bundle noMessage = new Bundle();
        noMessage.putBoolean(LocaleBundle.BOOLEAN_CB_ACTIVE, true);
        assertFalse(LocaleBundle.isValid(noMessage));
        // An empty message fails even with all four keys present.
        assertFalse(LocaleBundle.isValid(LocaleBundle.createBundle("", true, true, true)));
        Bundle missingBox = LocaleBundle.createBundle("m", true, true, true);
        missingBox.remove(LocaleBundle.BOOLEAN_CB_AUTO_START);
        assertFalse(LocaleBundle.isValid(missingBox));
        // Removing one checkbox key fails, while all-false values still pass, so the keys must be
        // present but their values do not matter.
        assertTrue(LocaleBundle.isValid(LocaleBundle.createBundle("m", false, false, false)));
    }
}
