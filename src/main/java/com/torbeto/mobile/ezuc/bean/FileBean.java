package com.torbeto.mobile.ezuc.bean;

/**
 * A file message the user sends (fileContent is the base64 thumbnail); stored like any other chat
 * message.
 */
public class FileBean extends Message {
}
