/*
 * Static getters and setters over the shared Preferences store, one key per setting. Each getter
 * passes its own fallback value, so the default a caller sees is decided here and not by the
 * store. The on/off switches behind the control notification and widgets use a fixed order: store
 * the value, refresh the control notification, broadcast a widget refresh intent, call
 * WidgetUpdater.updateWidgets, then log an analytics event through logSettingEvent. Other setters
 * either only store, or store and log. The TTS language is kept as a language tag string and
 * turned back into a Locale on read.
 */
package com.fenlatec.rice.voice.text.flow;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlatec.rice.voice.text.motion.ActivityRecognitionController;
import com.fenlatec.rice.voice.text.notifications.ControlNotification;
import com.fenlatec.rice.voice.text.widgets.WidgetUpdater;
import com.tuogol.kotlinutils.ContextKeeper;

import java.util.Locale;

public class AppPrefs {

    /**
     * Sends one analytics event: category SETTINGS_EVENT, action is the setting argument, label is
     * the action argument, and value 1 for true or 0 for false. For example, setActive(ctx, false)
     * sends action "PrefClick", label "Is Active", value 0. AppUtils.getTracker builds a new
     * Tracker on every call, so each event goes through its own tracker.
     */
    private static void logSettingEvent(Context ctx, boolean isChecked, String setting, String action) {
        Tracker t = AppUtils.getTracker(ctx);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("SETTINGS_EVENT")
                .setAction(setting)
                .setLabel(action)
                .setValue(isChecked ? 1 : 0)
                .build());
    }

    //region TouchGestures
    //KEY shortcuts
    public static String getSavedText() {
        // Each shortcut getter passes an empty string as the fallback for its "saved..." key.
        // Callers should treat "" as nothing saved.
        return Preferences.getInstance().getString("savedText","");
    }

    public static String getSavedCall() {
        return Preferences.getInstance().getString("savedCall","");
    }

    public static String getSavedSend() {
        return Preferences.getInstance().getString("savedSend","");
    }

    public static String getSavedRead() {
        return Preferences.getInstance().getString("savedRead","");
    }

    public static String getSavedRedo() {
        return Preferences.getInstance().getString("savedRedo","");
    }

    public static String getSavedIgnore() {
        return Preferences.getInstance().getString("savedIgnore","");
    }

    public static String getSavedRepeat() {
        return Preferences.getInstance().getString("savedRepeat","");
    }

    public static String getSavedDiscard() {
        return Preferences.getInstance().getString("savedDiscard", "");
    }

    public static String getSavedDismiss(){
        return Preferences.getInstance().getString("savedDismiss", "");
    }

    public static String getSavedReply() {
        return Preferences.getInstance().getString("savedReply", "");
    }

    public static String getSavedYes() {
        return Preferences.getInstance().getString("savedYes", "");
    }

    public static String getSavedNo() {
        return Preferences.getInstance().getString("savedNo", "");
    }

    public static String getSavedEdit() {
        return Preferences.getInstance().getString("savedEdit", "");
    }

    public static String getSavedExit() {
        return Preferences.getInstance().getString("savedExit", "");
    }

    /**
     * Each shortcut setter writes the same literal key its getter reads. The keys are inline
     * strings, not constants, so a key renamed on only one side splits the pair and the getter
     * falls back to "".
     */
    public static void setSavedText(String saved) {
        Preferences.getInstance().setString("savedText", saved);
    }

    public static void setSavedCall(String saved) {
        Preferences.getInstance().setString("savedCall", saved);
    }

    public static void setSavedSend(String saved) {
        Preferences.getInstance().setString("savedSend", saved);
    }

    public static void setSavedRead(String saved) {
        Preferences.getInstance().setString("savedRead", saved);
    }

    public static void setSavedRedo(String saved) {
        Preferences.getInstance().setString("savedRedo", saved);
    }

    public static void setSavedIgnore(String saved) {
        Preferences.getInstance().setString("savedIgnore", saved);
    }

    public static void setSavedRepeat(String saved) {
        Preferences.getInstance().setString("savedRepeat", saved);
    }

    public static void setSavedDiscard(String saved) {
        Preferences.getInstance().setString("savedDiscard", saved);
    }

    public static void setSavedDismiss(String saved) {
        Preferences.getInstance().setString("savedDismiss", saved);
    }

    public static void setSavedReply(String saved) {
        Preferences.getInstance().setString("savedReply", saved);
    }

    public static void setSavedYes(String saved) {
        Preferences.getInstance().setString("savedYes", saved);
    }

    public static void setSavedNo(String saved) {
        Preferences.getInstance().setString("savedNo", saved);
    }

    public static void setSavedExit(String saved) {
        Preferences.getInstance().setString("savedExit", saved);
    }

    public static void setSavedEdit(String saved) {
        Preferences.getInstance().setString("savedEdit", saved);
    }

    /**
     * Uses KEY_MESSAGING_QUEUE_LAST_TIME, which is declared further down. It is read back by
     * getMessagingQueueLastTime with a fallback of 0.
     */
    public static void setMessagingQueueLastTime(long time) {
        Preferences.getInstance().setLong(KEY_MESSAGING_QUEUE_LAST_TIME, time);
    }

    //endregion

    //region Active

    private static final String KEY_IS_ACTIVE = "isActive";
    /**
     * Falls back to true, so the app counts as active until something stores false.
     */
    public static boolean isActive (){
        return Preferences.getInstance().getBoolean(KEY_IS_ACTIVE,true);
    }
    /**
     * The value is stored before the refreshes run, so any refresh code that reads this key sees
     * the new value. The intent action is specific to the on/off widget.
     */
    public static void setActive(Context ctx,boolean active){
        Preferences.getInstance().setBoolean(KEY_IS_ACTIVE, active);
        ControlNotification.INSTANCE.refresh(ctx);
        ctx.sendBroadcast(new Intent("com.example.voicetext.WIDGET_ONOFF_REFRESH"));
        WidgetUpdater.updateWidgets();
        logSettingEvent(ctx, active, "PrefClick", "Is Active");
    }

    //endregion

    //region AutoPlay

    private static final String KEY_AUTO_PLAY = "autoPlay";
    public static boolean isAutoPlay (){
        return Preferences.getInstance().getBoolean(KEY_AUTO_PLAY,false);
    }
    /**
     * Same order as setActive: store, refresh the notification, broadcast, update widgets, log. It
     * uses the auto-play widget action and the label "Auto Play".
     */
    public static void setAutoPlay(Context ctx,boolean autoPlay){
        Preferences.getInstance(ctx).setBoolean(KEY_AUTO_PLAY, autoPlay);
        ControlNotification.INSTANCE.refresh(ctx);
        ctx.sendBroadcast(new Intent("com.example.voicetext.WIDGET_AUTO_PLAY_ONOFF_REFRESH"));
        WidgetUpdater.updateWidgets();
        logSettingEvent(ctx, autoPlay, "PrefClick", "Auto Play");

    }
    //endregion

    //region Active While Driving

    private static final String KEY_IS_ACTIVE_WHEN_DRIVING = "isActiveWhenDriving";
    /**
     * Only isCurrentlyDriving uses this key in this class, and only to read it.
     */
    private static final String KEY_IS_CURRENTLY_DRIVING = "com.mobiletrialware.voicetext.WE_AR_DRIVING";
    public static boolean isActiveWhenDriving() {
        return Preferences.getInstance().getBoolean(KEY_IS_ACTIVE_WHEN_DRIVING, false);
    }
    /**
     * Calls ActivityRecognitionController.applyDrivingSetting after the value is stored and before
     * the notification and widgets refresh. If that call throws, nothing after it runs, so the
     * flag is saved but the UI is not refreshed or logged. The logged label is "Auto Play When
     * Driving".
     */
    public static void setActiveWhenDriving(Context ctx, boolean b) {
        Preferences.getInstance(ctx).setBoolean(KEY_IS_ACTIVE_WHEN_DRIVING, b);
        ActivityRecognitionController.applyDrivingSetting(ctx);
        ControlNotification.INSTANCE.refresh(ctx);
        ctx.sendBroadcast(new Intent("com.example.voicetext.WIDGET_DRIVING_ONOFF_REFRESH"));
        WidgetUpdater.updateWidgets();
        logSettingEvent(ctx, b, "PrefClick", "Auto Play When Driving");
    }

    //endregion

    //region Start New Message

    private static final String KEY_IS_AUTO_START_NEW_MESSAGE = "autoStartNewMessage";
    public static boolean isAutoStartNewMessage() {
        return Preferences.getInstance().getBoolean(KEY_IS_AUTO_START_NEW_MESSAGE, false);
    }
    /**
     * Follows the same store, refresh, broadcast, update and log order, with the auto-start widget
     * action.
     */
    public static void setAutoStartNewMessage(Context ctx, boolean b) {
        Preferences.getInstance(ctx).setBoolean(KEY_IS_AUTO_START_NEW_MESSAGE, b);
        ControlNotification.INSTANCE.refresh(ctx);
        ctx.sendBroadcast(new Intent("com.example.voicetext.WIDGET_AUTO_START_ONOFF_REFRESH"));
        WidgetUpdater.updateWidgets();
        logSettingEvent(ctx, b, "PrefClick", "Auto Start");
    }
    /**
     * Falls back to false when the key has never been stored.
     */
    public static boolean isCurrentlyDriving() {
        return Preferences.getInstance().getBoolean(KEY_IS_CURRENTLY_DRIVING, false);
    }

    //endregion

    //region Normal/Silent

    private static final String KEY_IN_SILENT = "inSilent";
    /**
     * The three ringer-mode flags are separate keys, and no setter clears another. Any mix can be
     * stored, for example silent and vibrate both true while normal keeps its default of true.
     */
    private static final String KEY_IS_NORMAL = "isNormal";
    private static final String KEY_IS_VIBRATE = "isVibrate";

    public static boolean isInSilent (){
        return Preferences.getInstance().getBoolean(KEY_IN_SILENT, false);
    }
    public static boolean isNormal (){
        return Preferences.getInstance().getBoolean(KEY_IS_NORMAL, true);
    }
    public static boolean isVibrate (){
        return Preferences.getInstance().getBoolean(KEY_IS_VIBRATE, false);
    }

    /**
     * Stores the value and logs it only. Unlike setActive, it does not refresh the notification or
     * widgets.
     */
    public static void setInSilent(Context ctx, boolean inSilent) {
        Preferences.getInstance().setBoolean(KEY_IN_SILENT, inSilent);
        logSettingEvent(ctx, inSilent, "PrefClick", "When Silent");

    }
    public static void setNormal(Context ctx, boolean normal) {
        Preferences.getInstance().setBoolean(KEY_IS_NORMAL, normal);
        logSettingEvent(ctx, normal, "PrefClick", "When Normal");
    }
    public static void setVibrate(Context ctx, boolean vibrate) {
        Preferences.getInstance().setBoolean(KEY_IS_VIBRATE, vibrate);
        logSettingEvent(ctx, vibrate, "PrefClick", "When Vibrate");
    }
    //endregion

    //region Time Block

    private static final String KEY_USE_TIME_BLOCK = "useTimeBlock";
    /**
     * Time blocking is off by default. The setter logs the label "Set Time Limit".
     */
    public static boolean isUseTimeBlock (){return Preferences.getInstance().getBoolean(KEY_USE_TIME_BLOCK,false);}
    public static void     setUseTimeBlock (Context ctx,boolean use){
        Preferences.getInstance().setBoolean(KEY_USE_TIME_BLOCK,use);
        logSettingEvent(ctx, use, "PrefClick", "Set Time Limit");
    }

    /**
     * All four time parts fall back to -1 when unset, so callers must check for -1 first. For
     * example, AppUtils.formatTime(-1, -1, ctx) uses a lenient Calendar, which rolls hour -1 back
     * to 23:00 of the day before and minute -1 to 22:59. These four setters store only and do not
     * log.
     */
    private static final String KEY_TIME_START_HOUR = "timeStartHour2";
    private static final String KEY_TIME_START_MINUTE = "timeStartMinute2";
    private static final String KEY_TIME_END_HOUR = "timeEndHour2";
    private static final String KEY_TIME_END_MINUTE = "timeEndMinute2";

    public static int getTimeStartHour (){return Preferences.getInstance().getInt(KEY_TIME_START_HOUR,-1);}
    public static void setTimeStartHour(int hour){
        Preferences.getInstance().setInt(KEY_TIME_START_HOUR,hour);
    }
    public static int getTimeStartMinute (){return Preferences.getInstance().getInt(KEY_TIME_START_MINUTE,-1);}
    public static void setTimeStartMinute(int minute){
        Preferences.getInstance().setInt(KEY_TIME_START_MINUTE,minute);
    }
    public static int getTimeEndHour (){return Preferences.getInstance().getInt(KEY_TIME_END_HOUR,-1);}
    public static void setTimeEndHour(int hour){
        Preferences.getInstance().setInt(KEY_TIME_END_HOUR,hour);
    }
    public static int getTimeEndMinute (){return Preferences.getInstance().getInt(KEY_TIME_END_MINUTE,-1);}
    public static void setTimeEndMinute(int minute){
        Preferences.getInstance().setInt(KEY_TIME_END_MINUTE,minute);
    }
    //endregion

    //region Short Notation

    private static final String KEY_USE_SHORT_NOTATION = "useShortNotation";
    /**
     * Short notation is off by default. The setter stores the value and logs the label "Short
     * Notation".
     */
    public static boolean isUseShortNotation (){return Preferences.getInstance().getBoolean(KEY_USE_SHORT_NOTATION,false);}
    public static void setUseShortNotation (Context ctx,boolean use){
        Preferences.getInstance().setBoolean(KEY_USE_SHORT_NOTATION,use);
        logSettingEvent(ctx, use, "PrefClick", "Short Notation");

    }

    //endregion

    //region Other

    private static final String KEY_VOICE_SPEED = "voiceSpeed";
    /**
     * Falls back to 1.2f. TtsInitListener.onInit passes this value to the engine when it starts.
     * setVoiceSpeed only stores it; changing the rate of a running engine goes through
     * SpeechManager.setSpeechRate.
     */
    public static float getVoiceSpeed (){
        return Preferences.getInstance().getFloat(KEY_VOICE_SPEED,1.2f);
    }
    public static void setVoiceSpeed(float speed){
        Preferences.getInstance().setFloat(KEY_VOICE_SPEED,speed);
    }

    private static final String KEY_SPEAKERPHONE_AUTOMATICALLY = "speakerphoneOnAutomatically";
    /**
     * Falls back to true. Its setter logs the label "Speakerphone".
     */
    public static boolean isSpeakerphoneOnAutomatically (){
        return Preferences.getInstance().getBoolean(KEY_SPEAKERPHONE_AUTOMATICALLY,true);
    }
    public static void setSpeakerphoneOnAutomatically (Context ctx,boolean use){
        Preferences.getInstance().setBoolean(KEY_SPEAKERPHONE_AUTOMATICALLY,use);
        logSettingEvent(ctx, use, "PrefClick", "Speakerphone");

    }

    private static final String KEY_SPEAKERPHONE_ALLOW = "speakerphoneAllow";
    /**
     * Falls back to true. setSpeakerphoneAllow has no Context and does not log.
     */
    public static boolean isSpeakerphoneAllow (){
        return Preferences.getInstance().getBoolean(KEY_SPEAKERPHONE_ALLOW,true);
    }
    public static void setSpeakerphoneAllow (boolean use){
        Preferences.getInstance().setBoolean(KEY_SPEAKERPHONE_ALLOW, use);
    }

    private static final String KEY_INCREASE_DELAY = "increaseDelay";
    /**
     * Falls back to false. The setter logs the label "Increased Delay".
     */
    public static boolean isIncreaseDelay (){return Preferences.getInstance().getBoolean(KEY_INCREASE_DELAY,false);}
    public static void setIncreaseDelay(Context ctx,boolean increase){
        Preferences.getInstance().setBoolean(KEY_INCREASE_DELAY,increase);
        logSettingEvent(ctx, increase, "PrefClick", "Increased Delay");
    }

    private static final String KEY_SIGNATURE = "signature";
    /**
     * Falls back to "", the value for no signature.
     */
    public static String getSignature (){return Preferences.getInstance().getString(KEY_SIGNATURE,"");}
    public static void setSignature(String signature){
        Preferences.getInstance().setString(KEY_SIGNATURE,signature);
    }

    private static final String KEY_CONTROL_NOTIFICATION_KEY = "controlNotificationKey";
    public static void setControlNotificationKey(boolean allow) {
        Preferences.getInstance().setBoolean(KEY_CONTROL_NOTIFICATION_KEY,allow);
    }
    public static boolean isControlNotificationKey(){
        // Falls back to false. The setter stores only and does not log.
        return Preferences.getInstance().getBoolean(KEY_CONTROL_NOTIFICATION_KEY,false);
    }

    private static final String KEY_SCREEN_TIMEOUT = "screenTimeout";
    public static void setScreenTimeout(int timeout) {
        Preferences.getInstance().setInt(KEY_SCREEN_TIMEOUT,timeout);
    }
    public static int getScreenTimeout(){
        // Falls back to 2 when nothing is stored.
        return Preferences.getInstance().getInt(KEY_SCREEN_TIMEOUT,2);
    }

    private static final String KEY_BACKGROUND_COLOR_REPEAT = "backgroundColorRepeat";
    public static void setBackgroundColorRepeat(boolean repeat) {
        Preferences.getInstance().setBoolean(KEY_BACKGROUND_COLOR_REPEAT,repeat);
    }
    public static boolean isBackgroundColorRepeat(){
        // Falls back to false. The setter stores only.
        return Preferences.getInstance().getBoolean(KEY_BACKGROUND_COLOR_REPEAT,false);
    }

    private static final String KEY_BACKGROUND_WIDGET_COLOR_IS_DARK = "backgroundWidgetColorIsDark";
    public static void setBackgroundWidgetColorIsDark(boolean isDark) {
        Preferences.getInstance().setBoolean(KEY_BACKGROUND_WIDGET_COLOR_IS_DARK,isDark);
    }
    public static boolean isBackgroundWidgetColorIsDark(){
        // Falls back to true, so widgets count as dark until false is stored.
        return Preferences.getInstance().getBoolean(KEY_BACKGROUND_WIDGET_COLOR_IS_DARK,true);
    }

    /**
     * AppUtils.isMonkeyBrainsEnabled reads this flag through isMonkeyBrains, which falls back to
     * false.
     */
    private static final String KEY_MONKEY_BRAINS = "monkeyBrains";
    public static void setMonkeyBrains(boolean monkeyBrains) {
        Preferences.getInstance().setBoolean(KEY_MONKEY_BRAINS,monkeyBrains);
    }
    public static boolean isMonkeyBrains(){
        return Preferences.getInstance().getBoolean(KEY_MONKEY_BRAINS,false);
    }

    /**
     * setRated and isRated use the key "rated2". A flag stored under any other key is not seen
     * here.
     */
    private static final String KEY_IS_RATED2 = "rated2";
    public static void setRated(boolean rated) {
        Preferences.getInstance().setBoolean(KEY_IS_RATED2,rated);
    }
    public static boolean isRated(){
        return Preferences.getInstance().getBoolean(KEY_IS_RATED2,false);
    }

    private static final String KEY_ASK_TO_TRY_AGAIN = "askToTryAgain";
    /**
     * Stores the value and logs the label "Try Again". The getter falls back to false.
     */
    public static void setAskToTryAgain(Context ctx, boolean askToTryAgain) {
        Preferences.getInstance().setBoolean(KEY_ASK_TO_TRY_AGAIN,askToTryAgain);
        logSettingEvent(ctx, askToTryAgain, "PrefClick", "Try Again");
    }
    public static boolean isAskToTryAgain(){
        return Preferences.getInstance().getBoolean(KEY_ASK_TO_TRY_AGAIN,false);
    }

    private static final String KEY_MESSAGING_QUEUE_CLICKED = "messagingQueueClicked";
    public static void setMessagingQueueClicked(boolean messagingQueueClicked) {
        // Stores only. The getter falls back to false.
        Preferences.getInstance().setBoolean(KEY_MESSAGING_QUEUE_CLICKED,messagingQueueClicked);
    }
    public static boolean isMessagingQueueClicked(){
        return Preferences.getInstance().getBoolean(KEY_MESSAGING_QUEUE_CLICKED,false);
    }

    private static final String KEY_MESSAGING_QUEUE_VISIBLE = "messagingQueueVisible";
    /**
     * Has no Context parameter, so it logs through ContextKeeper.context. That static context must
     * be set before this runs.
     */
    public static void setMessagingQueueVisible(boolean b){
        Preferences.getInstance().setBoolean(KEY_MESSAGING_QUEUE_VISIBLE, b);
        logSettingEvent(ContextKeeper.context, b, "PrefClick", "MessageQueueVisibility");
    }
    public static boolean isMessagingQueueVisible(){
        // Falls back to true, so the queue counts as visible until something stores false.
        return Preferences.getInstance().getBoolean(KEY_MESSAGING_QUEUE_VISIBLE,true);
    }

    private static final String KEY_MESSAGING_QUEUE_LAST_TIME = "messagingQueueLastTime";
    public static long getMessagingQueueLastTime() {
        // Returns 0 until setMessagingQueueLastTime has stored a time.
        return Preferences.getInstance().getLong(KEY_MESSAGING_QUEUE_LAST_TIME, 0);
    }

    private static final String KEY_ASK_PHONE_CALL = "askPhoneCall";
    public static void setAskPhoneCall(boolean ask){
        Preferences.getInstance().setBoolean(KEY_ASK_PHONE_CALL, ask);
    }
    public static boolean isAskPhoneCall(){
        // Falls back to true. The setter stores only.
        return Preferences.getInstance().getBoolean(KEY_ASK_PHONE_CALL,true);
    }
    private static final String KEY_LOCALE_TAG = "localeTag";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setLocale(Locale loc) {
        // A null locale is ignored and the previous tag is kept. On devices below API 21 nothing
        // is stored, because Locale.toLanguageTag needs API 21.
        if (loc == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Preferences.getInstance().setString(KEY_LOCALE_TAG, loc.toLanguageTag());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Locale getLocale() {
        // A missing or empty tag returns null, and so does any device below API 21.
        // TtsInitListener treats null as no saved locale and uses the device default. A stored tag
        // such as "en-US" becomes Locale.forLanguageTag("en-US").
        String tag = Preferences.getInstance().getString(KEY_LOCALE_TAG,"");
        if (TextUtils.isEmpty(tag)){
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.forLanguageTag(tag);
        }
        return null;
    }

    //endregion
}
