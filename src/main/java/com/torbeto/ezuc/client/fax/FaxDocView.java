/*
 * The table model's docs list is replaced by reload, which reads UCDBFaxDoc and hands the result
 * to the event thread. reload is called from the constructor, on each tab selection and on every
 * FAX_CHANGED broadcast. A mouse press selects the row under the pointer, then either shows the
 * context menu or, on a double click, calls openFaxDoc. As a DeleteFaxDocService, the panel serves
 * DeleteFaxDocAction: it looks up documents by id in the store, parents the confirm dialog and
 * removes the deleted row through cleanMsgUI without a full reload. The renderer reads the same
 * docs list by row to pick fonts and icons.
 */
package com.torbeto.ezuc.client.fax;

import com.torbeto.ezuc.bean.web.LiteFaxDoc;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.chat.DeleteFaxDocService;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.chat.DownloadFileTaskCallBack;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.BroadcastEvent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The "fax" tab: the fax documents of the local store (UCDBFaxDoc, synced by fax.listFaxDoc),
 * newest first, unread incoming ones in bold. A double click opens a document (marks it read and
 * shows its file, downloaded once into the app folder); the right button offers open, delete and,
 * for outgoing documents, resend (failed or cancelled) and cancel (still sending).
 */
public class FaxDocView extends JPanel implements DeleteFaxDocService {
	private static final long serialVersionUID = 1L;
	/** Remote mark type of a fax document to mark read on the server (see faxUpdateReadStatus). */
	static final int REMOTE_MARK_READ_FAX_DOC = 13;

	private final FaxDocTableModel model = new FaxDocTableModel();
	private final JTable table;

