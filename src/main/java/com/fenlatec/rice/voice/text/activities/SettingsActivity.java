/*
 * Shows and edits the app's user settings. On creation it binds the views and copies each stored
 * value from AppPrefs into checkboxes, text fields, the speech-rate bar, time buttons, colour
 * toggles and the timeout spinner, and only then attaches listeners. After that, each user change
 * writes straight back to AppPrefs. Some changes are also pushed to the FlowManager singleton, to
 * the control notification, or to home-screen widgets by broadcast. On newer platform levels a
 * TextToSpeech engine is created only to list its languages for a locale spinner; it is stopped in
 * onStop and shut down in onDestroy. The dictionary list comes from DictionaryRepository and is
 * redrawn when the dictionary screen returns RESULT_OK.
 */
package com.fenlatec.rice.voice.text.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlatec.rice.voice.text.adapters.LocaleAdapter;
import com.fenlatec.rice.voice.text.animation.TextChangeListener;
import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.flow.ConstantValues;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.flow.Preferences;
import com.fenlatec.rice.voice.text.models.DictionaryItem;
import com.fenlatec.rice.voice.text.notifications.ControlNotification;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tuogol.textbyvoice.R;

/**
 * The activity is its own listener for checkbox, click, long-click and seek-bar events, and each
 * handler switches on the view id. A new control wired to this must also get a case in the
 * matching handler, or its events do nothing.
 */
