package com.fenlatec.rice.voice.text.flow;

/**
 * Ids of the spoken action words, used as keys of FlowManager's saved texts.
 */
public final class ConstantValues {
    public static final int actionText = 0;
    public static final int actionCall = 1;
    public static final int actionReply = 2;
    public static final int actionDiscard = 3;
    public static final int actionDismiss = 4;
    public static final int actionIgnore = 5;
    public static final int actionRead = 6;
    public static final int actionSend = 7;
    public static final int actionRepeat = 8;
    public static final int actionRevise = 9;
    public static final int actionEdit = 10;
    public static final int actionYes = 11;
    public static final int actionNo = 12;
    public static final int actionExit = 13;

    private ConstantValues() {
    }
}
