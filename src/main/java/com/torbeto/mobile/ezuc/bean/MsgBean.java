package com.torbeto.mobile.ezuc.bean;

/**
 * A text message the user sends; stored like any other chat message.
 */
public class MsgBean extends Message {
}