	public FaxDocView() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		table = new JTable(model);
		table.setRowHeight(36);
		table.setFont(UIConstants.FONT_14_PLAIN);
		table.setShowVerticalLines(false);
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new FaxDocCellRenderer());
		// Column 0 holds only the direction icon, so it is kept narrow.
		table.getColumnModel().getColumn(0).setMaxWidth(40);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// rowAtPoint gives -1 below the last row, where a press does nothing.
				int row = table.rowAtPoint(e.getPoint());
				if (row < 0) {
					return;
				}
				table.setRowSelectionInterval(row, row);
				// No sorter is installed, so the view row is also the index into docs.
				LiteFaxDoc doc = model.docs.get(row);
				if (SwingUtilities.isRightMouseButton(e)) {
					showMenu(doc, e);
				} else if (e.getClickCount() == 2) {
					openFaxDoc(doc);
				}
			}
		});
		UCScrollPane scrollPane = new UCScrollPane(18);
		scrollPane.setViewportView(table);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		add(scrollPane, BorderLayout.CENTER);

		// This also hears the FAX_CHANGED broadcasts the view sends itself after marking a
		// document read or deleting one.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reload();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastEvent.FAX_CHANGED);
		UCChatClient.context.registerReceiver(receiver, filter);
		reload();
	}

	/**
	 * Both a first and a repeated selection reload.
	 */
	public void onTabSelected(boolean twice) {
		reload();
	}

	public void onTabUnselected() {
	}

	/**
	 * The store is read on the calling thread; on failure the error is logged and the table keeps
	 * its old rows.
	 */
	private void reload() {
		final List<LiteFaxDoc> docs;
		try {
			docs = UCDBFaxDoc.getFaxDocList(UCChatClient.context);
		} catch (Throwable t) {
			Log.e(FaxDocView.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			// The list is swapped on the event thread, so the model and the renderer never see it
			// change in the middle of a paint.
			model.docs = docs;
			model.fireTableDataChanged();
		});
	}

	private void showMenu(final LiteFaxDoc doc, MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem open = new JMenuItem(I18NUtil.getString("fax_doc_btn_open"));
		open.addActionListener(a -> openFaxDoc(doc));
		menu.add(open);
		menu.add(new JMenuItem(new DeleteFaxDocAction(this, doc.getId())));
		// Direction 1 is an outgoing fax here. Resend is offered only for failed or cancelled ones
		// and cancel only for those still sending or waiting, so the two never appear together.
		if (doc.getDirection() == 1 && ("FAILED".equals(doc.getStatus()) || "CANCELLED".equals(doc.getStatus()))) {
			JMenuItem resend = new JMenuItem(I18NUtil.getString("fax_doc_btn_resend"));
			resend.addActionListener(a -> WebAgent.getInstance().resendFaxDoc(doc.getId()));
			menu.add(resend);
		}
		if (doc.getDirection() == 1 && ("SENDING".equals(doc.getStatus()) || "WAITING".equals(doc.getStatus()))) {
			JMenuItem cancel = new JMenuItem(I18NUtil.getString("fax_doc_btn_cancel"));
			cancel.addActionListener(a -> WebAgent.getInstance().cancelFaxDoc(doc.getId()));
			menu.add(cancel);
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Marks an unread document read (locally, and on the server with a remote mark type 13 kept
	 * until it answers), then opens its file, downloading it first when it is not in the app
	 * folder yet.
	 */
	void openFaxDoc(LiteFaxDoc doc) {
		Context ctx = UCChatClient.context;
		// Only the first opening of an unread document marks it and sends the broadcast that
		// reloads the table and removes the bold.
		if (!doc.isReadFlag()) {
			UCDBFaxDoc.markFaxDocAsRead(ctx, doc.getId());
			UCDBRemoteMark.addRemoteMark(ctx, REMOTE_MARK_READ_FAX_DOC, doc.getId());
			WebAgent.getInstance().markFaxDocAsRead(doc.getId());
			BroadcastUtil.sendFaxChangedEvent(ctx);
		}
		// The file is named <id>-<name> in the fax folder, with \ / : * ? " < > | replaced by "_";
		// for example, id 42 and name "a/b.pdf" give "42-a_b.pdf", and a null name gives "42-fax".
		final File file = new File(new File(FileUtil.getAppRootDir(), "fax"),
				doc.getId() + "-" + (doc.getFileName() == null ? "fax" : doc.getFileName().replaceAll("[\\\\/:*?\"<>|]", "_")));
		// A stored file is reused only when its length equals the document size; any other length
		// is downloaded again.
		if (file.exists() && file.length() == doc.getFileSize()) {
			openFile(file);
			return;
		}
		String url = "https://" + CommonUtil.getHttpsIpPort(ctx) + "/ucrm/fax/downloadFaxDoc?id=" + doc.getId();
		new DownloadFileTask(ctx, url, file, doc.getFileSize(), new DownloadFileTaskCallBack() {
			public void onFileLengthGot(int size) {
			}

			public void onProgressUpdated(int progress) {
			}

			public void onDownloadFileStarted() {
			}

			// Only completion, failure and not-found are handled; progress and cancellation are
			// ignored.
			public void onDownloadFileCompleted() {
				openFile(file);
			}

			public void onDownloadFileCancelled() {
			}

			public void onDownloadFileFailed() {
				ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
			}

			public void onDownloadFileNotFound() {
				ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
			}
		}).start();
	}

	private static void openFile(File file) {
		try {
			// Opens the file with the desktop's default application; a failure is only logged.
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			Log.e(FaxDocView.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
		}
	}

	@Override
	public Component getParentPanel() {
		return this;
	}

	@Override
	public void cleanMsgUI(final long faxDocId) {
		// Runs on the event thread and removes the first row with this id, firing a single-row
		// delete; if no row matches, nothing changes.
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < model.docs.size(); i++) {
				if (model.docs.get(i).getId() == faxDocId) {
					model.docs.remove(i);
					model.fireTableRowsDeleted(i, i);
					return;
				}
			}
		});
	}

	@Override
	public LiteFaxDoc getFaxDocById(final long faxDocId) {
		// Reads the store, not the table, so a document that is no longer stored gives null and
		// the delete action stops.
		return UCDBFaxDoc.getFaxDoc(UCChatClient.context, faxDocId);
	}

	static class FaxDocTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * The entries are message keys resolved in getColumnName; column 0, the icon column, has
		 * no header.
		 */
		private static final String[] COLUMNS = { "", "fax_doc_column_file", "fax_doc_column_number",
				"fax_doc_column_pages", "fax_doc_column_status", "fax_doc_column_time" };
		/**
		 * Replaced by reload, shrunk by cleanMsgUI and read by the renderer, which indexes it with
		 * the same row numbers as the table.
		 */
		List<LiteFaxDoc> docs = new ArrayList<LiteFaxDoc>();

		public int getRowCount() {
			return docs.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "" : I18NUtil.getString(COLUMNS[column]);
		}

		public Object getValueAt(int row, int column) {
			LiteFaxDoc doc = docs.get(row);
			switch (column) {
			case 0:
				// Direction 0 gets the inbox icon; any other value gets the outbox icon.
				return GraphicUtil.getScaledIcon(doc.getDirection() == 0 ? "images/fax/inbox.png" : "images/fax/outbox.png", 20, 20);
			case 1:
				return doc.getFileName();
			case 2:
				return doc.getFaxNumber();
			case 3:
				return String.valueOf(doc.getPages());
			case 4:
				// The status is lowercased into a message key; for example, "FAILED" becomes
				// "fax_doc_status_failed".
				return doc.getStatus() == null ? "" : I18NUtil.getString("fax_doc_status_" + doc.getStatus().toLowerCase());
			default:
				// Column 5, the time, is the default case.
				return DateTimeUtil.getTimeStr(doc.getReceiveTime(), true);
			}
		}
	}

	/**
	 * Icons for the direction and the file type; unread incoming documents in bold.
	 */
	static class FaxDocCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// An icon is handed over as empty text so its toString is not shown as the cell text.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value instanceof Icon ? "" : value,
					isSelected, hasFocus, row, column);
			LiteFaxDoc doc = ((FaxDocTableModel) table.getModel()).docs.get(row);
			// The icon is reset because the same label renders every cell.
			label.setIcon(null);
			if (value instanceof Icon) {
				label.setIcon((Icon) value);
				label.setHorizontalAlignment(CENTER);
			} else {
				label.setHorizontalAlignment(LEFT);
			}
			if (column == 1) {
				// The file column gets the icon of the file's extension; for example, an extension
				// "PDF" looks for "images/fax/file_format_pdf.png", and a missing resource falls
				// back to the unknown-format icon.
				String ext = FileUtil.getFileExtension(doc.getFileName() == null ? "" : doc.getFileName());
				String path = "images/fax/file_format_" + (ext == null ? "" : ext.toLowerCase()) + ".png";
				if (FaxDocView.class.getClassLoader().getResource(path) == null) {
					path = "images/fax/file_format_unknown.png";
				}
				label.setIcon(GraphicUtil.getScaledIcon(path, 20, 20));
			}
			boolean unread = doc.getDirection() == 0 && !doc.isReadFlag();
			// The whole row of an unread incoming document is bold; outgoing documents are never
			// bold.
			label.setFont(label.getFont().deriveFont(unread ? Font.BOLD : Font.PLAIN));
			return label;
		}
	}
}
