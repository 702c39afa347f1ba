/*
 * Carries commands and data from app logic to the screen over the default EventBus. Each UiEvent
 * has a Type and only the payload its constructor sets, and the static poster builds and posts one
 * event per call. ERROR_PROCESSING_WORDS, HELP_TEXT and DISPLAY_MATCH_FOUND_TEXT all put their
 * text in the state field, so subscribers must check getType before reading getState.
 */
package com.fenlatec.rice.voice.text.events;

import android.content.Intent;

import com.fenlatec.rice.voice.text.models.Message;
import com.fenlatec.rice.voice.text.models.Person;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class UiEvent {
    /**
     * Code outside UiEvent cannot reach the private constructor, so it gets no other poster than
     * this instance.
     */
    public static final UiEventPoster poster = new UiEventPoster();
    private String[] permissions;
    private ArrayList<Person> personList;
    private String state;
    private Message message;
    private UiEventPoster.Type type;
    private boolean continuous;
    private Intent recognizerIntent;

    public final UiEventPoster.Type getType() {
        return this.type;
    }

    public final Intent getRecognizerIntent() {
        return this.recognizerIntent;
    }

    public final boolean isContinuous() {
        return this.continuous;
    }

    public final String getState() {
        return this.state;
    }

    public final ArrayList<Person> getPersonList() {
        return this.personList;
    }

    public final Message getMessage() {
        return this.message;
    }

    public final String[] getPermissions() {
        return this.permissions;
    }

    /**
     * Every constructor chains here, so personList starts empty. state, message, permissions and
     * recognizerIntent stay null unless set, and continuous stays false.
     */
    public UiEvent(UiEventPoster.Type event) {
        this.type = event;
        this.personList = new ArrayList<>();
    }

    public UiEvent(Intent recognizerIntent, boolean continuous, UiEventPoster.Type event) {
        this(event);
        this.recognizerIntent = recognizerIntent;
        this.continuous = continuous;
    }

    /**
     * This is the only single-String constructor, so all three text-carrying types end up in the
     * state field.
     */
    public UiEvent(String state, UiEventPoster.Type event) {

        this(event);
        this.state = state;
    }

    /**
     * The caller's list is stored without a copy, and a null argument replaces the empty default
     * with null.
     */
    public UiEvent(ArrayList<Person> personList, UiEventPoster.Type event) {
        this(event);
        this.personList = personList;
    }

    /**
     * SEND_MESSAGE and EDIT_MESSAGE both carry their Message through this constructor and differ
     * only by Type.
     */
    public UiEvent(Message message, UiEventPoster.Type event) {
        this(event);
        this.message = message;
    }

    /**
     * The array is kept as given, so a subscriber sees any later changes the caller makes to it.
     */
    public UiEvent(String[] permissions, UiEventPoster.Type event) {
        this(event);
        this.permissions = permissions;
    }

    public UiEvent() {
        this(UiEventPoster.Type.NONE);
    }


    public static final class UiEventPoster {
        public final void exit() {
            EventBus.getDefault().post(new UiEvent(Type.EXIT));
        }

        /**
         * The intent and the continuous flag travel together. Other types leave the intent null
         * and the flag false.
         */
        public final void startListening(Intent recognizerIntent, boolean continuous) {
            EventBus.getDefault().post(new UiEvent(recognizerIntent, continuous, Type.START_LISTENING));
        }

        public final void stopListening() {
            EventBus.getDefault().post(new UiEvent(Type.STOP_LISTENING));
        }

        public final void reportError(String state) {
            EventBus.getDefault().post(new UiEvent(state, Type.ERROR_PROCESSING_WORDS));
        }

        public final void pickPerson(ArrayList<Person> personList) {
            EventBus.getDefault().post(new UiEvent(personList, Type.PICK_PERSON));
        }

        public final void sendMessage(Message message) {
            EventBus.getDefault().post(new UiEvent(message, Type.SEND_MESSAGE));
        }

        public final void editMessage(Message message) {
            EventBus.getDefault().post(new UiEvent(message, Type.EDIT_MESSAGE));
        }

        /**
         * The text is read back through getState, not through a field of its own.
         */
        public final void displayMatchFoundText(String matchFoundText) {
           EventBus.getDefault().post(new UiEvent(matchFoundText, Type.DISPLAY_MATCH_FOUND_TEXT));
        }

        public final void requestPermissions(String[] permissions) {
            EventBus.getDefault().post(new UiEvent(permissions, Type.PERMISSION_REQUEST));
        }

        public final void showHelpText(String state) {
            EventBus.getDefault().post(new UiEvent(state, Type.HELP_TEXT));
        }

        private UiEventPoster() {
        }


        /**
         * NONE comes only from the no-argument constructor. Every other constant has exactly one
         * poster method.
         */
        public static enum Type {
            NONE,
            STOP_LISTENING,
            EXIT,
            START_LISTENING,
            ERROR_PROCESSING_WORDS,
            PICK_PERSON,
            SEND_MESSAGE,
            EDIT_MESSAGE,
            DISPLAY_MATCH_FOUND_TEXT,
            PERMISSION_REQUEST,
            HELP_TEXT;
        }
    }
}
