package com.fenlatec.rice.voice.text.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.telephony.TelephonyManager

import com.fenlatec.rice.voice.text.activities.InitActivity
import com.fenlatec.rice.voice.text.flow.AppPrefs
import com.fenlatec.rice.voice.text.flow.AppUtils
import com.fenlatec.rice.voice.text.models.Message
import com.fenlatec.rice.voice.text.models.Person
import com.tuogol.kotlinutils.Logger

import java.util.Calendar

/**
 * Handles test message broadcasts and filters them like real text messages.
 */
class TextTestReceiver : BroadcastReceiver() {

    /**
     * Called on new test message.
     *
     * @param context the context
     * @param intent  the intent
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val extras = intent.extras
        Logger.log("TextTestReceiver:onReceive() Action: $action")
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Same call-state and null checks as TextReceiver, but without logging.
        if (tm.callState != TelephonyManager.CALL_STATE_IDLE) return
        if (extras == null || action == null) return
        // The extras are only forwarded; the action alone picks the canned message.
        val messagePair = checkConditions(context, action)
        if (messagePair != null) {

            // Start initial activity
            val activityIntent = Intent(context, InitActivity::class.java)
            activityIntent.setAction("newSmsAction")
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activityIntent.putExtra(incomingMessageAction, action)
            activityIntent.putExtra(messageExtrasKey, extras)
            activityIntent.putExtra("message", messagePair.first)
            activityIntent.putExtra("phoneNumber", messagePair.second)
            context.startActivity(activityIntent)
        }
    }

    /**
     * These fields are shared and rewritten on every check, like those in TextReceiver.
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
         * @param action  The message action
         * @return A pair of the message and sender if criteria is met
         */
        private fun checkConditions(context: Context, action: String): Pair<Message, String>? {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            allowAll = AppPrefs.isActive()
            contactsOnly = AppPrefs.isActiveWhenDriving()
            allowContacts = AppPrefs.isCurrentlyDriving()
            silentModeEnabled = AppPrefs.isInSilent()
            normalModeEnabled = AppPrefs.isNormal()
            vibrateModeEnabled = AppPrefs.isVibrate()
            ringerMode = audioManager.ringerMode
            val startHour: Int
            val startMinute: Int
            val endHour: Int
            val endMinute: Int
            var startTime: Calendar? = null
            var endTime: Calendar? = null
            val currentTime = Calendar.getInstance()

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

                // A span crossing midnight ends the next day, or began the day before. With 21:30
                // to 07:00, 23:00 is blocked until 07:00 tomorrow, 02:00 since 21:30 yesterday.
                if (endTime.before(startTime)) {
                    if (currentTime.before(endTime)) startTime.add(Calendar.DATE, -1) else endTime.add(Calendar.DATE, 1)
                }

                // Messages are handled only outside the blocked time span
                withinTimeWindow = !(currentTime.after(startTime) && currentTime.before(endTime))

            }
            else
            { withinTimeWindow = true }

            // Filter messages
            return filterTestMessage(action)
        }

        /**
         * Filters message based on sender, type, and current preferences.
         *
         * @param action The message action type
         * @return A pair of the message and sender if message isn't filtered
         */
        private fun filterTestMessage(action: String): Pair<Message, String>? {
            // Unlike TextReceiver, each rejection here returns without logging.
            if (!AppUtils.isNetworkAvailable()) return null
            if (!withinTimeWindow) return null

            // Exit unless any is true: allow all, allow sender, driving mode
            if (!(allowAll || allowContacts && contactsOnly)) return null

            // Check ringer mode
            val ok = ringerMode == AudioManager.RINGER_MODE_NORMAL && normalModeEnabled || ringerMode == AudioManager.RINGER_MODE_VIBRATE && vibrateModeEnabled || ringerMode == AudioManager.RINGER_MODE_SILENT && silentModeEnabled
            // Every test action passes through the same ringer-mode filter as real messages.
            if (!ok) {
                return null
            }
            // The sender strings come in several formats (parentheses, spaces, hyphens), so
            // InitActivity receives numbers in more than one form.
            if ("com.tuogol.inc.testing.TEST_MESSAGE" == action) {
                val message = Message("Test message from myself.")
                return Pair(message, "(801)555-1234")
            } else if ("com.tuogol.inc.testing.TEST_MESSAGE_FROM_CONTACT" == action) {
                val message = Message("Test message from fake contact.")
                return Pair(message, "(801)555-0147")
            } else if ("com.tuogol.inc.testing.ACTION_LONG_MESSAGE" == action) {
                val message = Message("Poetry is a form of literature that uses aesthetic and rhythmic qualities of language—such as phonaesthetics, sound symbolism, and metre—to evoke meanings in addition to, or in place of, the prosaic ostensible meaning. Through Poem-a-Day, we present original, previously unpublished poems by our country's most talented poets throughout the week and classic poems.")
                return Pair(message, "(801)555-0147")
            } else if ("com.tuogol.inc.testing.ACTION_ONE_MINUTES" == action) {
                val message = Message("This message came after a 1 minute delay.!")
                return Pair(message, "801 555  0147")
            } else if ("com.tuogol.inc.testing.ACTION_FIVE_MINUTES" == action) {
                val message = Message("This message came after a 5 minute delay.!")
                return Pair(message, "801 555-0147")
            } else if ("com.tuogol.inc.testing.ACTION_TWO_IN_A_ROW_1" == action) {
                val message = Message("This is the second of two messages. Fix that broken shoe.")
                val phoneNumber = "801 555-1234"
                val cleanedPhoneNumber = AppUtils.keepDigits(phoneNumber)
                message.person = Person(0, "", cleanedPhoneNumber, phoneNumber, "Mobile")
                return Pair(message, phoneNumber)
            } else if ("com.tuogol.inc.testing.ACTION_TWO_IN_A_ROW_2" == action) {
                val message = Message("Wow, Wow. This is way to crazy for kids.")
                return Pair(message, "801 555-0147")
            }
            // An unrecognized action returns null, so no activity starts.
            return null
        }
    }
}
