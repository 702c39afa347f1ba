/*
 * Shows an ongoing, minimum-priority notification whose custom layout holds five buttons, each
 * firing a broadcast to ControlNotificationReceiver tagged with a button id under extraKey. show
 * builds the layout, tints four icons from the saved switch states, recreates the channel on
 * Android O and later, then posts under notificationId. hide cancels that same id, and refresh
 * re-posts only when the control notification preference is on. Calling show again replaces the
 * posted notification in place.
 */
package com.fenlatec.rice.voice.text.notifications

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.widget.RemoteViews

import com.fenlatec.rice.voice.text.flow.AppPrefs
import com.fenlatec.rice.voice.text.flow.ColorUtils

import tuogol.textbyvoice.R

object ControlNotification {

    private var channelId = "ControlNotificationChannel"
    /**
     * Shared by show and hide, so hide can only cancel what show posted under this id.
     */
    private var notificationId = 68960

    /**
     * Key the receiver reads to tell which button was tapped; values sent are 1, 2, 3, 4 and 6.
     */
    val extraKey = "id"

    /**
     * Re-renders the icons after a setting changes, then broadcasts the settings change; when the
     * preference is off it does nothing and never hides an existing notification.
     */
    fun refresh(context: Context) {
        if (AppPrefs.isControlNotificationKey()) {
            show(context)
            context.sendBroadcast(Intent("com.sample.voice.text.SETTINGS_CHANGE"))
        }
    }

    fun hide(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun show(context: Context) {

        // Set up intent and set extra
        val intent = Intent(context, ControlNotificationReceiver::class.java)

        // Set up pending intents
        // Give each button a unique ID
        intent.putExtra(extraKey, 1)
        // Each PendingIntent needs its own request code: the intents differ only in extras, so
        // with one code FLAG_UPDATE_CURRENT would make every button share the last extra written.
        val button1Pending = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        intent.putExtra(extraKey, 2)
        val button2Pending = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        intent.putExtra(extraKey, 3)
        val button3Pending = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        intent.putExtra(extraKey, 4)
        val button4Pending = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        intent.putExtra(extraKey, 6)
        val button6Pending = PendingIntent.getBroadcast(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Create RemoteViews for button layout
        val layout = RemoteViews(context.packageName, R.layout.notification_control)
        layout.setOnClickPendingIntent(R.id.button1, button1Pending)
        layout.setOnClickPendingIntent(R.id.button2, button2Pending)
        layout.setOnClickPendingIntent(R.id.button3, button3Pending)
        layout.setOnClickPendingIntent(R.id.button4, button4Pending)
        layout.setOnClickPendingIntent(R.id.button6, button6Pending)

        val onColor = ContextCompat.getColor(context, R.color.colorPrimary)
        // Icons for switches that are off are drawn dark gray on Lollipop and later, white on
        // older versions.
        val offColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Color.parseColor("#1d1d1d") else Color.WHITE

        // Switch states come from the "key" preferences file; power defaults to on, the other
        // three to off.
        val prefs = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        setButtonIcon(context, layout, R.id.button2Icon, R.mipmap.ic_widget_power_black, prefs.getBoolean("isActive", true), onColor, offColor)
        setButtonIcon(context, layout, R.id.button3Icon, R.mipmap.ic_widget_play_black, prefs.getBoolean("autoPlay", false), onColor, offColor)
        setButtonIcon(context, layout, R.id.button4Icon, R.mipmap.ic_widget_car_black, prefs.getBoolean("isActiveWhenDriving", false), onColor, offColor)
        setButtonIcon(context, layout, R.id.button6Icon, R.mipmap.ic_widget_message_black, prefs.getBoolean("autoStartNewMessage", false), onColor, offColor)

        // Only passed to createChannel, which uses it on O and later, so the pre-O branch value is
        // never applied.
        val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationManager.IMPORTANCE_MIN else Notification.PRIORITY_MIN

        // Create and display the notification
        val builder = NotificationCompat.Builder(context, channelId)
                .setContentText("")
                .setContentTitle("")
                .setContent(layout)
                .setSmallIcon(R.mipmap.ic_notification_control)
                .setShowWhen(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Must run before notify, because on O and later a notification posted to a channel that
        // doesn't exist is not shown.
        createChannel(context, channelId, importance, notificationManager)

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Deletes the channel and creates it again, so the importance and the other settings here
     * replace whatever the channel had before. A null manager skips this silently.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(context: Context, channelId: String, importance: Int, notificationManager: NotificationManager?) {
        if (notificationManager == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Delete the old notification channel
            notificationManager.deleteNotificationChannel(this.channelId)

            val name = context.getString(R.string.channel_title_notification_profiles)
            val description = context.getString(R.string.channel_description_notification_profiles)
            val notificationChannel = NotificationChannel(channelId, name, importance)
            notificationChannel.description = description
            notificationChannel.setShowBadge(false)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)
            notificationChannel.setBypassDnd(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Picks enabledColor when the switch is on and disabledColor when it is off, then tints the
     * icon with that color and sets it on the view as a bitmap.
     */
    private fun setButtonIcon(context: Context, layout: RemoteViews,
                              rViewId: Int, iconDrawableID: Int, switchIsOn: Boolean,
                              enabledColor: Int, disabledColor: Int) {
        var color = disabledColor
        if (switchIsOn) {
            color = enabledColor
        }

        val drawable = ColorUtils.colorIt(context, color, iconDrawableID)
        val bitmap = drawableToBitmap(drawable)
        layout.setImageViewBitmap(rViewId, bitmap)
    }

    /**
     * Draws the drawable at its intrinsic size. Drawables with no size report -1, so each
     * dimension is clamped to at least 1; a drawable of -1 by 24 becomes a 1 by 24 bitmap and
     * avoids the exception createBitmap throws for sizes of zero or below.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {

        var intrinsicWidth = drawable.intrinsicWidth
        var intrinsicHeight = drawable.intrinsicHeight

        if (intrinsicWidth <= 0) intrinsicWidth = 1
        if (intrinsicHeight <= 0) intrinsicHeight = 1

        val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }
}
