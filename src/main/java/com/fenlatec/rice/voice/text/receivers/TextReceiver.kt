package com.fenlatec.rice.voice.text.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.telephony.SmsMessage
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.fenlatec.rice.voice.text.activities.InitActivity
import com.fenlatec.rice.voice.text.flow.AppPrefs
import com.fenlatec.rice.voice.text.flow.AppUtils
import com.fenlatec.rice.voice.text.models.Message
import com.tuogol.kotlinutils.Logger

import java.util.Calendar

/**
 * Handles all new text messages received for code processing and filtering.
 */
class TextReceiver : BroadcastReceiver() {

    /**
     * Called on new text message.
     *
     * @param context the context
     * @param intent  the intent
     */
    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        val extras = intent.extras

        Logger.log("TextReceiver:onReceive() Action: $action")

        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Messages are dropped while a call is ringing or active; only the idle state goes on.
        if (tm.callState != TelephonyManager.CALL_STATE_IDLE) {
            Logger.log("TextReceiver:fail - call in progress")
            return
        }

        if (extras == null || action == null) {
            Logger.log("TextReceiver:fail - extras or action null")
            return
        }

        // Holds the message and sender, or null when a filter rejected the message.
        val messagePair = checkConditions(context, extras, action)
        if (messagePair != null) {

            Logger.log("TextReceiver:success - hand-off started")

            // Start initial activity
            val activityIntent = Intent(context, InitActivity::class.java)
            activityIntent.setAction("newSmsAction")
            // Needed to start an activity from a receiver Context, which has no task of its own.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // InitActivity also gets the original action and the whole SMS bundle along with the
            // parsed message.
            activityIntent.putExtra(incomingMessageAction, action)
            activityIntent.putExtra(messageExtrasKey, extras)
            activityIntent.putExtra("message", messagePair.first)
            activityIntent.putExtra("phoneNumber", messagePair.second)
            context.startActivity(activityIntent)
        } else {
            Logger.log("TextReceiver:fail - messagePair was null")
        }
    }

    /**
     * These fields are shared by all calls and overwritten on each check, so they only reflect the
     * latest message.
     */
    companion object {

        private var allowContacts: Boolean = false
        private var contactsOnly: Boolean = false
        private var allowAll: Boolean = true

        /** True if messages may be read while the device is in silent mode  */
        private var silentModeEnabled: Boolean = false

        /** True if messages may be read while the device is in normal mode  */
        private var normalModeEnabled: Boolean = true

        /** True if messages may be read while the device is in vibrate mode  */
        private var vibrateModeEnabled: Boolean = false
        private var withinTimeWindow: Boolean = false
        private var incomingMessageAction = "incomingMessageAction"
        private var messageExtrasKey = "messageExtras"

        /**
         * 0 = silent, 1 = vibrate, 2 = normal, -1 = invalid
         */
        private var ringerMode = -1

        /**
         * Checks to see if message meets request criteria.
         *
         * @param context The context
         * @param bundle  The sms bundle extras
         * @param action  The message action
         * @return A pair of the message and sender if criteria is met
         */
        private fun checkConditions(context: Context, bundle: Bundle, action: String):
                Pair<Message, String?>? {

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Preferences are read again for every message, so changes apply to the next one
            // without a restart.
            allowAll = AppPrefs.isActive()
            contactsOnly = AppPrefs.isActiveWhenDriving()
            allowContacts = AppPrefs.isCurrentlyDriving()
            silentModeEnabled = AppPrefs.isInSilent()
            normalModeEnabled = AppPrefs.isNormal()
            vibrateModeEnabled = AppPrefs.isVibrate()
            ringerMode = audioManager.ringerMode
            var startTime: Calendar? = null
            var endTime: Calendar? = null
            val currentTime = Calendar.getInstance()

            val startHour: Int
            val startMinute: Int
            val endHour: Int
            val endMinute: Int

            if (AppPrefs.isUseTimeBlock())
            {
                startHour = AppPrefs.getTimeStartHour()
                startMinute = AppPrefs.getTimeStartMinute()
                endHour = AppPrefs.getTimeEndHour()
                endMinute = AppPrefs.getTimeEndMinute()

                startTime = Calendar.getInstance()
                endTime = Calendar.getInstance()

                startTime.set(Calendar.HOUR_OF_DAY, startHour)
                startTime.set(Calendar.MINUTE, startMinute)
                startTime.set(Calendar.SECOND, 0)

                endTime.set(Calendar.HOUR_OF_DAY, endHour)
                endTime.set(Calendar.MINUTE, endMinute)
                endTime.set(Calendar.SECOND, 0)


                // Handles a span that crosses midnight. With start 22:00 and end 06:00, 23:00 is
                // inside the span that ends at 06:00 tomorrow, and 02:00 inside the one that began
                // at 22:00 yesterday. When start equals end nothing is blocked.
                if (endTime.before(startTime)) {
                    if (currentTime.before(endTime)) startTime.add(Calendar.DATE, -1) else endTime.add(Calendar.DATE, 1)
                }

                // Messages are handled only outside the blocked time span
                withinTimeWindow = !(currentTime.after(startTime) && currentTime.before(endTime))

            }
            else
            { withinTimeWindow = true }
            // Only logged here; filterMessage returns null for this case after its network check.
            if (!withinTimeWindow) {
                Logger.log("TextReceiver:fail - not within time parameters")
            }

            // Filter messages
            return filterMessage(action, bundle)
        }

        /**
         * Filters message based on sender, type, and current preferences.
         *
         * @param action The message action type
         * @param bundle The sms bundle extras
         * @return A pair of the message and sender if message isn't filtered
         */
        private fun filterMessage(action: String, bundle: Bundle): Pair<Message, String?>? {

            // The network check comes first, so without a connection nothing else is evaluated.
            if (!AppUtils.isNetworkAvailable()) {
                Logger.log("TextReceiver:fail - no internet connection")
                return null
            }

            if (!withinTimeWindow) return null

            // Exit unless any is true: allow all, allow sender, driving mode
            if (!(allowAll || allowContacts && contactsOnly)) return null

            // Check ringer mode
            val ok = ringerMode == AudioManager.RINGER_MODE_NORMAL && normalModeEnabled ||
                    ringerMode == AudioManager.RINGER_MODE_VIBRATE && vibrateModeEnabled ||
                    ringerMode == AudioManager.RINGER_MODE_SILENT && silentModeEnabled

            // Only SMS_RECEIVED broadcasts are parsed; any other action returns null.
            if (ok && Telephony.Sms.Intents.SMS_RECEIVED_ACTION == action) {
                return parseSms(bundle)
            }

            Logger.log("TextReceiver:fail - ringer mode")
            return null

        }

        /**
         * Parses sms message out of intent bundle.
         *
         * @param bundle The sms bundle extras
         * @return A pair of the message and sender if sms is parsed
         */
        private fun parseSms(bundle: Bundle): Pair<Message, String?>? {

            // Each PDU is one part of a possibly multipart message, given in order.
            val pdus = bundle.get("pdus") as Array<Any?>?
            if (pdus != null) {

                var messageBody: String? = null
                var phoneNumber: String? = null
                for (pdu in pdus) {
                    val message = createSmsMessage(pdu, bundle)

                    val sender = message.originatingAddress
                    // Parts from the same sender are appended to the previous body
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // A part from a sender already seen is appended to the running body.
                        if (phoneNumber == null || phoneNumber.contains(sender)) {
                            messageBody = messageBody + message.messageBody
                            continue
                        }
                    }

                    // A new sender replaces the body, so only the last sender's text is returned.
                    messageBody = message.messageBody
                    phoneNumber = sender
                }

                // A null body means no PDU yielded text; empty arrays end up here too.
                if (messageBody != null) {

                    Logger.log("TextReceiver:parseSMS = sms parsed")
                    return Pair(Message(messageBody), phoneNumber)

                }

                Logger.log("TextReceiver:parseSMS = sms not parsed, message was null")
            }

            Logger.log("TextReceiver:fail - sms not parse-able")
            return null
        }

        /**
         * Creates an SmsMessage object from a pdu.
         *
         * @param pdu    The generic pdu object
         * @param bundle The bundle containing extra info for sms formatting
         * @return An SmsMessage object parsed from pdu
         */
        private fun createSmsMessage(pdu: Any?, bundle: Bundle): SmsMessage { return when {
            // From M the "format" extra is passed so 3GPP and 3GPP2 PDUs are read correctly; older
            // versions use the single-argument overload.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> SmsMessage.createFromPdu(pdu as ByteArray, bundle.getString("format"))
            else -> SmsMessage.createFromPdu(pdu as ByteArray) }
        }
    }
}
