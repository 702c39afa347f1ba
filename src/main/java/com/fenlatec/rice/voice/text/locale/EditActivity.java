/*
 * Lets the user build a Locale plug-in setting from three check boxes: active, auto play and auto
 * start. onCreate checks the launching intent and its Locale bundle, then, on first creation only,
 * fills the boxes from a valid saved bundle and toasts its message. All saving happens in
 * finish(): unless the menu set dontSave, it packs the three values and a readable description
 * into a LocaleBundle and a truncated blurb and returns them with RESULT_OK. The menu offers help,
 * save and don't save, and the home button goes back to the calling app.
 */
package com.fenlatec.rice.voice.text.locale;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import com.fenlatec.rice.voice.text.flow.AppLinks;

import tuogol.textbyvoice.R;

/**
 * This is the "edit" activity, for creating and editing the various settings.
 */
public class EditActivity extends AppCompatActivity {


    /**
     * Set only by the "don't save" menu item, just before it calls finish(), so that finish()
     * returns no new setting.
     */
    private boolean dontSave = false;

    private CheckBox cbActive;
    private CheckBox cbAutoPlay;
    private CheckBox cbAutoStart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any view is built, so a bad intent is caught first.
        LocaleIntentHelper.checkIntent(getIntent());


        final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        LocaleIntentHelper.checkBundle(localeBundle);

        setContentView(R.layout.locale_main);

        cbActive = findViewById(R.id.cb_active);
        cbAutoPlay = findViewById(R.id.cb_auto_play);
        cbAutoStart = findViewById(R.id.cb_auto_start);

        /*
         * Only on first creation: if the Bundle is valid, restore the CheckBoxes from it.
         */
        if ((null == savedInstanceState) && LocaleBundle.isValid(localeBundle)) {

            // The stored description, shown as a toast once the boxes are restored.
            String message = localeBundle.getString(LocaleBundle.EXTRA_STRING_MESSAGE);

            cbActive.setChecked(localeBundle.getBoolean(LocaleBundle.BOOLEAN_CB_ACTIVE));
            cbAutoPlay.setChecked(localeBundle.getBoolean(LocaleBundle.BOOLEAN_CB_AUTO_PLAY));
            cbAutoStart.setChecked(localeBundle.getBoolean(LocaleBundle.BOOLEAN_CB_AUTO_START));

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        /*
         * Heavy lifting is performed in the finish() method.
         */

        if (false == dontSave) {

            // Read from the boxes at finish time, so the saved setting is whatever the user left
            // checked.
            boolean chActive = cbActive.isChecked();
            boolean autoPlay = cbAutoPlay.isChecked();
            boolean autoStart = cbAutoStart.isChecked();

            // Joins each localized label with its value, for example "<active label> true - <auto
            // play label> false <auto start label> true"; this text becomes both the bundle
            // message and the blurb.
            String text = getString(R.string.locale_active) + " " + chActive + " - " + getString(R.string.locale_auto_play) + " " + autoPlay + " " + getString(R.string.locale_auto_start) + " " + autoStart;

            /*
             * The result is only set when there is a description for the setting.
             */
            if (text.length() > 0) {
                final Intent resultIntent = new Intent();

                // The bundle has the message key plus three boolean keys, the exact four keys that
                // LocaleBundle.isValid accepts later.
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", LocaleBundle.createBundle(text, chActive, autoPlay, autoStart));
                // The blurb is cut to the length limit set in resources; the bundle keeps the full
                // text.
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", truncateBlurb(getApplicationContext(), text));
                // Must come before super.finish() below, because a result set after finishing is
                // never delivered to the caller.
                setResult(RESULT_OK, resultIntent);
            }
        }

        super.finish();
    }

    /**
     * @param context application context.
     * @param input   the blurb to potentially truncate.
     * @return the blurb, cut to at most the maximum blurb length in characters.
     */
     static String truncateBlurb(final Context context, final String input) {
        // The limit comes from an integer resource, so it can change without touching this code.
        final int maxLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);
        // With a limit of 60, a 75-character input returns its first 60 characters; input of 60
        // characters or fewer comes back unchanged.
        if (input.length() > maxLength) {
            return input.substring(0, maxLength);
        }
        return input;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflates the help, save and don't-save items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        /*
         * The home button returns to the app that started this activity.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                // Reads android.R.id.home by reflection at run time; a missing or inaccessible
                // field is rethrown as an unchecked exception and crashes the activity.
                final int androidHomeId = android.R.id.class.getField("home").getInt(null);

                if (item.getItemId() == androidHomeId)
                {
                    // Builds a copy of the calling package's launch intent to return the user to
                    // that app.
                    final Intent lPackageManagerIntent = new Intent(getPackageManager().getLaunchIntentForPackage(getCallingPackage()));

                    // Clears the activities above the caller's launch activity, so the user lands
                    // on it rather than a new copy.
                    lPackageManagerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(lPackageManagerIntent);
                    // dontSave is still false here, so going home also saves the current setting.
                    finish();

                    return true;
                }
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }


        switch (item.getItemId())
        {
            case R.id.twofortyfouram_locale_menu_help:
            {
                try {
                    AppLinks.openHelp(EditActivity.this);
                } catch (Exception ignored) {
                    // Any failure while opening help is shown to the user as a toast and not
                    // thrown.
                    Toast.makeText(getApplicationContext(), "Application not available", Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.twofortyfouram_locale_menu_dontsave:
            {
                // Set before finish() so finish() skips setResult and the activity closes with
                // Android's default RESULT_CANCELED.
                dontSave = true;
                finish();
                return true;
            }
            case R.id.twofortyfouram_locale_menu_save:
            {
                // Saving is just finishing: finish() builds and returns the result.
                finish();
                return true;
            }
            default:
                // Passes any other item, including home on older platforms, to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
