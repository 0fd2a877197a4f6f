/*
 * Shows one bulletin in a vertically scrolling grid, reading its header and detail from
 * UCDBBulletin by the id in mBulletinId. reloadContent swaps the id and then runs updateStatus,
 * updateDetails and updatePhoto. When called from another thread, each of these re-posts itself to
 * the Swing thread. A detail with no content is asked for from WebAgent, and a missing photo file
 * starts a GetBulletinSubjectPhotoTask. An attachment is downloaded once into a per-bulletin cache
 * file and then copied to a path the user picks.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.chat.DownloadFileTaskCallBack;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.manager.task.GetBulletinSubjectPhotoTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Body of the bulletin detail: subject, sender and time, mark toggle, the subject photo (LoadSubjectPhotoPanel),
 * the content and the attachments. The detail comes from the local store; when it has not been
 * saved yet it is asked for with WebAgent.getBulletinInfo and shown on BULLETIN_DETAIL_READY
 * (updateDetails). The reply handler downloads the subject photo (updatePhoto on
 * BULLETIN_SUBJECT_PHOTO_READY).
 */
public class BulletinArea extends JPanel {
	private static final long serialVersionUID = 3406926611170016424L;

	/**
	 * Every update method reads this id again when it runs. With null, updateStatus clears the
	 * labels, updateDetails shows the loading text and updatePhoto does nothing.
	 */
	private Long mBulletinId;
	private JLabel lblSubject;
	private JLabel lblTime;
	private JLabel lblReadCount;
	private JLabel lblMark;
	private LoadSubjectPhotoPanel photoPanel;
	private JEditorPane txtContent;
	private JPanel attachmentPanel;
	private JScrollPane scrollPane;
	/** Bulletins whose detail was asked for in this session, so each is asked once. */
	private final Set<Long> requestedDetails = new HashSet<Long>();

