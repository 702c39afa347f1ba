/*
 * Runs the app's spoken conversation as a state machine over a first-in, first-out queue of
 * messages. Each prompt is spoken through SpeechEvent with a state name as its utterance id. When
 * onUtteranceDone receives that id, it stores the state and opens the recognizer through UiEvent.
 * The recognized phrases then reach onSpeechResults, which acts on them according to the stored
 * state: it speaks the next prompt, sends, calls or pops the queue. Every step reads and writes
 * the message at the head of messageQueue, so queue order and currentState are the state that all
 * paths share.
 */
package com.fenlatec.rice.voice.text.flow

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.speech.RecognizerIntent
import android.text.TextUtils
import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository
import com.fenlatec.rice.voice.text.events.SpeechEvent
import com.fenlatec.rice.voice.text.events.UiEvent
import com.fenlatec.rice.voice.text.models.DictionaryItem
import com.fenlatec.rice.voice.text.models.Message
import com.fenlatec.rice.voice.text.models.Person
import com.tuogol.kotlinutils.ContextKeeper
import com.tuogol.kotlinutils.Logger
import tuogol.textbyvoice.R
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

/**
 * Keeps track of the overall flow of the app. This singleton is responsible for maintaining the
 * queue of received messages, reading preferences and driving the speech and display events.
 */
object FlowManager {
    /**
     * Messages waiting to be handled, in arrival order. The head, read with peek, is the message
     * that every prompt, reply, send and call works on; it is removed only by popMessage or by
     * clearing the queue.
     */
    private val messageQueue: Queue<Message>
    /**
     * Spoken command words (send, call, yes and so on), keyed by the ConstantValues action ids.
     * Filled by loadSavedTexts and changed by setSavedText; a missing key reads as an empty
     * string.
     */
    private val savedTexts: MutableMap<Int, String>
    /**
     * Starts empty and is replaced in the second init block with the contacts from PersonUtils.
     * onSpeechResults matches spoken names against this list.
     */
    private var people = java.util.ArrayList<Person>()
    /**
     * Replacement rules applied in list order to dictated text by applyDictionary. Loaded from
     * DictionaryRepository in init and replaced wholesale by setDictionaryItems.
     */
    private var dictionaryItems = mutableListOf<DictionaryItem>()
    /**
     * Assigned in the second init block, which runs after every property initializer above it.
     */
    private val unreadMessages: ArrayList<Message>
    /**
     * This block must run before the second init block, because loadSavedTexts writes into
     * savedTexts and that map is created here.
     */
    init { messageQueue = LinkedList()
        savedTexts = HashMap()
    }
    /**
     * Set to 750 in init. Used between the announcement, the message body and the follow-up prompt
     * when a message is read out automatically.
     */
    private val longPauseMs: Long
    /**
     * Set to 400 in init. Used before most prompts that offer a choice of commands.
     */
    private val shortPauseMs: Long
    /**
     * Each state string below doubles as the utterance id of the prompt that leads into that
     * state. onUtteranceDone compares the finished id with these values to decide which state to
     * enter next.
     */
    private val stateNothing = "nothing"
    private val stateSayPhoneOrName = "sayPhoneOrNameToBegin"
    private val stateNoContactFound = "noContactOrPhoneFound"
    private val stateCallOrText = "callOrText"
    private val stateSpeakMessage = "speakYourMessage"
    private val stateMessageSays = "yourMessageSays"
    /**
     * Id for reading a message body aloud. onUtteranceDone has no branch for it, so finishing it
     * changes no state; the queued prompt that follows drives the flow.
     */
    private val utteranceMessage = "message"
    private val stateNewMessageFrom = "newMessageFrom"
    private val stateRepeatReplyCall = "repeatReplyCallDismiss"
    private val stateSendRevise = "sendReviseEditDiscard"
    private val stateReadIgnoreExit = "readIgnoreExit"
    private val statePhoneNumber = "speakingPhoneNumber"
    /**
     * Id used for each digit in speakPhoneNumber. Like utteranceMessage, onUtteranceDone ignores
     * it.
     */
    private val utterancePhoneNumber = "phoneNumber"
    private val stateMessageSent = "messageSent"
    private val stateMessageReadsAs = "messageReadsAs"
    /**
     * The state whose commands onSpeechResults will accept. It is set only by setCurrentState:
     * beginProcess resets it, and onUtteranceDone sets it once a prompt has finished.
     */
    private var currentState = stateNothing
    /**
     * The default of 1.2 is overwritten in init from AppPrefs.getVoiceSpeed. speakPhoneNumber
     * temporarily raises the rate by 1 from this base.
     */
    private var speechRate = 1.2f
    private var useShortNotation = false
    /**
     * When true, the recognizer intent built for the speakYourMessage state asks for a longer
     * minimum input and dictation mode.
     */
    private var useDictationMode = false
    private var readMessagesAutomatically = false

    /**
     * Set by a screen that has just started the engine, whose events would be lost before it is
     * ready; onReady runs it once, after any queued message has begun.
     */
    var startOnReady: Runnable? = null

