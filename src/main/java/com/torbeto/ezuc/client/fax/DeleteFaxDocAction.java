package com.torbeto.ezuc.client.fax;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.DeleteFaxDocService;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Deletes one fax document after a confirmation: the server is told (fax.deleteFaxDoc) with a
 * remote mark (type 14) kept until it answers, so a delete made offline is sent again later; the
 * local row goes at once.
 */
public class DeleteFaxDocAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/** Remote mark type of a fax document to delete on the server (see faxDeleteFaxDoc). */
	static final int REMOTE_MARK_DELETE_FAX_DOC = 14;
	private final DeleteFaxDocService service;
	private final long faxDocId;

	public DeleteFaxDocAction(DeleteFaxDocService service, long faxDocId) {
		super(I18NUtil.getString("common_btn_delete"));
		this.service = service;
		this.faxDocId = faxDocId;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		LiteFaxDoc doc = service.getFaxDocById(faxDocId);
		if (doc == null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(service.getParentPanel(),
				String.format(I18NUtil.getString("fax_doc_delete_confirm"), doc.getFileName()),
				I18NUtil.getString("common_btn_delete"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			return;
		}
		Context ctx = UCChatClient.context;
		UCDBRemoteMark.addRemoteMark(ctx, REMOTE_MARK_DELETE_FAX_DOC, faxDocId);
		WebAgent.getInstance().deleteFaxDoc(faxDocId);
		UCDBFaxDoc.deleteFaxDoc(ctx, faxDocId);
		service.cleanMsgUI(faxDocId);
		BroadcastUtil.sendFaxChangedEvent(ctx);
	}
}
