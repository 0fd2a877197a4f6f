package com.torbeto.ezuc.client.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * Image helpers: scaled icons, photos with overlays, the composite picture of a chat room and
 * the square thumbnail sent to the server as a personal photo.
 */
public class GraphicUtil {
	/** Side in pixels of the square photo thumbnail made by cropImageAsBase64. */
	public static final int THUMBNAIL_SIZE = 200;
	/** Most member photos shown in the picture of a chat room (a 2 by 2 grid). */
	private static final int MAX_ROOM_PHOTOS = 4;
	private static final int ROOM_IMAGE_SIZE = 100;

	private GraphicUtil() {
	}

	/** The image scaled smoothly to width by height. */
	public static ImageIcon getScaledIcon(Image image, int width, int height) {
		return new ImageIcon(getScaledImage(image, width, height));
	}

	/**
	 * The class-path image at path (for example "images/phone/dial.png"; a leading "/" is
	 * allowed) scaled to width by height; null when there is no such resource.
	 */
	public static ImageIcon getScaledIcon(String path, int width, int height) {
		URL url = path.startsWith("/") ? GraphicUtil.class.getResource(path)
				: GraphicUtil.class.getClassLoader().getResource(path);
		if (url == null) {
			Log.w(GraphicUtil.class.getSimpleName(), "image not found: " + path);
			return null;
		}
		return getScaledIcon(new ImageIcon(url).getImage(), width, height);
	}

	/**
	 * The photo scaled to width by height, clipped to a circle when rounded, with the presence
	 * icon (if any) at its lower right corner.
	 */
	public static Image getPresencedPersonalPhoto(int width, int height, Image photo, Image presenceIcon, boolean rounded) {
		return getPresencedPersonalPhoto(width, height, photo, presenceIcon, rounded, null, null, null);
	}

	/**
	 * As the five-argument form, with up to three more overlays, each at half the size: at the
	 * lower left, the upper left and the upper right corner (for example an unread badge).
	 */
	public static Image getPresencedPersonalPhoto(int width, int height, Image photo, Image presenceIcon, boolean rounded,
			Image lowerLeftIcon, Image upperLeftIcon, Image upperRightIcon) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (photo != null) {
			if (rounded) {
				g.setClip(new Ellipse2D.Float(0, 0, width, height));
			}
			g.drawImage(photo, 0, 0, width, height, null);
			g.setClip(null);
		}
		int w2 = width / 2;
		int h2 = height / 2;
		if (presenceIcon != null) {
			g.drawImage(presenceIcon, width - w2, height - h2, w2, h2, null);
		}
		if (lowerLeftIcon != null) {
			g.drawImage(lowerLeftIcon, 0, height - h2, w2, h2, null);
		}
		if (upperLeftIcon != null) {
			g.drawImage(upperLeftIcon, 0, 0, w2, h2, null);
		}
		if (upperRightIcon != null) {
			g.drawImage(upperRightIcon, width - w2, 0, w2, h2, null);
		}
		g.dispose();
		return bi;
	}

	/**
	 * The picture of a chat room: the photos of up to four members (the user left out) in a
	 * 2 by 2 grid; one member's photo fills the picture, and a room without other members gets
	 * the chat-room icon. contactsMap (may be null) holds contacts already looked up by jid;
	 * each member photo is grey and/or round as asked (see ContactManager.getContactImage).
	 */
	public static Image getChatRoomImage(Context ctx, List<String> participantJids, HashMap<String, LiteContact> contactsMap,
			boolean gray, boolean round) {
		String myJid = PreferencesUtil.getUserJid(ctx);
		List<Image> photos = new ArrayList<>();
		if (participantJids != null) {
			for (String jid : participantJids) {
				if (photos.size() == MAX_ROOM_PHOTOS) {
					break;
				}
				if (jid == null || jid.equalsIgnoreCase(myJid)) {
					continue;
				}
				LiteContact contact = contactsMap != null ? contactsMap.get(jid) : null;
				if (contact == null) {
					contact = ContactManager.getContact(ctx, jid);
				}
				Image img = contact != null ? ContactManager.getContactImage(contact, ROOM_IMAGE_SIZE / 2, gray, round) : null;
				photos.add(img != null ? img : UIConstants.ICON_PERSON48.getImage());
			}
		}
		if (photos.isEmpty()) {
			return UIConstants.ICON_CHATROOM_48.getImage();
		}
		if (photos.size() == 1) {
			return getScaledImage(photos.get(0), ROOM_IMAGE_SIZE, ROOM_IMAGE_SIZE);
		}
		BufferedImage bi = new BufferedImage(ROOM_IMAGE_SIZE, ROOM_IMAGE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int half = ROOM_IMAGE_SIZE / 2;
		for (int i = 0; i < photos.size(); i++) {
			int col = i % 2;
			int row = i / 2;
			// With three photos the third one is centred in the lower row.
			int x = (photos.size() == 3 && i == 2) ? half / 2 : col * half;
			int y = photos.size() == 2 ? half / 2 : row * half;
			g.drawImage(photos.get(i), x, y, half, half, null);
		}
		g.dispose();
		return bi;
	}

	/**
	 * The image scaled to fit width by height with its proportions kept, centred on a
	 * transparent width by height canvas.
	 */
	public static BufferedImage createScaledCenterImage(BufferedImage image, int width, int height) {
		BufferedImage bi = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = (int) Math.round(image.getWidth() * scale);
		int h = (int) Math.round(image.getHeight() * scale);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return bi;
	}

	/**
	 * Reads the image file and makes its square thumbnail; see cropImageAsBase64(BufferedImage).
	 */
	public static Map<String, Object> cropImageAsBase64(File imageFile) throws IOException {
		BufferedImage image = ImageIO.read(imageFile);
		if (image == null) {
			throw new IOException("not an image: " + imageFile);
		}
		return cropImageAsBase64(image);
	}

	/**
	 * Crops the middle square of the image, scales it to THUMBNAIL_SIZE and encodes it as a
	 * JPEG in Base64. The map holds "base64Image" (String), "width" and "height" (Integer).
	 */
	public static Map<String, Object> cropImageAsBase64(BufferedImage image) throws IOException {
		int side = Math.min(image.getWidth(), image.getHeight());
		int x = (image.getWidth() - side) / 2;
		int y = (image.getHeight() - side) / 2;
		int size = Math.min(side, THUMBNAIL_SIZE);
		BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setComposite(AlphaComposite.Src);
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setComposite(AlphaComposite.SrcOver);
		g.drawImage(image, 0, 0, size, size, x, y, x + side, y + side, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		Map<String, Object> result = new HashMap<>();
		result.put("base64Image", Base64.getEncoder().encodeToString(out.toByteArray()));
		result.put("width", size);
		result.put("height", size);
		return result;
	}

	private static Image getScaledImage(Image image, int width, int height) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return bi;
	}
}