    /**
     * Stops any speech and clears the state, then looks at the head of the queue. A message
     * without a contact name is announced by phone number, and one with a name is announced by
     * name; both use the non-automatic path that asks read, ignore or exit. An empty queue leads
     * to the prompt asking who to contact.
     */
    private fun beginProcess() {
        SpeechEvent.poster.stopTextToSpeech()
        setCurrentState(stateNothing)
        val message: Message? = peekMessage()
        if (message != null) {
            if (TextUtils.isEmpty(message.person.name)) {
                Logger.log("FlowManager:beginTheProcess - start process with phone only")
                receivedMessageFromPhone(message.person, false)
            } else {
                Logger.log("FlowManager:beginTheProcess - start process with person")
                receivedMessageWithPerson(message, false)
            }
        } else {
            promptPhoneOrName()
        }
    }

    /**
     * With useAnnounce true and a queued message, reads the message out straight away and then
     * offers repeat, reply, call or dismiss. Otherwise it falls back to beginProcess, which only
     * announces the sender or, on an empty queue, asks for a name or phone.
     */
    private fun beginAnnounced(useAnnounce: Boolean) {
        SpeechEvent.poster.stopTextToSpeech()
        if (useAnnounce) {
            val message: Message? = peekMessage()
            if (message != null) {
                if (TextUtils.isEmpty(message.person.name)) {
                    receivedMessageFromPhone(message.person, true)
                } else {
                    receivedMessageWithPerson(message, true)
                }
            } else {
                beginProcess()
            }
        } else {
            beginProcess()
        }
    }

    /**
     * The text to speech is ready. This is a good time to proceed with the workflow.
     */
    fun onReady() {
        // With auto-play on, queued messages are read out in full; otherwise only their sender is
        // announced. Nothing is spoken here when the queue is empty.
        Logger.log("FlowManager:ready()")
        if (AppPrefs.isAutoPlay()) {
            if (hasQueuedMessages()) {
                beginAnnounced(true)
            }
        } else {
            if (hasQueuedMessages()) {
                beginProcess()
            }
        }
        // The field is cleared before the runnable runs, so the runnable is used at most once,
        // even if it leads back into onReady.
        val start = startOnReady
        startOnReady = null
        start?.run()
    }

    /**
     * Clears the list of queued messages and then proceeds with the process starting with nothing and asking for who you
     * are talking to.
     */
    fun reset() {
        // Clears the queue before beginProcess, so beginProcess always finds it empty and speaks
        // the name-or-phone prompt.
        clearQueue()
        UiEvent.poster.stopListening()
        beginProcess()
    }

    /**
     * Returns the saved text by index.
     * @param index Integer for desired saved text.
     * @return String The saved text.
     */
    private fun getSavedText(index: Int): String {
        // A missing index yields an empty string instead of null, so prompt formatting and command
        // matching always receive a String.
        return if (savedTexts.containsKey(index)) savedTexts[index]!! else ""
    }

    /**
     * Saves string to saved text collection at specified index.
     * @param index Index for saved text
     * @param value String to be saved.
     */
    fun setSavedText(index: Int, value: String) {
        // Overwrites any earlier value at this index. The new word takes effect in the next prompt
        // and in the next match in onSpeechResults, because both read the map each time.
        savedTexts[index] = value
    }

    /**
     * Each command word uses its own preference key with a string resource as fallback; note that
     * actionRevise reads the key "savedRedo". The map must already exist, so this is called only
     * from the second init block.
     */
    private fun loadSavedTexts() {
        savedTexts[ConstantValues.actionText] = getTextOrDefault("savedText", R.string.action_text)
        savedTexts[ConstantValues.actionCall] = getTextOrDefault("savedCall", R.string.action_call)
        savedTexts[ConstantValues.actionReply] = getTextOrDefault("savedReply", R.string.action_reply)
        savedTexts[ConstantValues.actionDiscard] = getTextOrDefault("savedDiscard", R.string.action_discard)
        savedTexts[ConstantValues.actionDismiss] = getTextOrDefault("savedDismiss", R.string.action_dismiss)
        savedTexts[ConstantValues.actionIgnore] = getTextOrDefault("savedIgnore", R.string.action_ignore)
        savedTexts[ConstantValues.actionRead] = getTextOrDefault("savedRead", R.string.action_read)
        savedTexts[ConstantValues.actionSend] = getTextOrDefault("savedSend", R.string.action_send)
        savedTexts[ConstantValues.actionRepeat] = getTextOrDefault("savedRepeat", R.string.action_repeat)
        savedTexts[ConstantValues.actionRevise] = getTextOrDefault("savedRedo", R.string.action_revise)
        savedTexts[ConstantValues.actionEdit] = getTextOrDefault("savedEdit", R.string.action_edit)
        savedTexts[ConstantValues.actionYes] = getTextOrDefault("savedYes", R.string.action_yes)
        savedTexts[ConstantValues.actionNo] = getTextOrDefault("savedNo", R.string.action_no)
        savedTexts[ConstantValues.actionExit] = getTextOrDefault("savedExit", R.string.action_exit)
    }

