/*
 * Declares what message actions need from the chat view: the window and parent component, message
 * lookup by packet id, audio play and stop, cleanup of a message's UI, and opening a file. It also
 * keeps per-packet bookkeeping of download tasks and download URLs and takes progress, completion,
 * cancellation and failure notifications. It extends DomService, so implementers supply those
 * members too.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.chat.dom.UCThreadException;
import com.torbeto.mobile.ezuc.bean.Message;

import java.awt.Component;
import java.io.File;

import javafx.stage.Window;

public interface ActionService extends DomService {
    Window getWindow();
    Component getParentPanel();
    Message getMessageByPacketId(final String packetId);
    boolean isMsgPlayCurrent(final String packetId);
    void playAudioFile(final ElementAttrMap elementAttrMap, final Message message, final File audioFile, final int audioPlayType);
    void stopAudioFile() throws UCThreadException;
    void cleanMsgUI(final String packetId);

    void openFile(File file);

    boolean hasDownloadTask(String packetId);
    void registerDownloadMap(String packetId, DownloadFileTask downloadTask);
    void unregisterDownloadMap(String packetId);
    boolean hasDownloadUrl(String actionState);
    void registerDownloadUrlMap(String packetId, String actionState);
    void unregisterDownloadUrlMap(String packetId);
    void updateFileDownloadProgress(String packetId, int progress);
    void updateFileDownloadCompleted(String packetId);
    void updateFileDownloadCancelled(String packetId);
    void updateFileDownloadFailed(String packetId);
}
