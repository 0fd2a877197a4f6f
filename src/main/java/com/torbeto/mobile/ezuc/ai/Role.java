/*
 * Three speaker roles, stored on each Subtitle to mark who a line of text came from.
 */
package com.torbeto.mobile.ezuc.ai;

public enum Role {
    USER, AGENT, AI
}
