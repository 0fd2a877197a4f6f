/*
 * Declares a single callback that receives the AudioClipPlayer when its clip stops.
 */
package com.torbeto.ezuc.client.media;

public interface AudioClipPlayerListener {

    void onAudioClipStop(AudioClipPlayer avc);

}
