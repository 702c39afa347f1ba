/*
 * Binds SettingsActivity's view fields to the views of a layout in the Butter Knife style: the
 * constructor finds each view by resource id under source and assigns it to the matching field,
 * and unbind sets every field back to null. Utils.findRequiredViewAsType fails with an exception
 * when a view is missing or of another type, and its description string names the field in that
 * error. The constructor therefore needs the settings layout already in place under source, and
 * unbind may be called only once per binding.
 */
package com.fenlatec.rice.voice.text.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tuogol.textbyvoice.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null here marks the binding as cleared.
   */
  private SettingsActivity target;

  /**
   * Each assignment writes straight into a field of target, so those fields must be visible from
   * this package.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // The CheckBox fields, cb_active through cb_call_phone, are each bound from the id of the same
    // name.
    target.cb_active = Utils.findRequiredViewAsType(source, R.id.cb_active, "field 'cb_active'", CheckBox.class);
    target.cb_normal = Utils.findRequiredViewAsType(source, R.id.cb_normal, "field 'cb_normal'", CheckBox.class);
    target.cb_silent = Utils.findRequiredViewAsType(source, R.id.cb_silent, "field 'cb_silent'", CheckBox.class);
    target.cb_vibrate = Utils.findRequiredViewAsType(source, R.id.cb_vibrate, "field 'cb_vibrate'", CheckBox.class);
    target.cb_time = Utils.findRequiredViewAsType(source, R.id.cb_time, "field 'cb_time'", CheckBox.class);
    target.cb_auto_play = Utils.findRequiredViewAsType(source, R.id.cb_auto_play, "field 'cb_auto_play'", CheckBox.class);
    target.cb_auto_play_driving = Utils.findRequiredViewAsType(source, R.id.cb_auto_play_driving, "field 'cb_auto_play_driving'", CheckBox.class);
    target.cb_short_notation = Utils.findRequiredViewAsType(source, R.id.cb_short_notation, "field 'cb_short_notation'", CheckBox.class);
    target.cb_increase_delay = Utils.findRequiredViewAsType(source, R.id.cb_increase_delay, "field 'cb_increase_delay'", CheckBox.class);
    target.cb_ask_to_try_again = Utils.findRequiredViewAsType(source, R.id.cb_ask_to_try_again, "field 'cb_ask_to_try_again'", CheckBox.class);
    target.cb_speakerphone = Utils.findRequiredViewAsType(source, R.id.cb_speakerphone, "field 'cb_speakerphone'", CheckBox.class);
    target.cb_auto_start = Utils.findRequiredViewAsType(source, R.id.cb_auto_start, "field 'cb_auto_start'", CheckBox.class);
    target.cb_control_notification = Utils.findRequiredViewAsType(source, R.id.cb_control_notification, "field 'cb_control_notification'", CheckBox.class);
    target.cb_message_queue = Utils.findRequiredViewAsType(source, R.id.cb_message_queue, "field 'cb_message_queue'", CheckBox.class);
    target.cb_call_phone = Utils.findRequiredViewAsType(source, R.id.cb_call_phone, "field 'cb_call_phone'", CheckBox.class);
    // The speech-rate SeekBar; its label TextView is bound further down from a differently named
    // id.
    target.sb_speach_rate = Utils.findRequiredViewAsType(source, R.id.sb_speach_rate, "field 'sb_speach_rate'", SeekBar.class);
    // The etxt_action_* EditText fields and etxt_signature are bound from ids that match their
    // field names one to one.
    target.etxt_action_call = Utils.findRequiredViewAsType(source, R.id.etxt_action_call, "field 'etxt_action_call'", EditText.class);
    target.etxt_action_text = Utils.findRequiredViewAsType(source, R.id.etxt_action_text, "field 'etxt_action_text'", EditText.class);
    target.etxt_action_reply = Utils.findRequiredViewAsType(source, R.id.etxt_action_reply, "field 'etxt_action_reply'", EditText.class);
    target.etxt_action_discard = Utils.findRequiredViewAsType(source, R.id.etxt_action_discard, "field 'etxt_action_discard'", EditText.class);
    target.etxt_action_dismiss = Utils.findRequiredViewAsType(source, R.id.etxt_action_dismiss, "field 'etxt_action_dismiss'", EditText.class);
    target.etxt_action_repeat = Utils.findRequiredViewAsType(source, R.id.etxt_action_repeat, "field 'etxt_action_repeat'", EditText.class);
    target.etxt_action_ignore = Utils.findRequiredViewAsType(source, R.id.etxt_action_ignore, "field 'etxt_action_ignore'", EditText.class);
    target.etxt_action_revise = Utils.findRequiredViewAsType(source, R.id.etxt_action_revise, "field 'etxt_action_revise'", EditText.class);
    target.etxt_action_read = Utils.findRequiredViewAsType(source, R.id.etxt_action_read, "field 'etxt_action_read'", EditText.class);
    target.etxt_action_send = Utils.findRequiredViewAsType(source, R.id.etxt_action_send, "field 'etxt_action_send'", EditText.class);
    target.etxt_action_edit = Utils.findRequiredViewAsType(source, R.id.etxt_action_edit, "field 'etxt_action_edit'", EditText.class);
    target.etxt_action_yes = Utils.findRequiredViewAsType(source, R.id.etxt_action_yes, "field 'etxt_action_yes'", EditText.class);
    target.etxt_action_no = Utils.findRequiredViewAsType(source, R.id.etxt_action_no, "field 'etxt_action_no'", EditText.class);
    target.etxt_action_exit = Utils.findRequiredViewAsType(source, R.id.etxt_action_exit, "field 'etxt_action_exit'", EditText.class);
    target.etxt_signature = Utils.findRequiredViewAsType(source, R.id.etxt_signature, "field 'etxt_signature'", EditText.class);
    // mTimeout comes from the id timeout; the description names the field, not the id, so a
    // failure message reports mTimeout.
    target.mTimeout = Utils.findRequiredViewAsType(source, R.id.timeout, "field 'mTimeout'", Spinner.class);
    // The start and end time views are bound as Button, so the layout must declare Button or a
    // subclass at these ids.
    target.btn_startTime = Utils.findRequiredViewAsType(source, R.id.btn_startTime, "field 'btn_startTime'", Button.class);
    target.btn_endTime = Utils.findRequiredViewAsType(source, R.id.btn_endTime, "field 'btn_endTime'", Button.class);
    // tv_speach_rate is bound from id tv_rate.
    target.tv_speach_rate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tv_speach_rate'", TextView.class);
    // Three containers are bound as LinearLayout; a different layout type at these ids fails the
    // type check.
    target.backgroundColorContainer = Utils.findRequiredViewAsType(source, R.id.backgroundColorContainer, "field 'backgroundColorContainer'", LinearLayout.class);
    target.backgroundWidgetColorContainer = Utils.findRequiredViewAsType(source, R.id.backgroundWidgetColorContainer, "field 'backgroundWidgetColorContainer'", LinearLayout.class);
    target.dictionaryContainer = Utils.findRequiredViewAsType(source, R.id.dictionaryContainer, "field 'dictionaryContainer'", LinearLayout.class);
    target.btn_background_color = Utils.findRequiredViewAsType(source, R.id.btn_background_color, "field 'btn_background_color'", ImageView.class);
    target.btn_widget_background_color = Utils.findRequiredViewAsType(source, R.id.btn_widget_background_color, "field 'btn_widget_background_color'", ImageView.class);
    target.iv_voice_search = Utils.findRequiredViewAsType(source, R.id.iv_voice_search, "field 'iv_voice_search'", ImageView.class);
    // iv_dictionary is bound from id iv_add_to_dictionary.
    target.iv_dictionary = Utils.findRequiredViewAsType(source, R.id.iv_add_to_dictionary, "field 'iv_dictionary'", ImageView.class);
    // mLanguageSpinner is bound from id language.
    target.mLanguageSpinner = Utils.findRequiredViewAsType(source, R.id.language, "field 'mLanguageSpinner'", Spinner.class);
    // findRequiredView checks only that the view exists, so mLanguageWrapper is typed as a plain
    // View and any widget at that id is accepted.
    target.mLanguageWrapper = Utils.findRequiredView(source, R.id.languageWrapper, "field 'mLanguageWrapper'");
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind on the same binding throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so the check above catches every later call even though the
    // fields below are cleared afterwards.
    this.target = null;

    // Every field bound in the constructor is reset here, so after unbind the activity no longer
    // references any view and reading these fields yields null.
    target.cb_active = null;
    target.cb_normal = null;
    target.cb_silent = null;
    target.cb_vibrate = null;
    target.cb_time = null;
    target.cb_auto_play = null;
    target.cb_auto_play_driving = null;
    target.cb_short_notation = null;
    target.cb_increase_delay = null;
    target.cb_ask_to_try_again = null;
    target.cb_speakerphone = null;
    target.cb_auto_start = null;
    target.cb_control_notification = null;
    target.cb_message_queue = null;
    target.cb_call_phone = null;
    // The SeekBar and each field below are cleared in the same order they were bound, which keeps
    // the two lists easy to compare when adding a field.
    target.sb_speach_rate = null;
    target.etxt_action_call = null;
    target.etxt_action_text = null;
    target.etxt_action_reply = null;
    target.etxt_action_discard = null;
    target.etxt_action_dismiss = null;
    target.etxt_action_repeat = null;
    target.etxt_action_ignore = null;
    target.etxt_action_revise = null;
    target.etxt_action_read = null;
    target.etxt_action_send = null;
    target.etxt_action_edit = null;
    target.etxt_action_yes = null;
    target.etxt_action_no = null;
    target.etxt_action_exit = null;
    target.etxt_signature = null;
    // Fields bound from ids with other names are cleared by field name, like the rest.
    target.mTimeout = null;
    target.btn_startTime = null;
    target.btn_endTime = null;
    target.tv_speach_rate = null;
    target.backgroundColorContainer = null;
    target.backgroundWidgetColorContainer = null;
    target.dictionaryContainer = null;
    target.btn_background_color = null;
    target.btn_widget_background_color = null;
    target.iv_voice_search = null;
    target.iv_dictionary = null;
    target.mLanguageSpinner = null;
    target.mLanguageWrapper = null;
  }
}
