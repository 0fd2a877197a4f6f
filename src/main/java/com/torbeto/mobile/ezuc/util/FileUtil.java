package com.torbeto.mobile.ezuc.util;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * Folders of the client under the app root (user home + AppConstUtil.DATA_DIR_NAME), file names
 * and image reading. Each folder is created when asked for.
 */
public class FileUtil {

	public static final String TEMP_DIR_NAME = "temp";
	public static final String BULLETIN_DIR_NAME = "bulletin";
	public static final String MESSAGE_CHANNEL_DIR_NAME = "messageChannel";

	private static File dir(File dir) {
		dir.mkdirs();
		return dir;
	}

	public static File getAppRootDir() {
		return dir(new File(System.getProperty("user.home"), AppConstUtil.DATA_DIR_NAME));
	}

	public static File getTempDir() {
		return dir(new File(getAppRootDir(), TEMP_DIR_NAME));
	}

	/**
	 * Folder of one bulletin's subject photo and attachments.
	 */
	public static File getBulletinDir(long bulletinId) {
		return dir(new File(new File(getAppRootDir(), BULLETIN_DIR_NAME), String.valueOf(bulletinId)));
	}

	public static File getBulletinSubjectPhotoFile(long bulletinId) {
		return new File(getBulletinDir(bulletinId), "subject");
	}

	public static File getBulletinAttachmentFile(long bulletinId, int index) {
		return new File(getBulletinDir(bulletinId), "attachment_" + index);
	}

	public static boolean existBulletinSubjectPhoto(long bulletinId) {
		return getBulletinSubjectPhotoFile(bulletinId).isFile();
	}

	public static void deleteBulletinSubjectPhoto(long bulletinId) {
		getBulletinSubjectPhotoFile(bulletinId).delete();
	}

	public static void deleteBulletinAttachment(long bulletinId, int index) {
		getBulletinAttachmentFile(bulletinId, index).delete();
	}

	public static File getMessageChannelPhotoFile(long channelId) {
		return new File(dir(new File(getAppRootDir(), MESSAGE_CHANNEL_DIR_NAME)), channelId + ".png");
	}

	public static void deleteMessageChannelPhoto(long channelId) {
		getMessageChannelPhotoFile(channelId).delete();
	}

	/**
	 * The text after the last dot of the name, lower case; "" when there is none.
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null)
			return "";
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * Turns an image as its EXIF orientation code says it must be turned to stand upright: 3 a
	 * half turn, 6 a quarter turn clockwise, 8 a quarter turn counter-clockwise; any other code
	 * returns the image as it is.
	 */
	public static BufferedImage rotate(BufferedImage image, int orientation) {
		int w = image.getWidth();
		int h = image.getHeight();
		AffineTransform t = new AffineTransform();
		int newW = w;
		int newH = h;
		switch (orientation) {
		case 3:
			t.translate(w, h);
			t.rotate(Math.PI);
			break;
		case 6:
			newW = h;
			newH = w;
			t.translate(h, 0);
			t.rotate(Math.PI / 2);
			break;
		case 8:
			newW = h;
			newH = w;
			t.translate(0, w);
			t.rotate(-Math.PI / 2);
			break;
		default:
			return image;
		}
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
		BufferedImage dest = new BufferedImage(newW, newH, type);
		Graphics2D g = dest.createGraphics();
		g.drawImage(image, t, null);
		g.dispose();
		return dest;
	}

	/**
	 * Reads an image file and turns it upright by its EXIF orientation. Null when the file is not
	 * an image.
	 */
	public static BufferedImage readFileHandleExif(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		if (image == null)
			return null;
		int orientation = 1;
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(file);
			ExifIFD0Directory exif = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
			if (exif != null && exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
				orientation = exif.getInt(ExifIFD0Directory.TAG_ORIENTATION);
		} catch (Exception e) {
			Log.w(FileUtil.class.getSimpleName(), "no EXIF orientation in " + file.getName() + ": " + e.getMessage());
		}
		return rotate(image, orientation);
	}
}