public class SettingsActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * All views below are injected by ButterKnife.bind in onCreate, so they are null until that
     * call and must not be touched earlier.
     */
    @BindView(R.id.cb_active) CheckBox cb_active;
    @BindView(R.id.cb_auto_play) CheckBox cb_auto_play;
    @BindView(R.id.cb_auto_play_driving) CheckBox cb_auto_play_driving;
    @BindView(R.id.cb_normal) CheckBox cb_normal;
    @BindView(R.id.cb_vibrate) CheckBox cb_vibrate;
    @BindView(R.id.cb_silent) CheckBox cb_silent;
    @BindView(R.id.cb_time) CheckBox cb_time;
    @BindView(R.id.cb_short_notation) CheckBox cb_short_notation;
    @BindView(R.id.cb_increase_delay) CheckBox cb_increase_delay;
    @BindView(R.id.cb_ask_to_try_again) CheckBox cb_ask_to_try_again;
    @BindView(R.id.cb_speakerphone) CheckBox cb_speakerphone;
    @BindView(R.id.cb_auto_start) CheckBox cb_auto_start;
    @BindView(R.id.cb_control_notification) CheckBox cb_control_notification;
    @BindView(R.id.cb_message_queue) CheckBox cb_message_queue;
    @BindView(R.id.cb_call_phone) CheckBox cb_call_phone;
    @BindView(R.id.etxt_action_text) EditText etxt_action_text;
    @BindView(R.id.etxt_action_call) EditText etxt_action_call;
    @BindView(R.id.etxt_action_reply) EditText etxt_action_reply;
    @BindView(R.id.etxt_action_discard) EditText etxt_action_discard;
    @BindView(R.id.etxt_action_dismiss) EditText etxt_action_dismiss;
    @BindView(R.id.etxt_action_repeat) EditText etxt_action_repeat;
    @BindView(R.id.etxt_action_ignore) EditText etxt_action_ignore;
    @BindView(R.id.etxt_action_revise) EditText etxt_action_revise;
    @BindView(R.id.etxt_action_read) EditText etxt_action_read;
    @BindView(R.id.etxt_action_send) EditText etxt_action_send;
    @BindView(R.id.etxt_action_edit) EditText etxt_action_edit;
    @BindView(R.id.etxt_action_yes) EditText etxt_action_yes;
    @BindView(R.id.etxt_action_no) EditText etxt_action_no;
    @BindView(R.id.etxt_action_exit) EditText etxt_action_exit;
    @BindView(R.id.etxt_signature) EditText etxt_signature;
    @BindView(R.id.sb_speach_rate) SeekBar sb_speach_rate;
    @BindView(R.id.tv_rate) TextView tv_speach_rate;
    @BindView(R.id.language) Spinner mLanguageSpinner;
    @BindView(R.id.languageWrapper) View mLanguageWrapper;
    @BindView(R.id.btn_startTime) Button btn_startTime;
    @BindView(R.id.btn_endTime) Button btn_endTime;
    @BindView(R.id.btn_background_color) ImageView btn_background_color;
    @BindView(R.id.btn_widget_background_color) ImageView btn_widget_background_color;
    @BindView(R.id.backgroundColorContainer) LinearLayout backgroundColorContainer;
    @BindView(R.id.backgroundWidgetColorContainer) LinearLayout backgroundWidgetColorContainer;
    @BindView(R.id.iv_voice_search) ImageView iv_voice_search;
    @BindView(R.id.iv_add_to_dictionary) ImageView iv_dictionary;
    @BindView(R.id.dictionaryContainer) LinearLayout dictionaryContainer;
    /**
     * Its selected position is stored as the timeout preference and later restored as a position,
     * so the order of its entries decides what each stored number means.
     */
    @BindView(R.id.timeout) Spinner mTimeout;

    /**
     * Stays null when initTextToSpeech returns before creating it, which happens on older platform
     * levels and on the excluded devices. releaseTextToSpeech sets it back to null, and the init
     * callback checks for that before using it.
     */
    private TextToSpeech textToSpeech;
    /**
     * Assigned only inside the engine's init callback, so it stays null when no languages are
     * reported.
     */
    private LocaleAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        // Must run after setContentView, because binding looks up the ids in the inflated layout.
        ButterKnife.bind(this);
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds many
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.menu_settings);
        // The up arrow shown here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initListeners loads the saved values before it attaches any listener; the order matters
        // there.
        initListeners();
        // Draws the stored dictionary entries once; onActivityResult clears and redraws this same
        // container after the dictionary screen returns.
        populateDictionary(DictionaryRepository.getItems(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the up arrow through onBackPressed, so the caller gets the same RESULT_OK
                // as with the back key. The super call below still runs afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the activity finishes. It is RESULT_OK whether or not any
        // setting changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Only halts any speech in progress. The engine itself is kept until onDestroy releases
        // it.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseTextToSpeech();
        super.onDestroy();
    }

    /**
     * Stops, shuts down and clears the engine. Setting the field to null lets a late onInit
     * callback see that the engine is gone and return early. A second call does nothing because of
     * the null check.
     */
    private void releaseTextToSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    private void initListeners() {
        // loadSettings must come first. setChecked and setText fire change listeners, so attaching
        // them earlier would run each handler for the values being loaded. For example, the
        // activation warning would appear whenever the app is stored as active, and every action
        // text would be written back and pushed into FlowManager.
        loadSettings();
        etxt_action_call.addTextChangedListener(callActionWatcher);
        etxt_action_text.addTextChangedListener(textActionWatcher);
        etxt_action_reply.addTextChangedListener(replyActionWatcher);
        etxt_action_discard.addTextChangedListener(discardActionWatcher);
        etxt_action_dismiss.addTextChangedListener(dismissActionWatcher);
        etxt_action_repeat.addTextChangedListener(repeatActionWatcher);
        etxt_action_ignore.addTextChangedListener(ignoreActionWatcher);
        etxt_action_revise.addTextChangedListener(reviseActionWatcher);
        etxt_action_read.addTextChangedListener(readActionWatcher);
        etxt_action_send.addTextChangedListener(sendActionWatcher);
        etxt_action_edit.addTextChangedListener(editActionWatcher);
        etxt_action_yes.addTextChangedListener(yesActionWatcher);
        etxt_action_no.addTextChangedListener(noActionWatcher);
        etxt_action_exit.addTextChangedListener(exitActionWatcher);
        etxt_signature.addTextChangedListener(signatureWatcher);

        // Every checkbox shares onCheckedChanged, which dispatches on the view id.
        cb_active.setOnCheckedChangeListener(this);
        cb_normal.setOnCheckedChangeListener(this);
        cb_silent.setOnCheckedChangeListener(this);
        cb_vibrate.setOnCheckedChangeListener(this);
        cb_time.setOnCheckedChangeListener(this);
        cb_auto_play.setOnCheckedChangeListener(this);
        cb_auto_play_driving.setOnCheckedChangeListener(this);
        cb_short_notation.setOnCheckedChangeListener(this);
        cb_increase_delay.setOnCheckedChangeListener(this);
        cb_ask_to_try_again.setOnCheckedChangeListener(this);
        cb_speakerphone.setOnCheckedChangeListener(this);
        cb_auto_start.setOnCheckedChangeListener(this);
        cb_control_notification.setOnCheckedChangeListener(this);
        cb_message_queue.setOnCheckedChangeListener(this);
        cb_call_phone.setOnCheckedChangeListener(this);
        sb_speach_rate.setOnSeekBarChangeListener(this);
        btn_startTime.setOnClickListener(this);
        btn_endTime.setOnClickListener(this);
        // A long press on a time button clears that bound; see onLongClick.
        btn_startTime.setOnLongClickListener(this);
        btn_endTime.setOnLongClickListener(this);
        btn_background_color.setOnClickListener(this);
        btn_widget_background_color.setOnClickListener(this);
        backgroundColorContainer.setOnClickListener(this);
        backgroundWidgetColorContainer.setOnClickListener(this);
        iv_voice_search.setOnClickListener(this);
        iv_dictionary.setOnClickListener(this);
        // This spinner gets its own listener object, because the activity does not implement the
        // spinner selection callback.
        mTimeout.setOnItemSelectedListener(timeoutSelectedListener);

        // Called last. The language spinner is filled only when the engine reports it is ready,
        // which can happen after this method has returned.
        initTextToSpeech();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initTextToSpeech() {
        // The language row stays hidden unless the init callback finds at least one language, so
        // every early return and caught exception below leaves it hidden.
        mLanguageWrapper.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Manufacturer and device names are upper-cased before the substring tests, so the
                // matches ignore letter case.
                if(Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("ZTE") && Build.DEVICE.toUpperCase(Locale.getDefault()).contains("Z813")) {
                    // Does not support getVoices()
                    return;
                }
                if(Build.MANUFACTURER.toUpperCase(Locale.getDefault()).contains("SAMSUNG")) {
                    // Language selection is not offered on Samsung devices
                    return;
                }
                // The listener runs once the engine has bound, possibly after releaseTextToSpeech
                // has already run; that is why it checks the field for null first.
                textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (textToSpeech == null) {
                            // textToSpeech was already released
                            return;
                        }
                        // getAvailableLanguages needs API 21, which the version check above
                        // guarantees. It may return null or an empty set, and either one leaves
                        // the language row hidden.
                        Set<Locale> availableLanguages = textToSpeech.getAvailableLanguages();
                        if (availableLanguages != null && !availableLanguages.isEmpty()) {
                            ArrayList<Locale> locales = new ArrayList<>(availableLanguages);
                            if (locales.isEmpty()) {
                                return;
                            }
                            // The adapter gets a list copy of the set, so the spinner rows follow
                            // the set's iteration order.
                            languageAdapter = new LocaleAdapter(SettingsActivity.this, locales);
                            mLanguageSpinner.setAdapter(languageAdapter);
                            Locale currentLocale = AppPrefs.getLocale();
                            // getLocalePosition maps the saved locale to its row in this adapter.
                            // The selection is applied without animation, before the listener is
                            // attached.
                            int index = languageAdapter.getLocalePosition(currentLocale);
                            mLanguageSpinner.setSelection(index, false);
                            mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The cast relies on the adapter holding the Locale objects it
                                    // was built from. The chosen locale is saved at once; nothing
                                    // here tells the engine to switch.
                                    Locale selectedLocale = (Locale) parent.getItemAtPosition(position);
                                    AppPrefs.setLocale(selectedLocale);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                            // The row is shown only after the adapter, the selection and the
                            // listener are all in place.
                            mLanguageWrapper.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (IllegalArgumentException illegal) {
                // An IllegalArgumentException is logged. Any other exception ends the setup
                // without logging. In both cases the language row stays hidden and the rest of the
                // screen keeps working.
                AppUtils.logError("Does not support language/getVoices(). " + illegal);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies each stored preference into its control. It is public, but it relies on the views
     * being bound. Because it calls setChecked and setText, calling it after initListeners would
     * run the change handlers again.
     */
    public void loadSettings() {

        cb_active.setChecked(AppPrefs.isActive());
        cb_auto_play.setChecked(AppPrefs.isAutoPlay());
        cb_normal.setChecked(AppPrefs.isNormal());
        cb_vibrate.setChecked(AppPrefs.isVibrate());
        cb_silent.setChecked(AppPrefs.isInSilent());
        cb_time.setChecked(AppPrefs.isUseTimeBlock());
        cb_auto_play_driving.setChecked(AppPrefs.isActiveWhenDriving());
        cb_short_notation.setChecked(AppPrefs.isUseShortNotation());
        cb_increase_delay.setChecked(AppPrefs.isIncreaseDelay());
        cb_ask_to_try_again.setChecked(AppPrefs.isAskToTryAgain());
        cb_speakerphone.setChecked(AppPrefs.isSpeakerphoneOnAutomatically());
        cb_auto_start.setChecked(AppPrefs.isAutoStartNewMessage());
        cb_control_notification.setChecked(AppPrefs.isControlNotificationKey());
        cb_message_queue.setChecked(AppPrefs.isMessagingQueueVisible());
        cb_call_phone.setChecked(AppPrefs.isAskPhoneCall());

        float value = AppPrefs.getVoiceSpeed();
        tv_speach_rate.setText(String.format(getString(R.string.settings_speech_rate_formatted), value));
        // The bar works in tenths: a stored speed of 1.5 becomes progress 15, and
        // onStopTrackingTouch divides by 10.0 to get 1.5 back. The cast truncates, so a stored
        // 1.25 lands on progress 12.
        sb_speach_rate.setProgress((int) (value * 10));

        etxt_action_call.setText(AppPrefs.getSavedCall());
        etxt_action_text.setText(AppPrefs.getSavedText());
        etxt_action_reply.setText(AppPrefs.getSavedReply());
        etxt_action_discard.setText(AppPrefs.getSavedDiscard());
        etxt_action_dismiss.setText(AppPrefs.getSavedDismiss());
        etxt_action_repeat.setText(AppPrefs.getSavedRepeat());
        etxt_action_ignore.setText(AppPrefs.getSavedIgnore());
        // The revise field is backed by the Redo preference; reviseActionWatcher uses the same
        // pairing.
        etxt_action_revise.setText(AppPrefs.getSavedRedo());
        etxt_action_read.setText(AppPrefs.getSavedRead());
        etxt_action_send.setText(AppPrefs.getSavedSend());
        etxt_action_edit.setText(AppPrefs.getSavedEdit());
        etxt_action_yes.setText(AppPrefs.getSavedYes());
        etxt_action_no.setText(AppPrefs.getSavedNo());
        etxt_action_exit.setText(AppPrefs.getSavedExit());
        etxt_signature.setText(AppPrefs.getSignature());

        // The stored timeout is a spinner position, not a duration.
        mTimeout.setSelection(AppPrefs.getScreenTimeout());

        // The time buttons are usable only while the time-block box is checked. onCheckedChanged
        // applies the same rule when the box is toggled.
        if (!cb_time.isChecked()) {
            btn_startTime.setEnabled(false);
            btn_endTime.setEnabled(false);
        } else {
            btn_startTime.setEnabled(true);
            btn_endTime.setEnabled(true);
        }

        int startHour = AppPrefs.getTimeStartHour();
        int startMinute = AppPrefs.getTimeStartMinute();

        int endHour = AppPrefs.getTimeEndHour();
        int endMinute = AppPrefs.getTimeEndMinute();

        // A -1 in either the hour or the minute means no bound is set, which is what onLongClick
        // stores. The button then shows its placeholder label. Example: a start of 22 and 30 is
        // formatted by AppUtils.formatTime, while -1 and -1 shows settings_start_time.
        if (startHour != -1 && startMinute != -1) {
            btn_startTime.setText(AppUtils.formatTime(startHour, startMinute, this));
        } else {
            btn_startTime.setText(getString(R.string.settings_start_time));
        }

        if (endHour != -1 && endMinute != -1) {
            btn_endTime.setText(AppUtils.formatTime(endHour, endMinute, this));
        } else {
            btn_endTime.setText(getString(R.string.settings_end_time));
        }

        // True selects the dark button image; onClick flips this same flag.
        boolean isDark = AppPrefs.isBackgroundColorRepeat();
        btn_background_color.setImageResource(isDark ? R.drawable.button_dark : R.drawable.button_light);

        boolean isWidgetDark = AppPrefs.isBackgroundWidgetColorIsDark();
        btn_widget_background_color.setImageResource(isWidgetDark ? R.drawable.button_dark : R.drawable.button_light);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.cb_active:
                // The warning dialog appears only when switching on. The preference is written in
                // both directions after it.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(R.string.app_warning_title);
                    builder.setMessage(String.format(
                            Locale.getDefault(),
                            getString(R.string.app_warning_message),
                            getString(R.string.app_name)));
                    // A null listener means the button only closes the dialog.
                    builder.setPositiveButton(R.string.common_close, null);
                    builder.create();
                    builder.show();
                }
                AppPrefs.setActive(getApplicationContext(), isChecked);
                break;

            case R.id.cb_normal:
                AppPrefs.setNormal(getApplicationContext(), isChecked);
                break;

            case R.id.cb_vibrate:
                AppPrefs.setVibrate(getApplicationContext(), isChecked);
                break;

            case R.id.cb_silent:
                AppPrefs.setInSilent(getApplicationContext(), isChecked);
                break;

            // This case reads cb_time again instead of using isChecked. Both agree, because the
            // event comes from that box.
            case R.id.cb_time:
                AppPrefs.setUseTimeBlock(getApplicationContext(), isChecked);
                if (!cb_time.isChecked()) {
                    btn_startTime.setEnabled(false);
                    btn_endTime.setEnabled(false);
                } else {
                    btn_startTime.setEnabled(true);
                    btn_endTime.setEnabled(true);
                }
                break;

            case R.id.cb_auto_play:
                AppPrefs.setAutoPlay(getApplicationContext(), isChecked);
                break;

            case R.id.cb_auto_play_driving:
                AppPrefs.setActiveWhenDriving(getApplicationContext(), isChecked);
                break;

            case R.id.cb_short_notation:
                AppPrefs.setUseShortNotation(getApplicationContext(), isChecked);
                // The preference is written first, and FlowManager is asked to refresh its
                // short-notation state afterwards.
                FlowManager.INSTANCE.refreshShortNotation();
                break;

            case R.id.cb_increase_delay:
                AppPrefs.setIncreaseDelay(getApplicationContext(), isChecked);
                // Same pattern as above: the delay preference is stored, then FlowManager
                // refreshes its dictation mode.
                FlowManager.INSTANCE.refreshDictationMode();
                break;

            case R.id.cb_ask_to_try_again:
                AppPrefs.setAskToTryAgain(getApplicationContext(), isChecked);
                break;

            case R.id.cb_speakerphone:
                AppPrefs.setSpeakerphoneOnAutomatically(getApplicationContext(), isChecked);
                break;

            case R.id.cb_auto_start:
                AppPrefs.setAutoStartNewMessage(getApplicationContext(), isChecked);
                break;

            case R.id.cb_control_notification:
                // Unlike most cases above, these setters take no Context. The notification is
                // shown or hidden at once to match the new value.
                AppPrefs.setControlNotificationKey(isChecked);
                if (isChecked) {
                    ControlNotification.INSTANCE.show(getApplicationContext());
                } else {
                    ControlNotification.INSTANCE.hide(getApplicationContext());
                }
                break;
            case R.id.cb_message_queue:
                AppPrefs.setMessagingQueueVisible(isChecked);
                break;
            case R.id.cb_call_phone:
                AppPrefs.setAskPhoneCall(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Each colour container shares a case with its
        // button, so a tap on either toggles the same flag.
        switch (v.getId()) {

            case R.id.btn_startTime:
                showStartTimePicker();
                break;

            case R.id.btn_endTime:
                showEndTimePicker();
                break;

            case R.id.backgroundColorContainer:
            case R.id.btn_background_color:

                // The new state is decided from the stored flag, not from the image, and then the
                // image and the flag are set together. Example: a stored true (dark) switches to
                // the light image and stores false, and the analytics value sent below is 1, which
                // records the state before the tap.
                boolean isActiveDark = AppPrefs.isBackgroundColorRepeat();
                if (isActiveDark) {
                    btn_background_color.setImageResource(R.drawable.button_light);
                    AppPrefs.setBackgroundColorRepeat(false);
                } else {
                    btn_background_color.setImageResource(R.drawable.button_dark);
                    AppPrefs.setBackgroundColorRepeat(true);
                }
                // Runs after the flag is stored, so FlowManager refreshes with the new value in
                // place.
                FlowManager.INSTANCE.refreshReadAutomatically();

		/*Tracker Event*/
                AppUtils.getTracker(this).send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("SETTINGS_EVENT")
                        .setAction("PrefClick")
                        .setLabel("Background Color Changed")
                        .setValue(isActiveDark ? 1 : 0)
                        .build());

                break;

            case R.id.backgroundWidgetColorContainer:
            case R.id.btn_widget_background_color:
                // Same toggle as the screen colour, but for widgets. Here the flag is written
                // before the analytics event and the widget broadcasts.
                boolean isWidgetDark = AppPrefs.isBackgroundWidgetColorIsDark();
                if (isWidgetDark) {
                    btn_widget_background_color.setImageResource(R.drawable.button_light);
                    AppPrefs.setBackgroundWidgetColorIsDark(false);
                } else {
                    btn_widget_background_color.setImageResource(R.drawable.button_dark);
                    AppPrefs.setBackgroundWidgetColorIsDark(true);
                }

		/*Tracker Event*/
                AppUtils.getTracker(this).send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("SETTINGS_EVENT")
                        .setAction("PrefClick")
                        .setLabel("Widget Background Color Changed")
                        .setValue(isWidgetDark ? 1 : 0)
                        .build());

                // Refresh widgets
                sendBroadcast(new Intent("com.fenlatec.rice.voice.text.WIDGET_ONOFF_REFRESH"));
                // Together with the broadcast just above, one implicit intent is sent per widget
                // refresh action. Each goes out by action string only, after the widget colour
                // flag has been stored.
                sendBroadcast(new Intent("com.fenlatec.rice.voice.text.WIDGET_DRIVING_ONOFF_REFRESH"));
                sendBroadcast(new Intent("com.fenlatec.rice.voice.text.WIDGET_AUTO_PLAY_ONOFF_REFRESH"));
                sendBroadcast(new Intent("com.fenlatec.rice.voice.text.WIDGET_AUTO_START_ONOFF_REFRESH"));
                sendBroadcast(new Intent("com.fenlatec.rice.voice.text.WIDGET_FOUR_BY_ONE_REFRESH"));
                break;

            case R.id.iv_voice_search:
                // Only shows instructions from a layout. The OK button has no listener and just
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(R.string.voice_search_title);
                builder.setView(R.layout.voice_search_instructions);
                builder.setPositiveButton(R.string.common_ok, null);
                builder.show();
                break;

            case R.id.iv_add_to_dictionary:
                // 1990 is the request code that onActivityResult matches; changing one requires
                // changing the other.
                startActivityForResult(new Intent(this, DictionaryActivity.class), 1990);
                break;
        }
    }

    private void showStartTimePicker() {

        Calendar mCalendar = Calendar.getInstance();

        // Reads the stored start time straight from Preferences under these keys. When a key is
        // absent it defaults to the current time, and a stored -1 is replaced by the current time
        // too. Example: at 14:05 with -1 stored, the picker opens at 14:05.
        int hour = Preferences.getInstance(getApplicationContext()).getInt("timeStartHour2", mCalendar.get(Calendar.HOUR_OF_DAY));
        int minute = Preferences.getInstance(getApplicationContext()).getInt("timeStartMinute2", mCalendar.get(Calendar.MINUTE));

        // The picker follows the device's 12- or 24-hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(this);

        int currentHour = hour == -1 ? mCalendar.get(Calendar.HOUR_OF_DAY) : hour;
        int currentMinute = minute == -1 ? mCalendar.get(Calendar.MINUTE) : minute;

        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.initialize(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                // The picked time is stored and shown on the button at once, formatted the same
                // way loadSettings formats it.
                AppPrefs.setTimeStartHour(hourOfDay);
                AppPrefs.setTimeStartMinute(minute);
                btn_startTime.setText(AppUtils.formatTime(hourOfDay, minute, getApplicationContext()));
            }
        }, currentHour, currentMinute, is24HourFormat, false);
        // The tag names this dialog fragment in the support fragment manager.
        timePickerDialog.show(getSupportFragmentManager(), "START_TIME_PICKER");
    }

    /**
     * Mirror of showStartTimePicker for the end bound, using the end keys, setters, button and
     * END_TIME_PICKER tag.
     */
    private void showEndTimePicker() {

        Calendar mCalendar = Calendar.getInstance();

        int hour = Preferences.getInstance(getApplicationContext()).getInt("timeEndHour2", mCalendar.get(Calendar.HOUR_OF_DAY));
        int minute = Preferences.getInstance(getApplicationContext()).getInt("timeEndMinute2", mCalendar.get(Calendar.MINUTE));

        boolean is24HourFormat = DateFormat.is24HourFormat(this);

        int currentHour = hour == -1 ? mCalendar.get(Calendar.HOUR_OF_DAY) : hour;
        int currentMinute = minute == -1 ? mCalendar.get(Calendar.MINUTE) : minute;

        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.initialize(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                AppPrefs.setTimeEndHour(hourOfDay);
                AppPrefs.setTimeEndMinute(minute);
                btn_endTime.setText(AppUtils.formatTime(hourOfDay, minute, getApplicationContext()));
            }
        }, currentHour, currentMinute, is24HourFormat, false);
        timePickerDialog.show(getSupportFragmentManager(), "END_TIME_PICKER");
    }

    @Override
    public boolean onLongClick(View v) {

        // Clears a bound by storing -1 for both hour and minute, the value loadSettings treats as
        // unset, and restores the placeholder label. Every path returns true, which consumes the
        // long press so no click (and no picker) follows it.
        if (v.getId() == R.id.btn_startTime) {
            AppPrefs.setTimeStartHour(-1);
            AppPrefs.setTimeStartMinute(-1);
            btn_startTime.setText(getString(R.string.settings_start_time));
            return true;

        } else if (v.getId() == R.id.btn_endTime) {
            AppPrefs.setTimeEndHour(-1);
            AppPrefs.setTimeEndMinute(-1);
            btn_endTime.setText(getString(R.string.settings_end_time));
            return true;
        }
        return true;
    }

    /**
     * Progress is not saved while dragging; the value is taken once, when the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts tenths back to a speed: progress 7 gives 0.7, progress 20 gives 2.0. The label,
        // the stored speed and FlowManager are then updated in that order.
        float value = seekBar.getProgress() / 10.0f;
        tv_speach_rate.setText(String.format(getString(R.string.settings_speech_rate_formatted), value));
        AppPrefs.setVoiceSpeed(value);
        FlowManager.INSTANCE.refreshSpeechRate();
    }

    // Listeners for Action Text
    public TextChangeListener textActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            // The raw text is stored even when blank. saveActionText then decides what FlowManager
            // receives. Every action watcher below follows these same two steps.
            AppPrefs.setSavedText(text);
            saveActionText(ConstantValues.actionText, "savedText", s, R.string.action_text);
        }
    };
    public TextChangeListener callActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedCall(text);
            // Each call passes the FlowManager slot, the preference key name and the default
            // string resource for one action. The three must stay consistent with the setter
            // called just above.
            saveActionText(ConstantValues.actionCall, "savedCall", s, R.string.action_call);
        }
    };
    public TextChangeListener replyActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedReply(text);
            saveActionText(ConstantValues.actionReply, "savedReply", s, R.string.action_reply);
        }
    };
    public TextChangeListener discardActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedDiscard(text);
            saveActionText(ConstantValues.actionDiscard, "savedDiscard", s, R.string.action_discard);
        }
    };
    public TextChangeListener dismissActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedDismiss(text);
            saveActionText(ConstantValues.actionDismiss, "savedDismiss", s, R.string.action_dismiss);
        }
    };
    public TextChangeListener ignoreActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedIgnore(text);
            saveActionText(ConstantValues.actionIgnore, "savedIgnore", s, R.string.action_ignore);
        }
    };
    public TextChangeListener readActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedRead(text);
            saveActionText(ConstantValues.actionRead, "savedRead", s, R.string.action_read);
        }
    };
    public TextChangeListener sendActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedSend(text);
            saveActionText(ConstantValues.actionSend, "savedSend", s, R.string.action_send);
        }
    };
    public TextChangeListener editActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedEdit(text);
            saveActionText(ConstantValues.actionEdit, "savedEdit", s, R.string.action_edit);
        }
    };
    public TextChangeListener yesActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedYes(text);
            saveActionText(ConstantValues.actionYes, "savedYes", s, R.string.action_yes);
        }
    };
    public TextChangeListener noActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedNo(text);
            saveActionText(ConstantValues.actionNo, "savedNo", s, R.string.action_no);
        }
    };
    public TextChangeListener exitActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedExit(text);
            // Same two steps for the exit action, under the savedExit key and the action_exit
            // default string.
            saveActionText(ConstantValues.actionExit, "savedExit", s, R.string.action_exit);
        }
    };
    public TextChangeListener repeatActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            AppPrefs.setSavedRepeat(text);
            saveActionText(ConstantValues.actionRepeat, "savedRepeat", s, R.string.action_repeat);
        }
    };
    public TextChangeListener reviseActionWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            // The revise action uses the savedRedo key and setSavedRedo, matching getSavedRedo in
            // loadSettings.
            AppPrefs.setSavedRedo(text);
            saveActionText(ConstantValues.actionRevise, "savedRedo", s, R.string.action_revise);
        }
    };
    public TextChangeListener signatureWatcher = new TextChangeListener() {
        @Override
        public void onTextUpdated(Editable s) {
            String text = s.toString();
            // The signature is only stored. Unlike the action words, it is not passed to
            // FlowManager and has no blank fallback.
            AppPrefs.setSignature(text);
        }
    };

    /**
     * key picks the FlowManager slot. savedKey and prefResid name the stored value and the default
     * string resource that getTextOrDefault falls back on. A value of only spaces counts as blank:
     * "  " trims to empty and takes the fallback, while " yes " is passed on untrimmed.
     */
    private void saveActionText(int key, String savedKey, Editable value, int prefResid) {
        if (TextUtils.isEmpty(value.toString().trim())) {
	        /*use the default value if the user clears the field*/
            FlowManager.INSTANCE.setSavedText(key,
                    FlowManager.INSTANCE.getTextOrDefault(savedKey, prefResid));
        } else {
            FlowManager.INSTANCE.setSavedText(key, value.toString());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the dictionary request returning RESULT_OK triggers a reload; a cancelled return
        // leaves the list as drawn.
        if(requestCode == 1990 && resultCode == RESULT_OK) {
            // populateDictionary only appends rows, so the old ones are removed first; otherwise
            // each return would duplicate the list.
            dictionaryContainer.removeAllViews();
            List<DictionaryItem> items = DictionaryRepository.getItems(this);
            populateDictionary(items);
            // The freshly read list is also handed to FlowManager, so it holds the edited entries.
            FlowManager.INSTANCE.setDictionaryItems(items);
        }
    }

    /**
     * Expects a non-null list. Each item becomes one appended row showing its match and replace
     * text. An empty list hides the container and its divider instead.
     */
    private void populateDictionary(List<DictionaryItem> items) {
        if(!items.isEmpty()) {
            dictionaryContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.dictionaryDivider).setVisibility(View.VISIBLE);
            for (DictionaryItem item : items) {
                // With a null parent, the root layout parameters in the row's XML are not applied;
                // addView then gives the row the container's default parameters.
                View dictionaryItem = getLayoutInflater().inflate(R.layout.dictionary_item, null);
                ((TextView) dictionaryItem.findViewById(R.id.match)).setText(item.match);
                ((TextView) dictionaryItem.findViewById(R.id.replace)).setText(item.replace);
                dictionaryContainer.addView(dictionaryItem);
            }
        } else {
            dictionaryContainer.setVisibility(View.GONE);
            findViewById(R.id.dictionaryDivider).setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemSelectedListener timeoutSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Saves the raw position, which loadSettings passes straight back to setSelection.
            AppPrefs.setScreenTimeout(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

}