    /**
     * Loads a string from preferences or returns the default from resources, if the desired preference is empty.
     * @param key Preference to be read.
     * @param actionResId Resource id of the default text.
     * @return String containing saved preference or default text from resources.
     */
    fun getTextOrDefault(key: String, actionResId: Int): String {
        // readPreference already turns blank values into null, so a stored value of "   " for
        // "savedSend" falls back to R.string.action_send.
        var text = readPreference(key)
        if (TextUtils.isEmpty(text)) {
            text = ContextKeeper.appContext.getString(actionResId)
        }
        // text holds either a non-empty preference or the resource string at this point, so the
        // non-null assertion holds.
        return text!!
    }

    /**
     * Returns the desired preference. If the preference is blank or missing then null is returned.
     */
    private fun readPreference(preference: String?): String? {
        var result: String? = null
        try {
            // Any exception from the preference store is caught below and logged, and the method
            // then returns null as though the key were missing.
            result = Preferences.getInstance(ContextKeeper.appContext).getString(preference, null)
            if (result != null && result.isBlank()) {
                result = null
            }
        } catch (e: Exception) {
            AppUtils.logDebug("doesPreferenceExist: $e")
        }
        return result
    }

    private fun peekMessage(): Message? {
        // Returns null on an empty queue without removing anything, so callers check for null
        // before using the message.
        return messageQueue.peek()
    }

    private fun enqueueMessage(message: Message) {
        messageQueue.add(message)
    }

    /**
     * Adds the message to the queue. If the flow has been working through another message in the queue then the
     * new message will only be added. Otherwise the message will be added and then the flow will be started.
     * @param message New message
     */
    fun addMessage(message: Message?) {
        // A null message is handled as an error: the queue is cleared, listening stops, and
        // beginProcess asks for a name or phone.
        if (message == null) {
            Logger.log("FlowManager:addMessage - message was null")
            //Error, clear and restart
            clearQueue()
            UiEvent.poster.stopListening()
            beginProcess()
        } else if (hasQueuedMessages()) {
            Logger.log("FlowManager:addMessage - message was added to non-empty list")
            //Just add the message
            enqueueMessage(message)
        } else {
            Logger.log("FlowManager:addMessage - message was added to empty list")
            // The message is queued before beginAnnounced runs, so the announcement peeks at this
            // same message.
            messageQueue.add(message)
            //Start the workflow
            beginAnnounced(AppPrefs.isAutoPlay())
        }
    }

    /**
     * Removes a message from the queue and, if there are more messages queued, then the next message
     * will be presented.
     */
    private fun popMessage() {
        // Guards Queue.remove, which throws on an empty queue.
        if (messageQueue.isEmpty()) {
            return
        }
        Logger.log("FlowManager:popMessage().")
        messageQueue.remove()
        // When this was the last message, nothing more is spoken and the state stays as it was.
        if (hasQueuedMessages()) {
            //Proceed with next message.
            UiEvent.poster.stopListening()
            beginProcess()
        }
    }

    /**
     * Determines if any messages remain in the queue.
     * @return Returns true if a message is in the queue.
     */
    private fun hasQueuedMessages(): Boolean {
        return !messageQueue.isEmpty()
    }

    /**
     * Clears all messages in the queue.
     */
    fun clearQueue() {
        Logger.log("FlowManager:Message queue cleared.")
        messageQueue.clear()
    }

    /**
     * Replaces the previous contents, so calling this twice keeps only the second list.
     */
    fun setUnreadMessages(messages: List<Message>) {
        unreadMessages.clear()
        unreadMessages.addAll(messages)
    }

    fun hasUnreadMessages(): Boolean {
        return unreadMessages.size > 0
    }

    /**
     * Processes any unread messages.
     */
    fun processUnreadMessages() {
        // Example: with an empty queue and unread messages [m0, m1, m2], m0 goes through
        // addMessage and its announcement begins, and m1 and m2 wait behind it. If the queue
        // already held messages, addMessage only enqueues m0 as well.
        var i = 0
        while (i <  unreadMessages.size) {
            if (i == 0) {
                //Process latest message.
                addMessage(unreadMessages[i])
            } else {
                //Queue the additional messages.
                enqueueMessage(unreadMessages[i])
            }
            i++
        }
    }

    /**
     * Reloads whether the app should use short notation.
     */
    fun refreshShortNotation() {
        useShortNotation = AppPrefs.isUseShortNotation()
    }

    /**
     * Reloads speech rate
     */
    fun refreshSpeechRate() {
        // The rate is both stored here, as the base that speakPhoneNumber restores, and pushed to
        // SpeechManager at once.
        speechRate = AppPrefs.getVoiceSpeed()
        SpeechManager.INSTANCE.setSpeechRate(speechRate)
    }

    /**
     * Reloads whether the app uses dictation mode.
     */
    fun refreshDictationMode() {
        useDictationMode = AppPrefs.isIncreaseDelay()
    }

