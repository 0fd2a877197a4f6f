/*
 * Helpers that open a chat room in the Swing UI and derive media metadata: base64 thumbnails from
 * images or from a frame of an MP4 video, and durations of WAV and MP4 files in milliseconds. The
 * media methods read files through jcodec channels, close them in finally blocks, and log any
 * failure before returning a fallback of null or 0 instead of throwing. genThumbnailVideo grabs a
 * frame and hands it, with the track's orientation, to the BufferedImage overload of
 * genThumbnailPhoto.
 */
package com.torbeto.mobile.ezuc.util;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jcodec.api.FrameGrab;
import org.jcodec.codecs.wav.WavDemuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.AWTUtil;

public class AppUtils {
	
	/**
	 * Returns false once the chat room is queued to open, and true when jid is blank or ctx is
	 * null, so true marks the rejected case. The room data is prepared synchronously before the UI
	 * call is queued with invokeLater to run on the Swing event thread.
	 */
	public static boolean startChat(Context ctx, String jid) {
		if (TextUtils.isNotBlank(jid) && ctx!=null) {
			ChatRoomManager.checkAndGenerateChatRoomData(ctx, jid, null, true, false);
			final Intent intent = new Intent();
			intent.putExtra("NO_RELOAD_IF_OPEN", true);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					UCChatClient.getInstance().getMainPanel().showChatroom(jid, intent);
				}});
			return false;
		} else {
			Log.e(AppUtils.class.getSimpleName(), "Invalid parameters for chat!");
		}
		return true;
	}
	
	/**
	 * Catches Throwable, so errors as well as exceptions yield null after logging; a result map
	 * without a "base64Image" entry also gives null.
	 */
	public static String genThumbnailPhoto(File imageFile) {
		String str = null;
		try {
			final Map<String, Object> base64ImageData = GraphicUtil.cropImageAsBase64(imageFile);
			str = (String)base64ImageData.get("base64Image");
		} catch(Throwable t) {
			Log.e(AppUtils.class.getSimpleName(), "ERROR:"+t.getMessage(), t);
		}
		return str;
	}
	
	public static String genThumbnailPhoto(BufferedImage originalImage, DemuxerTrackMeta.Orientation rotation) {
		String str = null;
		try {
			// Rotation is applied before cropping; a null or unmatched orientation leaves the
			// image as given.
			BufferedImage dest = originalImage;
			// The second argument of rotate is an EXIF orientation code
			if (rotation==DemuxerTrackMeta.Orientation.D_0) {
				dest = FileUtil.rotate(originalImage, 1);
			} else
			if (rotation==DemuxerTrackMeta.Orientation.D_90) {
				dest = FileUtil.rotate(originalImage, 6);
			} else
			if (rotation==DemuxerTrackMeta.Orientation.D_180) {
				dest = FileUtil.rotate(originalImage, 3);
			} else
			if (rotation==DemuxerTrackMeta.Orientation.D_270) {
				dest = FileUtil.rotate(originalImage, 8);
			}
			final Map<String, Object> base64ImageData = GraphicUtil.cropImageAsBase64(dest);
			str = (String)base64ImageData.get("base64Image");
		} catch(Throwable t) {
			Log.e(AppUtils.class.getSimpleName(), "ERROR:"+t.getMessage(), t);
		}
		return str;
	}
	
	public static long getWavDuration(File wavFile) {
		WavDemuxer dm = null;
		SeekableByteChannel bc = null;
		try {
			bc = NIOUtils.readableChannel(wavFile);
			dm = new WavDemuxer(bc);
			final double durationInSercond = dm.getMeta().getTotalDuration();
			
			// Seconds are scaled to milliseconds and truncated by longValue, for example 2.5678 s
			// becomes 2567 ms. A return of 0 can mean either a failed read or a zero duration.
			return Double.valueOf(durationInSercond*1000).longValue();
		} catch (Exception ex) {
			Log.e(AppUtils.class.getSimpleName(), "ERROR:"+ex.getMessage(), ex);
			return 0;
		} finally {
			if(dm!=null) {
				try {
					dm.close();
				} catch (IOException e) {}
			}
			// This finally block also runs after the return above, closing the demuxer first and
			// then the underlying channel.
			NIOUtils.closeQuietly(bc);
		}

	}
	
	public static long getVideoDuration(File videoFile) {
		MP4Demuxer dm = null;
		SeekableByteChannel bc = null;
		try {
			bc = NIOUtils.readableChannel(videoFile);
			dm = MP4Demuxer.createMP4Demuxer(bc);
			final DemuxerTrack vt = dm.getVideoTrack();
			final double durationInSercond = vt.getMeta().getTotalDuration();
			
			// Same conversion as for WAV files, but taken from the video track's metadata rather
			// than the whole file's.
			return Double.valueOf(durationInSercond*1000).longValue();
		} catch (Exception ex) {
			Log.e(AppUtils.class.getSimpleName(), "ERROR:"+ex.getMessage(), ex);
			return 0;
		} finally {
			if(dm!=null) {
				try {
					dm.close();
				} catch (IOException e) {}
			}
			NIOUtils.closeQuietly(bc);
		}
	}
	
	public static String genThumbnailVideo(File videoFile) {
		final int frameNumber = 10;
		FileChannelWrapper ch = null;
		try {
			ch = NIOUtils.readableChannel(videoFile);
			FrameGrab grab = FrameGrab.createFrameGrab(ch);
			final DemuxerTrackMeta.Orientation rotation = grab.getVideoTrack().getMeta().getOrientation();			
		    
			// The frame at index 10 is decoded with a precise seek, converted to a BufferedImage
			// and passed on with the track orientation, so rotation happens before the thumbnail
			// is cropped.
			final Picture picture = grab.seekToFramePrecise(frameNumber).getNativeFrame();
			return genThumbnailPhoto(AWTUtil.toBufferedImage(picture), rotation);
		} catch (Exception ex) {
			Log.e(AppUtils.class.getSimpleName(), "ERROR:"+ex.getMessage(), ex);
			return null;
		} finally {
			// Only the channel is closed here; on failure the method has already logged and
			// returned null.
			NIOUtils.closeQuietly(ch);
			
		}
	}
	
}
