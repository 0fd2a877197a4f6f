/*
 * The four kinds of chat room; callers switch on these constants.
 */
package com.torbeto.ezuc.client.chat;

public enum ChatroomType {
    SINGLE,
    MULTI,
    CONFERENCE,
    WECHAT;
}
