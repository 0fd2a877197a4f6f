/*
 * Gives a caller the parent component, a fax document looked up by id, and a way to clear that
 * document's UI.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;

import java.awt.Component;

public interface DeleteFaxDocService {
    Component getParentPanel();
    void cleanMsgUI(final long faxDocId);
    LiteFaxDoc getFaxDocById(final long faxDocId);
}