	/**
	 * initGUI has to run first, because reloadContent writes into photoPanel, the labels,
	 * txtContent and scrollPane, which would otherwise still be null.
	 */
	public BulletinArea(Long bulletinId) {
		this.mBulletinId = bulletinId;
		initGUI();
		reloadContent(bulletinId);
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		// Grid rows are 0 subject, 1 time, 2 read count, 3 photo, 4 content and 5 attachments.
		// lblMark sits in column 1 across rows 0 and 1. Row 6 is an empty label with weighty 1
		// that takes the spare height, so the rest stays at the top.
		JPanel content = new JPanel(new GridBagLayout());
		content.setBackground(Color.WHITE);
		content.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

		lblSubject = new JLabel();
		lblSubject.setFont(UIConstants.FONT_16_BOLD);
		content.add(lblSubject, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
		lblMark = new JLabel();
		lblMark.setCursor(UIConstants.CURSOR_HAND);
		lblMark.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				toggleMark();
			}
		});
		content.add(lblMark, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		lblTime = new JLabel();
		lblTime.setFont(UIConstants.FONT_12_PLAIN);
		lblTime.setForeground(UIConstants.COLOR_LIGHT_GRAY);
		content.add(lblTime, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
		lblReadCount = new JLabel();
		lblReadCount.setFont(UIConstants.FONT_12_PLAIN);
		lblReadCount.setForeground(UIConstants.COLOR_LIGHT_GRAY);
		content.add(lblReadCount, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));

		photoPanel = new LoadSubjectPhotoPanel();
		photoPanel.setVisible(false);
		content.add(photoPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 8, 0), 0, 0));

		txtContent = new JEditorPane();
		txtContent.setContentType("text/html");
		txtContent.setEditable(false);
		txtContent.setOpaque(false);
		txtContent.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		txtContent.setFont(UIConstants.FONT_14_PLAIN);
		content.add(txtContent, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));

		attachmentPanel = new JPanel();
		attachmentPanel.setLayout(new BoxLayout(attachmentPanel, BoxLayout.Y_AXIS));
		attachmentPanel.setOpaque(false);
		content.add(attachmentPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		content.add(new JLabel(), new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		scrollPane = new UCScrollPane(30);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(content);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Shows another bulletin: header, details and photo.
	 */
	public void reloadContent(Long bulletinId) {
		this.mBulletinId = bulletinId;
		// The photo panel is hidden before the lookups; updatePhoto shows it again only when the
		// new bulletin has a stored photo or its saved detail names one.
		photoPanel.cancelDownloadIfNotCompleted();
		photoPanel.setVisible(false);
		updateStatus();
		updateDetails();
		updatePhoto();
		// The reset is queued rather than run now, so it happens after the current event has put
		// in the new content, and the view starts at the top.
		SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(0));
	}

	/**
	 * Subject, sender, time, read count and the mark icon from the stored header. The update methods may
	 * be called from a broadcast thread; they run on the Swing thread.
	 */
	public void updateStatus() {
		// The re-posted call reads mBulletinId when it runs, not when it was posted, so it always
		// shows the latest bulletin.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateStatus);
			return;
		}
		LiteBulletinHeader header = mBulletinId == null ? null
				: UCDBBulletin.getBulletinHeader(UCChatClient.context, mBulletinId);
		if (header == null) {
			lblSubject.setText("");
			lblTime.setText("");
			lblReadCount.setText("");
			lblMark.setIcon(null);
			return;
		}
		lblSubject.setText(header.getSubject());
		String time = DateTimeUtil.getTimeStr(header.getStart(), false);
		// A blank sender is left out; otherwise the sender comes before the time with two spaces,
		// as in "<sender>  <time>".
		lblTime.setText(TextUtils.isBlank(header.getPublisherName()) ? time : header.getPublisherName() + "  " + time);
		lblReadCount.setText(String.format(I18NUtil.getString("bulletin_read_count"), header.getReadCount()));
		lblMark.setIcon(header.isMark() ? UIConstants.ICON_BULLETIN_MARKED : UIConstants.ICON_BULLETIN_UNMARKED);
		// The tooltip names what a click will do, which is the opposite of the current state: a
		// marked bulletin shows the unmark text.
		lblMark.setToolTipText(I18NUtil.getString(header.isMark() ? "bulletin_menu_unmark" : "bulletin_menu_mark"));
	}

	/**
	 * The mark is read from the store, not from the icon, so the toggle starts from the saved
	 * state. The icon is redrawn later by updateStatus when the status-changed event arrives.
	 */
	private void toggleMark() {
		LiteBulletinHeader header = mBulletinId == null ? null
				: UCDBBulletin.getBulletinHeader(UCChatClient.context, mBulletinId);
		if (header != null) {
			BulletinPanel.setBulletinMarked(header.getId(), !header.isMark());
		}
	}

	/**
	 * A stored detail row whose content is null counts as not yet fetched, the same as no row at
	 * all.
	 */
	private boolean isDetailSaved(LiteBulletinDetail detail) {
		return detail != null && detail.getContent() != null;
	}

	/**
	 * Content and attachments from the stored detail; a detail not saved yet is fetched.
	 */
	public void updateDetails() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateDetails);
			return;
		}
		// The list is cleared on every call, because this runs again on each detail-ready and
		// personal-info event and would otherwise add the attachment rows twice.
		attachmentPanel.removeAll();
		LiteBulletinDetail detail = mBulletinId == null ? null
				: UCDBBulletin.getBulletinDetail(UCChatClient.context, mBulletinId);
		if (!isDetailSaved(detail)) {
			txtContent.setText(toHtml(I18NUtil.getString("common_title_loading")));
			// A request goes out only when an id is set, the store already has a detail row for
			// it, and requestedDetails has not seen the id. With no detail row, the loading text
			// stays and nothing is fetched.
			if (mBulletinId != null && detail != null && requestedDetails.add(mBulletinId)) {
				WebAgent.getInstance().getBulletinInfo(mBulletinId);
			}
		} else {
			String content = detail.getContent();
			// Content whose trimmed text starts with "<" is used as HTML as it is; any other
			// content is escaped and wrapped by toHtml.
			txtContent.setText(content.trim().startsWith("<") ? content : toHtml(content));
			txtContent.setCaretPosition(0);
			for (LiteBulletinAttachment att : detail.getFiles()) {
				attachmentPanel.add(newAttachmentLabel(att));
			}
		}
		attachmentPanel.revalidate();
		attachmentPanel.repaint();
		revalidate();
		repaint();
	}

	/**
	 * Escapes the text and turns each newline into <br>. For example, "a & b", a newline, then "c"
	 * becomes <html><body>a &amp; b<br>c</body></html>.
	 */
	private static String toHtml(String text) {
		return "<html><body>" + StringEscapeUtils.escapeHtml4(text).replace("\n", "<br>") + "</body></html>";
	}

	/**
	 * The subject photo once downloaded; a detail that names a photo not stored yet (a failed
	 * download) has it fetched again.
	 */
	public void updatePhoto() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updatePhoto);
			return;
		}
		if (mBulletinId == null) {
			return;
		}
		// The stored file is checked first, so a photo already on disk is shown without reading
		// the detail.
		long id = mBulletinId;
		if (FileUtil.existBulletinSubjectPhoto(id)) {
			photoPanel.setVisible(true);
			photoPanel.showImage(FileUtil.getBulletinSubjectPhotoFile(id), "bulletin_" + id + "_subject");
			return;
		}
		LiteBulletinDetail detail = UCDBBulletin.getBulletinDetail(UCChatClient.context, id);
		// A download starts only for a saved detail that names a photo, and the panel becomes
		// visible at once. Every call made while the file is still missing starts another task.
		if (isDetailSaved(detail) && TextUtils.isNotBlank(detail.getSubjectPhoto())) {
			photoPanel.setVisible(true);
			GetBulletinSubjectPhotoTask task = new GetBulletinSubjectPhotoTask(UCChatClient.context, id,
					detail.getSubjectPhoto());
			TaskController.getInstance().addTask(task);
			task.start();
		} else {
			photoPanel.setVisible(false);
		}
	}

	/**
	 * Picks the unit in steps of 1024, with one decimal in the default locale: 1023 gives "1023
	 * B", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
	 */
	private static String sizeText(long size) {
		if (size < 1024) {
			return size + " B";
		}
		return size < 1024 * 1024 ? String.format("%.1f KB", size / 1024.0) : String.format("%.1f MB", size / 1048576.0);
	}

	private JLabel newAttachmentLabel(final LiteBulletinAttachment att) {
		// The label text is HTML, so the file name is escaped; a name containing < or & still
		// shows as typed.
		final JLabel label = new JLabel("<html><u>" + StringEscapeUtils.escapeHtml4(att.getFileName()) + "</u> ("
				+ sizeText(att.getFileSize()) + ")</html>", UIConstants.ICON_DEFAULT_FILE, JLabel.LEFT);
		label.setFont(UIConstants.FONT_14_PLAIN);
		label.setForeground(UIConstants.COLOR_DIALOG_ITEM_BLUE);
		label.setCursor(UIConstants.CURSOR_HAND);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		// The id is copied now, so a later click opens the attachment of the bulletin this label
		// was built for, even after reloadContent has changed mBulletinId.
		final long bulletinId = mBulletinId;
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				openAttachment(bulletinId, att);
			}
		});
		return label;
	}

	/**
	 * The attachment is downloaded once into the bulletin's folder, then saved where the user
	 * chooses.
	 */
	private void openAttachment(final long bulletinId, final LiteBulletinAttachment att) {
		// The cache path depends on the bulletin id and the attachment index, so a second click on
		// the same attachment skips the download.
		final File cacheFile = FileUtil.getBulletinAttachmentFile(bulletinId, att.getIndex());
		if (cacheFile.isFile()) {
			saveAttachmentAs(cacheFile, att.getFileName());
			return;
		}
		String url = att.getUrl();
		// A URL starting with "/" gets UC_PROTOCAL and the HTTPS host and port put in front of it.
		// Other URLs, and null, pass unchanged.
		if (url != null && url.startsWith("/")) {
			url = UCMobileConstants.UC_PROTOCAL + CommonUtil.getHttpsIpPort(UCChatClient.context) + url;
		}
		// Only completion, failure and not-found are acted on; start, length, progress and cancel
		// are ignored.
		new DownloadFileTask(UCChatClient.context, url, cacheFile, att.getFileSize(), new DownloadFileTaskCallBack() {
			@Override
			public void onFileLengthGot(int size) {
			}

			@Override
			public void onProgressUpdated(int progress) {
			}

			@Override
			public void onDownloadFileStarted() {
			}

			@Override
			public void onDownloadFileCompleted() {
				// The file chooser is opened through invokeLater, because Swing components belong
				// on the Swing thread.
				SwingUtilities.invokeLater(() -> saveAttachmentAs(cacheFile, att.getFileName()));
			}

			@Override
			public void onDownloadFileCancelled() {
			}

			@Override
			public void onDownloadFileFailed() {
				ToastUtil.show(UCChatClient.context, I18NUtil.getString("media_download_failed"), 20);
			}

			@Override
			public void onDownloadFileNotFound() {
				ToastUtil.show(UCChatClient.context, I18NUtil.getString("media_file_download_not_found"), 20);
			}
		}).start();
	}

	private void saveAttachmentAs(File cacheFile, String fileName) {
		JFileChooser chooser = new JFileChooser();
		// Suggests the attachment's own name in the chooser's current directory; if the user
		// cancels, nothing is copied.
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			// REPLACE_EXISTING lets the user overwrite a file they picked. The cached copy is kept
			// for later clicks.
			Files.copy(cacheFile.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e(BulletinArea.class.getSimpleName(), "save " + fileName + " failed: " + e.getMessage(), e);
			ToastUtil.show(UCChatClient.context, I18NUtil.getString("common_notice_update_failed"), 20);
		}
	}
}