    /**
     * Reloads read automatically setting.
     */
    fun refreshReadAutomatically() {
        // The flag exposed as isReadAutomatically comes from AppPrefs.isBackgroundColorRepeat.
        readMessagesAutomatically = AppPrefs.isBackgroundColorRepeat()
    }

    /**
     * Returns true if the app should use short notation.
     * @return Boolean
     */
    private val isShortNotation: Boolean
        private get() = useShortNotation

    /**
     * Returns true if the app should read automatically.
     * @return Boolean
     */
    val isReadAutomatically: Boolean
        get() = readMessagesAutomatically

    private fun setCurrentState(state: String) {
        currentState = state
    }

    private fun getCurrentState(): String {
        return currentState
    }

    fun getPeople(): ArrayList<Person> {
        return people
    }

    /**
     * Called with the id of a finished utterance. States that expect an answer store the id and
     * open the recognizer with a hint for that state. yourMessageSays and messageReadsAs chain to
     * the next prompt without listening. messageSent pops the queue. Ids that match no branch,
     * such as message, phoneNumber or nothing, are ignored.
     */
    fun onUtteranceDone(utteranceId: String) {
        if (utteranceId == stateSayPhoneOrName) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateCallOrText) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateSpeakMessage) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateMessageSays) {
            // The state is stored first, but promptSendRevise then speaks with id
            // sendReviseEditDiscard, and the recognizer opens only when that prompt finishes.
            setCurrentState(utteranceId)
            promptSendRevise()
        } else if (utteranceId == stateSendRevise) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateRepeatReplyCall) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateReadIgnoreExit) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateMessageReadsAs) {
            // After a message has been repeated or read on request, the flow goes back to the
            // repeat, reply, call or dismiss choice.
            setCurrentState(utteranceId)
            promptRepeatReplyCall()
        } else if (utteranceId == stateNoContactFound) {
            setCurrentState(utteranceId)
            UiEvent.poster.startListening(createRecognizerIntent(), false)
        } else if (utteranceId == stateMessageSent) {
            // The state is left unchanged here. popMessage either starts the next queued message
            // or leaves the flow idle.
            popMessage()
        }
    }

    /**
     * Interprets up to five recognizer phrases according to currentState. Returns true once some
     * phrase triggered an action, and false when none matched a command word for that state or the
     * state does not listen for phrases. In the command states, the phrases are tried in order,
     * and the first one containing any command word wins.
     */
    fun onSpeechResults(responses: ArrayList<String>): Boolean {
        val state = getCurrentState()
        var isHandled = false
        if (state == stateSayPhoneOrName) {
            // Matches all phrases against the stored contacts. Several matches open a picker, and
            // exactly one match starts a message for that person.
            val matches = PersonMatcher.findMatches(ContextKeeper.appContext, responses, people)
            //Analyze response
            if (matches.isNotEmpty()) {
                isHandled = true
                //If multiple people found, just show a list of them.
                if (matches.size > 1) {
                    UiEvent.poster.pickPerson(matches)
                } else if (matches.size > 0) {
                    val person = matches[0]
                    displayMatch(person.name)
                    startMessageFor(person)
                } else {
                    //Show list of all people.
                    UiEvent.poster.pickPerson(people)
                }
            } else if (responses.size > 0) {
                // No contact matched, so the top phrase is spoken back in the no-contact prompt,
                // and the user is then asked yes or no.
                isHandled = true
                //No person matched the response.
                announceNoContact(responses.get(0))
            } else {
                // Only reached when the recognizer returned no phrases at all.
                UiEvent.poster.reportError(getCurrentState())
            }
        } else if (state == stateCallOrText) {
            //User may say call or text.
            for (response in responses) {
                //Look for both call and text.
                if (PersonMatcher.containsEither(response, getSavedText(ConstantValues.actionCall))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionCall))
                    //Make phone call.
                    makePhoneCall()
                    break
                } else if (PersonMatcher.containsEither(response, getSavedText(ConstantValues.actionText))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionText))
                    //Text message.
                    promptSpeakMessage()
                    break
                }
            }
        } else if (state == stateSpeakMessage) {
            //User speaking the message to be sent.
            if (responses.size > 0) {
                //Filter message!
                val message: Message? = peekMessage()
                if (message != null) {
                    isHandled = true
                    // Only the top phrase is used. The dictionary rewrites it, and the result
                    // replaces the text of the head message; when replying, this overwrites the
                    // received text.
                    message.text = applyDictionary(responses[0])
                    displayMatch(message.text)
                    // Reads the text back with id yourMessageSays, whose completion leads to the
                    // send, revise, edit or discard prompt.
                    announceMessageText(message)
                }
            }
        } else if (state == stateSendRevise) {
            //User can say send, revise, edit or discard.
            for (potentialMatch in responses) {
                if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionSend))) {
                    isHandled = true
                    val message: Message? = peekMessage()
                    if (message != null) {
                        displayMatch(getSavedText(ConstantValues.actionSend))
                        // Sending is handed to the UI. The sent prompt, and the pop that follows
                        // it, start only when onMessageSent is called.
                        sendMessage(message)
                    }
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionRevise))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionRevise))
                    // Leads back to dictation, and the next dictated phrase overwrites the message
                    // text instead of adding to it.
                    promptSpeakMessage()
                    //Stay on current Message and at same step, re-speak message. (Not appending)
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionEdit))) {
                    isHandled = true
                    val message: Message? = peekMessage()
                    if (message != null) {
                        // Unlike the other commands, edit shows no matched-word text and speaks
                        // nothing further.
                        UiEvent.poster.editMessage(message)
                    }
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionDiscard))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionDiscard))
                    popMessage()
                    break
                }
            }
        } else if (state == stateRepeatReplyCall) {
            //User can say repeat, reply, call or dismiss.
            for (potentialMatch in responses) {
                if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionRepeat))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionRepeat))
                    // Reads the head message again with id messageReadsAs, which returns to this
                    // same choice afterwards.
                    speakMessageText()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionReply))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionReply))
                    // Replying reuses the received message, so its person becomes the recipient
                    // and its text is replaced by the dictated reply.
                    promptSpeakMessage()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionCall))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionCall))
                    makePhoneCall()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionDismiss))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionDismiss))
                    popMessage()
                    break
                }
            }
        } else if (state == stateReadIgnoreExit) {
            //User can say read, ignore or exit.
            for (potentialMatch in responses) {
                if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionRead))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionRead))
                    speakMessageText()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionIgnore))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionIgnore))
                    // Listening is stopped here and also inside popMessage when more messages
                    // remain, so it is stopped even when this was the last message.
                    UiEvent.poster.stopListening()
                    popMessage()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionExit))) {
                    isHandled = true
                    UiEvent.poster.exit()
                    break
                }
            }
        } else if (state == stateNoContactFound) {
            //User can say yes or no for button press.
            for (potentialMatch in responses) {
                if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionYes))) {
                    isHandled = true
                    displayMatch(getSavedText(ConstantValues.actionYes))
                    // Yes drops every queued message and restarts at the name-or-phone prompt.
                    clearQueue()
                    UiEvent.poster.stopListening()
                    beginProcess()
                    break
                } else if (PersonMatcher.containsEither(potentialMatch, getSavedText(ConstantValues.actionNo))) {
                    isHandled = true
                    // No only stops speech; the state stays noContactOrPhoneFound.
                    SpeechEvent.poster.stopTextToSpeech()
                    break
                }
            }
        }
        return isHandled
    }

    private fun displayMatch(message: String) {
        // Blank text shows nothing, which covers a command word that is missing from savedTexts.
        if (!message.isBlank()) {
            UiEvent.poster.displayMatchFoundText(message)
        }
    }

    fun startListening() {
        // The only caller that passes true; every other call to startListening in this object
        // passes false.
        UiEvent.poster.startListening(createRecognizerIntent(), true)
    }

    /**
     * Begins the text or phone interaction for the desired person.
     * @param person Person who will be contacted.
     */
    fun startMessageFor(person: Person) { //Keep track of current person.
        // Creates an outgoing message that holds only the person and queues it. Later steps, such
        // as dictating, sending and calling, reach it through peekMessage.
        val message = Message()
        message.person = person
        enqueueMessage(message)
        // Depending on AppPrefs.isAskPhoneCall, the user either chooses between call and text or
        // goes straight to dictating.
        if (AppPrefs.isAskPhoneCall()) {
            promptCallOrText(person)
        } else {
            promptSpeakMessage()
        }
    }

    private fun speakWithId(words: String, id: String) {
        SpeechEvent.poster.speak(words, id)
    }

    private fun pause(lengthMs: Long) {
        SpeechEvent.poster.pause(lengthMs)
    }

    private fun promptPhoneOrName() {
        // Entering the name-or-phone step discards any queued messages.
        clearQueue()
        speakWithId(getPromptText(stateSayPhoneOrName), stateSayPhoneOrName)
    }

    private fun promptCallOrText(person: Person) {
        // A contact without a name cannot be named in the question, so an error is reported for
        // the callOrText state instead.
        if (!TextUtils.isEmpty(person.name)) {
            pause(shortPauseMs)
            val prompt: String
            if (useShortNotation) {
                // Short notation fills the same three-slot hint format with the call word, the
                // text word and the contact name.
                prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_three), getSavedText(ConstantValues.actionCall), getSavedText(ConstantValues.actionText), person.name)
                speakWithId(prompt, stateCallOrText)
            } else {
                prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_would_you_like_to_call_text), getSavedText(ConstantValues.actionCall), getSavedText(ConstantValues.actionText), person.name)
                speakWithId(prompt, stateCallOrText)
            }
        } else {
            UiEvent.poster.reportError(stateCallOrText)
        }
    }

    private fun promptSpeakMessage() {
        speakWithId(getPromptText(stateSpeakMessage), stateSpeakMessage)
    }

    /**
     * Speaks with the current state as the id, so when it finishes, onUtteranceDone reopens the
     * recognizer for the same step, for example speakYourMessage.
     */
    fun promptSpeakAgain() {
        val prompt = ContextKeeper.appContext.getString(R.string.msg_speak_your_message_again)
        speakWithId(prompt, getCurrentState())
    }

    private fun announceMessageText(message: Message) {
        val prompt: String
        // Both formats receive the message text as their only argument; only the surrounding
        // wording differs.
        prompt = if (useShortNotation) {
            String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_your_message_says), message.text)
        } else {
            String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_message_says), message.text)
        }
        speakWithId(prompt, stateMessageSays)
    }

    private fun receivedMessageWithPerson(message: Message, useAnnounce: Boolean) {
        Logger.log("FlowManager:receivedMessageWithPerson()")
        // With useAnnounce, the sender, the body and the repeat-reply-call prompt are queued back
        // to back, with 750 ms pauses around the body. Without it, only the sender is named, and
        // read, ignore or exit follows after 400 ms.
        if (useAnnounce) {
            val prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_new_message_from), message.person.name)
            // newMessageFrom has no branch in onUtteranceDone, so the flow moves on only when the
            // final prompt in this sequence finishes.
            speakWithId(prompt, stateNewMessageFrom)
            pause(longPauseMs)
            speakWithId(message.text, utteranceMessage)
            pause(longPauseMs)
            promptRepeatReplyCall()
        } else {
            val prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_new_message_from), message.person.name)
            speakWithId(prompt, stateNewMessageFrom)
            pause(shortPauseMs)
            promptReadIgnoreExit()
        }
    }

    /**
     * Mirrors receivedMessageWithPerson but names the sender by reading the phone number digit by
     * digit, after a fixed 300 ms pause.
     */
    private fun receivedMessageFromPhone(person: Person, useAnnounce: Boolean) {
        if (useAnnounce) {
            speakWithId(ContextKeeper.appContext.getString(R.string.msg_new_message_from_phone_number), statePhoneNumber)
            pause(300)
            speakPhoneNumber(person.phone)
            pause(longPauseMs)
            val message: Message? = peekMessage()
            if (message != null) {
                speakWithId(message.text, utteranceMessage)
            }
            pause(longPauseMs)
            promptRepeatReplyCall()
        } else {
            speakWithId(ContextKeeper.appContext.getString(R.string.msg_new_message_from_phone_number), statePhoneNumber)
            pause(300)
            speakPhoneNumber(person.phone)
            pause(shortPauseMs)
            promptReadIgnoreExit()
        }
    }

    private fun promptReadIgnoreExit() {
        speakWithId(getPromptText(stateReadIgnoreExit), stateReadIgnoreExit)
    }

    private fun promptRepeatReplyCall() {
        // Every path into this choice begins with the short pause.
        pause(shortPauseMs)
        speakWithId(getPromptText(stateRepeatReplyCall), stateRepeatReplyCall)
    }

    private fun promptSendRevise() {
        pause(shortPauseMs)
        speakWithId(getPromptText(stateSendRevise), stateSendRevise)
    }

    private fun promptSent() {
        speakWithId(getPromptText(stateMessageSent), stateMessageSent)
    }

    private fun speakPhoneNumber(phone: String?) {
        // Digits are spoken one rate step faster than normal; for example, a base of 1.2 becomes
        // 2.2 and is restored to 1.2 after the last digit.
        SpeechEvent.poster.setTextToSpeechRate(speechRate + 1)
        if (phone != null) {
            // Each character is queued as its own utterance, so "555" produces three utterances of
            // "5", each with id phoneNumber. A null phone speaks nothing but still sets and
            // restores the rate.
            for (c in phone.toCharArray()) {
                SpeechEvent.poster.speak(c.toString(), utterancePhoneNumber)
            }
        }
        SpeechEvent.poster.setTextToSpeechRate(speechRate)
    }

    private fun speakMessageText() {
        // Returns without speaking when the queue is empty, so no messageReadsAs completion
        // follows.
        val message: Message = peekMessage() ?: return
        val prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_the_message_says), message.text)
        speakWithId(prompt, stateMessageReadsAs)
    }

    private fun announceNoContact(spoken: String) {
        val prompt = String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_no_contact_or_phone_Found), spoken)
        speakWithId(prompt, stateNoContactFound)
    }

    fun announceNoMoreToRead() {
        val prompt = ContextKeeper.appContext.getString(R.string.sms_history_no_more_to_read)
        // Uses the nothing id, which onUtteranceDone ignores, so no listening starts afterwards.
        speakWithId(prompt, stateNothing)
    }

    fun setDictionaryItems(updatedItems: List<DictionaryItem>) {
        // The list is cleared and refilled in place, and applyDictionary reads the new items from
        // the next dictated phrase on.
        dictionaryItems.clear()
        dictionaryItems.addAll(updatedItems)
    }

    /**
     * Each item that passes the check is applied in list order to the output of the previous one.
     * The match is lowercased and replaced wherever it stands, ignoring case, and the replacement is
     * lowercased; both are taken literally, regex characters included.
     */
    private fun applyDictionary(original: String?): String {
        // Example: with the items brb to "Be Right Back", then back to "later", "BRB soon" becomes
        // "be right back soon" after the first item and "be right later soon" after the second,
        // because each item works on the previous result.
        var text: String = original ?: ""
        AppUtils.logDebug("MESSAGE BEFORE: $text")
        for (i in dictionaryItems.indices) {
            // The containsIgnoreCase check skips items whose match is absent, so no pattern is
            // built for them.
            if (org.apache.commons.lang3.StringUtils.containsIgnoreCase(text, dictionaryItems[i].match)) {
                val reg: Regex = Regex.escape(dictionaryItems[i].match.lowercase(Locale.getDefault())).toRegex(RegexOption.IGNORE_CASE)
                val rpl: String = dictionaryItems[i].replace.lowercase(Locale.getDefault())
                AppUtils.logDebug("MATCH FOUND: " + dictionaryItems[i].match)
                text = text.replace(reg, Regex.escapeReplacement(rpl))
            }
        }
        AppUtils.logDebug("MESSAGE AFTER: $text")
        return text
    }

    fun onMessageSent() {
        promptSent()
    }

    private fun makePhoneCall() {
        try {
            // Calls the person on the head message. When there is no message or the phone is
            // empty, nothing happens.
            val message: Message = peekMessage() ?: return
            val person = message.person
            if ((!TextUtils.isEmpty(person.phone))) {
                //Confirm permissions
                var havePermission = true
                // Before Android M, CALL_PHONE is granted at install time, so only newer versions
                // check it at run time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PackageManager.PERMISSION_DENIED == ContextKeeper.appContext.checkSelfPermission(Manifest.permission.CALL_PHONE)) {
                        havePermission = false
                        // The call is not placed now. If the user grants the permission,
                        // onPermissionResult repeats these steps for the message that is then at
                        // the head.
                        UiEvent.poster.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE))
                    }
                }
                if (havePermission) {
                //Call the person
                SpeechEvent.poster.stopTextToSpeech()
                //Stop displaying after a call is triggered.
                UiEvent.poster.stopListening()
                // The queue is cleared before the dialer starts, so when the app returns,
                // beginProcess or reset finds no pending message.
                clearQueue()
                AppPrefs.setSpeakerphoneAllow(true)
                val intent = Intent(Intent.ACTION_CALL)
                // NEW_TASK is needed because the call is started from the application context
                // rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("tel:" + person.phone)
                ContextKeeper.appContext.startActivity(intent)
            }
            }
        } catch (e: Exception) {
            // Any failure while starting the call, such as no app handling ACTION_CALL, is logged
            // and ignored, and the flow stays in its current state.
            AppUtils.logDebug("makePhoneCall error: $e")
        }
    }

    @SuppressLint("MissingPermission")
    fun onPermissionResult(grantResults: IntArray) {
        // Depends on the head message still being queued while the permission dialog was shown.
        val message: Message = peekMessage() ?: return
        val person = message.person
        if (!TextUtils.isEmpty(person.phone)) { // If the request was cancelled, the result arrays are empty.
            // Only the first result is checked, which matches the single CALL_PHONE permission
            // requested in makePhoneCall.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Call the person
                SpeechEvent.poster.stopTextToSpeech()
                //Stop displaying after a call is triggered.
                UiEvent.poster.stopListening()
                clearQueue()
                AppPrefs.setSpeakerphoneAllow(true)
                val intent = Intent(Intent.ACTION_CALL)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("tel:" + person.phone)
                ContextKeeper.appContext.startActivity(intent)
            }
        }
    }

    /**
     * Builds the spoken prompt for a state, filling in the user's current command words. States
     * without a branch here, such as noContactOrPhoneFound, give an empty string.
     */
    fun getPromptText(state: String?): String {
        val text = StringBuilder()
        if (state == stateNothing) {
            //Nothing to prompt.
        } else if (state == stateReadIgnoreExit) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_you_can_say_read_ignore_exit), getSavedText(ConstantValues.actionRead), getSavedText(ConstantValues.actionIgnore), getSavedText(ConstantValues.actionExit)))
        } else if (state == stateRepeatReplyCall) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_you_can_say_repeat_reply_call_discard),
                    getSavedText(ConstantValues.actionRepeat), getSavedText(ConstantValues.actionReply), getSavedText(ConstantValues.actionCall),
                    getSavedText(ConstantValues.actionDismiss)))
        } else if (state == stateSendRevise) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_you_can_say_send_revise_edit_discard),
                    getSavedText(ConstantValues.actionSend), getSavedText(ConstantValues.actionRevise), getSavedText(ConstantValues.actionEdit),
                    getSavedText(ConstantValues.actionDiscard)))
        } else if (state == stateSayPhoneOrName) {
            // Short notation swaps in the shorter resource for the name-or-phone and speak-message
            // prompts.
            text.append(if (isShortNotation) ContextKeeper.appContext.getString(R.string.msg_begin) else ContextKeeper.appContext.getString(R.string.msg_say_phone_or_contact))
        } else if (state == stateSpeakMessage) {
            text.append(if (isShortNotation) ContextKeeper.appContext.getString(R.string.msg_speak_message) else ContextKeeper.appContext.getString(R.string.msg_speak_your_message))
        } else if (state == stateMessageSent) {
            text.append(ContextKeeper.appContext.getString(R.string.msg_sent))
        } else if (state == stateCallOrText) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_two), getSavedText(ConstantValues.actionCall), getSavedText(ConstantValues.actionText)))
        }
        return text.toString()
    }

    /**
     * Builds the on-screen and recognizer hint for a state. Unlike getPromptText, it covers
     * noContactOrPhoneFound, with the yes and no words, and it ignores short notation.
     */
    private fun getHintText(state: String?): String {
        val text = StringBuilder()
        if (state == stateNothing) {
            //Nothing to hint.
        } else if (state == stateReadIgnoreExit) {
            // The four-slot format is shared by the repeat and send states, and the three-slot
            // format is shared with the call-or-text prompt.
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_three), getSavedText(ConstantValues.actionRead), getSavedText(ConstantValues.actionIgnore), getSavedText(ConstantValues.actionExit)))
        } else if (state == stateSayPhoneOrName) {
            text.append(ContextKeeper.appContext.getString(R.string.msg_hint_name_or_phone))
        } else if (state == stateRepeatReplyCall) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_four), getSavedText(ConstantValues.actionRepeat), getSavedText(ConstantValues.actionReply), getSavedText(ConstantValues.actionCall), getSavedText(ConstantValues.actionDismiss)))
        } else if (state == stateSendRevise) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_four), getSavedText(ConstantValues.actionSend), getSavedText(ConstantValues.actionRevise), getSavedText(ConstantValues.actionEdit), getSavedText(ConstantValues.actionDiscard)))
        } else if (state == stateSpeakMessage) {
            text.append(ContextKeeper.appContext.getString(R.string.msg_speak_your_message))
        } else if (state == stateCallOrText) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_two), getSavedText(ConstantValues.actionCall), getSavedText(ConstantValues.actionText)))
        } else if (state == stateNoContactFound) {
            text.append(String.format(Locale.getDefault(), ContextKeeper.appContext.getString(R.string.msg_hint_two), getSavedText(ConstantValues.actionYes), getSavedText(ConstantValues.actionNo)))
        }
        return text.toString()
    }

    fun sendMessage(message: Message) {
        UiEvent.poster.sendMessage(message)
    }

    private fun createRecognizerIntent(): Intent {
        // The hint comes from the state already stored, so callers set currentState before
        // building the intent, as onUtteranceDone does.
        val hint = getHintText(getCurrentState())
        if (TextUtils.isEmpty(hint)) {
            AppUtils.logError("Missing state is: " + getCurrentState())
        }
        // A side effect of building the intent: the same hint is also shown as help text.
        UiEvent.poster.showHelpText(hint)
        // A locale saved in AppPrefs takes precedence over the device default.
        var deviceLocale = AppPrefs.getLocale()
        if (deviceLocale == null) {
            deviceLocale = Locale.getDefault()
        }
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        val localeString: String?
        localeString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            deviceLocale!!.toLanguageTag()
        } else {
            deviceLocale!!.toString()
        }
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeString)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, ContextKeeper.appContext.packageName)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint)
        // Up to five alternatives are requested; onSpeechResults tries them in order, and the
        // dictation step uses only the first.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
        if (useDictationMode) {
            // The longer minimum length of 5000 ms and dictation mode apply only while the user is
            // dictating a message, not to one-word commands.
            if (stateSpeakMessage == getCurrentState()) {
                intent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 5000L)
                intent.putExtra("android.speech.extra.DICTATION_MODE", true)
            }
        }
        AppUtils.logDebug("FlowManager:getRecognizerIntent()")
        return intent
    }

    /**
     * Runs after the first init block and all the property initializers above, so savedTexts
     * exists when loadSavedTexts runs at the end. Each setting read here can be reloaded later
     * through the matching refresh method.
     */
    init {
        Logger.log("FlowManager:init()")
        unreadMessages = ArrayList<Message>()
        longPauseMs = 750
        shortPauseMs = 400
        useShortNotation = AppPrefs.isUseShortNotation()
        speechRate = AppPrefs.getVoiceSpeed()
        useDictationMode = AppPrefs.isIncreaseDelay()
        readMessagesAutomatically = AppPrefs.isBackgroundColorRepeat()
        // Contacts are read once, when the object is first used, and nothing else in this object
        // reloads them.
        people = PersonUtils.getPeople(ContextKeeper.appContext)
        dictionaryItems = DictionaryRepository.getItems(ContextKeeper.appContext)
        loadSavedTexts()
    }
}
