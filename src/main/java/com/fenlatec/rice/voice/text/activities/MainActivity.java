package com.fenlatec.rice.voice.text.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlatec.rice.voice.text.dialogs.EditMessageDialog;
import com.fenlatec.rice.voice.text.dialogs.PersonMatchDialog;
import com.fenlatec.rice.voice.text.events.SpeechEvent;
import com.fenlatec.rice.voice.text.events.UiEvent;
import com.fenlatec.rice.voice.text.flow.AppPrefs;
import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.flow.SpeechManager;
import com.fenlatec.rice.voice.text.models.Message;
import com.fenlatec.rice.voice.text.models.Person;
import com.fenlatec.rice.voice.text.views.CircleAnimator;
import com.google.android.gms.ads.AdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import me.everything.providers.android.telephony.Sms;
import me.everything.providers.android.telephony.TelephonyProvider;
import tuogol.textbyvoice.R;

/**
 * The main screen. It carries out the UiEvents and SpeechEvents that FlowManager, the recognizer
 * and the TTS engine post, and hands the launch intents and unread inbox messages to FlowManager.
 */
public final class MainActivity extends BaseAdActivity {
    /**
     * How long the screen stays on for each screen-timeout choice, by spinner position; 0 means
     * the device's own timeout and -1 means for as long as this screen is shown.
     */
    private static final long[] SCREEN_TIMEOUTS = {0, 30000, 60000, 120000, 300000, -1};
    private final Handler handler = new Handler();
    private final Runnable screenTimeout = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getCachedView(R.id.micButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowManager.INSTANCE.reset();
            }
        });
        getCachedView(R.id.messagesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readUnreadMessages();
            }
        });
        loadAds();
        SpeechManager.INSTANCE.warmUp(this);
        // A recreated screen has already handled its launch intent. The events it posts need a
        // ready engine and a subscribed screen, so it is handled once the engine is ready.
        if (savedInstanceState == null) {
            final Intent launch = getIntent();
            FlowManager.INSTANCE.setStartOnReady(new Runnable() {
                @Override
                public void run() {
                    handleIntent(launch);
                    if (FlowManager.INSTANCE.isReadAutomatically()) {
                        readUnreadMessages();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Registered while the screen is visible, so TTS and recognizer callbacks that arrive behind
     * a dialog or the permission prompt are still carried out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        getCachedView(R.id.messagesButton).setVisibility(
                AppPrefs.isMessagingQueueVisible() ? View.VISIBLE : View.GONE);
        keepScreenOn();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(screenTimeout);
        SpeechManager.INSTANCE.releaseAll();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("newSmsAction".equals(action)) {
            Message message = intent.getParcelableExtra("message");
            if (message != null) {
                message.setPerson(findPerson(intent.getStringExtra("phoneNumber")));
            }
            FlowManager.INSTANCE.addMessage(message);
        } else if ("beginNewText".equals(action) || AppPrefs.isAutoStartNewMessage()) {
            FlowManager.INSTANCE.reset();
        }
    }

    /**
     * The contact whose digits equal the number's, else a person with just the number.
     */
    private Person findPerson(String number) {
        String digits = AppUtils.keepDigits(number);
        for (Person person : FlowManager.INSTANCE.getPeople()) {
            if (digits.equals(person.getPhone())) {
                return person;
            }
        }
        Person person = new Person();
        person.setPhone(digits);
        person.setUnPhone(number);
        return person;
    }

    private void readUnreadMessages() {
        long since = AppPrefs.getMessagingQueueLastTime();
        List<Message> messages = new ArrayList<>();
        for (Sms sms : new TelephonyProvider(this).getSms(TelephonyProvider.Filter.INBOX)) {
            if (!sms.read && sms.receivedDate > since) {
                messages.add(new Message(sms, findPerson(sms.address)));
            }
        }
        if (messages.isEmpty()) {
            FlowManager.INSTANCE.announceNoMoreToRead();
        } else {
            FlowManager.INSTANCE.setUnreadMessages(messages);
            FlowManager.INSTANCE.processUnreadMessages();
        }
        AppPrefs.setMessagingQueueLastTime(System.currentTimeMillis());
    }

    private void keepScreenOn() {
        handler.removeCallbacks(screenTimeout);
        long timeout = SCREEN_TIMEOUTS[AppPrefs.getScreenTimeout()];
        if (timeout == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (timeout > 0) {
            handler.postDelayed(screenTimeout, timeout);
        }
    }

    /**
     * When asking again, the prompt is spoken under the current state, so listening reopens for
     * the same step once it ends.
     */
    private void showError(String message) {
        if (AppPrefs.isAskToTryAgain()) {
            FlowManager.INSTANCE.promptSpeakAgain();
        } else {
            ((TextView)getCachedView(R.id.hintText)).setText(message);
        }
    }

    private void sendMessage(Message message) {
        String text = message.getText();
        String signature = AppPrefs.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            text = text + "\n" + signature;
        }
        SmsManager.getDefault().sendTextMessage(message.getPerson().getPhone(), null, text, null, null);
        FlowManager.INSTANCE.onMessageSent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiEvent(UiEvent event) {
        switch (event.getType()) {
            case STOP_LISTENING:
                SpeechManager.INSTANCE.stopListening();
                ((TextView)getCachedView(R.id.spokenText)).setText("");
                ((TextView)getCachedView(R.id.hintText)).setText("");
                break;
            case EXIT:
                finish();
                break;
            case START_LISTENING:
                SpeechManager.INSTANCE.startListening(event.getRecognizerIntent());
                break;
            case ERROR_PROCESSING_WORDS:
                // The state's prompt is only shown; an unhandled result asks again on its own.
                ((TextView)getCachedView(R.id.hintText)).setText(FlowManager.INSTANCE.getPromptText(event.getState()));
                break;
            case PICK_PERSON:
                PersonMatchDialog.show(getSupportFragmentManager(), event.getPersonList());
                break;
            case SEND_MESSAGE:
                sendMessage(event.getMessage());
                break;
            case EDIT_MESSAGE:
                EditMessageDialog.show(getSupportFragmentManager(), event.getMessage());
                break;
            case DISPLAY_MATCH_FOUND_TEXT:
                ((TextView)getCachedView(R.id.spokenText)).setText(event.getState());
                break;
            case PERMISSION_REQUEST:
                ActivityCompat.requestPermissions(this, event.getPermissions(), 1);
                break;
            case HELP_TEXT:
                ((TextView)getCachedView(R.id.hintText)).setText(event.getState());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvent(SpeechEvent event) {
        switch (event.getType()) {
            case STOP_TEXT_TO_SPEECH:
                SpeechManager.INSTANCE.stopSpeaking();
                break;
            case SPEAK:
                SpeechManager.INSTANCE.speak(event.getText(), event.getUtteranceId());
                break;
            case PAUSE:
                SpeechManager.INSTANCE.playSilence(event.getDuration());
                break;
            case SET_TEXT_TO_SPEECH_RATE:
                SpeechManager.INSTANCE.setSpeechRate(event.getRate());
                break;
            case CANCEL_LISTENING:
                SpeechManager.INSTANCE.cancelRecognition();
                break;
            case STOP_LISTENING:
                SpeechManager.INSTANCE.stopListening();
                break;
            case START_LISTENING:
                SpeechManager.INSTANCE.startListening(event.getRecognitionIntent());
                break;
            case SHOW_RIPPLE:
                if (event.isShowRipple()) {
                    ((CircleAnimator)getCachedView(R.id.circleAnimator)).expand();
                } else {
                    ((CircleAnimator)getCachedView(R.id.circleAnimator)).collapse();
                }
                break;
            case SHOW_ERROR:
                showError(getString(event.getMessageId()));
                break;
            case ON_RESULTS_FOUND:
                if (!FlowManager.INSTANCE.onSpeechResults(event.getResults())) {
                    FlowManager.INSTANCE.promptSpeakAgain();
                }
                break;
            case RECOGNIZER_BUSY:
                // The session still running is ended and listening starts over for this step.
                SpeechManager.INSTANCE.cancelRecognition();
                FlowManager.INSTANCE.startListening();
                break;
            case INITIALIZE_AND_START_LISTENING:
                // Posted when there is no recognizer, which is only after releaseAll, so the TTS
                // engine is created again too.
                SpeechManager.INSTANCE.warmUp(this);
                FlowManager.INSTANCE.startListening();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FlowManager.INSTANCE.onPermissionResult(grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_remove_ads:
                launchPurchaseFlow();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AdView getAdView() {
        return (AdView)getCachedView(R.id.adView);
    }

    /**
     * BaseAdActivity passes whether the app is ad-free, so true hides the banner.
     */
    @Override
    public void applyAdsEnabled(boolean adFree) {
        getAdView().setVisibility(adFree ? View.GONE : View.VISIBLE);
    }
}
