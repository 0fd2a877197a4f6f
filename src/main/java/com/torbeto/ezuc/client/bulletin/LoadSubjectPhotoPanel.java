/*
 * Shows a subject photo in a panel that starts at 200 by 100 with a loading caption and a close
 * icon. showImage copies a cached file into the temp directory and decodes it into mImage. It then
 * switches to the Swing event thread to hide the caption, resize the panel to the image plus its
 * border, and ask the panel and its parent to lay out again. On every paint, paintComponent reads
 * mImage and draws it centred, scaled down to fit, on a white mat with a dark grey outline.
 * cancelDownloadIfNotCompleted stops the download task while it is still running.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LoadSubjectPhotoPanel extends JPanel implements ImageObserver {
    /**
     * Total extra width and height of the mat around the image; each side gets half, 8 pixels,
     * because both the mat and the image are centred.
     */
    private static final int BORDER_THICK = 16;
    private static final Image IMAGE_WAITING = UIConstants.ICON_LOADING24.getImage();
    
    private JLabel lblMessage;
    private BufferedImage mImage;
    private DownloadFileTask mDownloadTask;
    
    public LoadSubjectPhotoPanel() {
        initGUI();
    }

    private void initGUI() {
        try {
            setOpaque(false);
            setPreferredSize(new Dimension(200, 100));
            setMaximumSize(new Dimension(200, 100));
            setBackground(new java.awt.Color(255,128,128));
            SpringLayout thisLayout = new SpringLayout();
            this.setLayout(thisLayout);
            {
                lblMessage = new JLabel();
                // The caption spans the panel width less 20 pixels on each side and sits 20 pixels
                // above the bottom edge; with no NORTH constraint it keeps its preferred height.
                thisLayout.putConstraint(SpringLayout.WEST, lblMessage, 20, SpringLayout.WEST, this);
                thisLayout.putConstraint(SpringLayout.EAST, lblMessage, -20, SpringLayout.EAST, this);
                thisLayout.putConstraint(SpringLayout.SOUTH, lblMessage, -20, SpringLayout.SOUTH, this);
                add(lblMessage);
                lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
                lblMessage.setForeground(Color.WHITE);
                lblMessage.setFont(UIConstants.FONT_14_PLAIN);
                lblMessage.setText(I18NUtil.getString("common_title_loading"));
            }
            {
                JLabel lblClose = new JLabel();
                lblClose.setIcon(UIConstants.ICON_CLOSE);
                lblClose.setCursor(UIConstants.CURSOR_HAND);
                // Clicking the close icon only hides the panel; it does not cancel a download or
                // clear mImage.
                lblClose.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent evt) {
                        LoadSubjectPhotoPanel.this.setVisible(false);
                    }
                });
                thisLayout.putConstraint(SpringLayout.NORTH, lblClose, 6, SpringLayout.NORTH, this);
                thisLayout.putConstraint(SpringLayout.EAST, lblClose, -6, SpringLayout.EAST, this);
                add(lblClose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Acts only while isAlive reports true, so a null task or one that has already ended is left
     * alone.
     */
    public void cancelDownloadIfNotCompleted() {
        // 檢查下載過程是否有需要終止，若有放棄下載後續流程
        if (mDownloadTask != null && mDownloadTask.isAlive()) {
            mDownloadTask.cancel();
        }
    }
    
    /**
     * The free area is the panel size less BORDER_THICK, and the scale is the smaller of the two
     * axis ratios, capped at 1 so small images are never enlarged. Example: a 300x100 panel leaves
     * 284x84, and a 568x84 image gives ratios 0.5 and 1.0, so the display size is 284x42. A panel
     * smaller than BORDER_THICK gives a ratio of zero or less, and so a size of zero or less.
     */
    private Dimension countImageDisplaySize(BufferedImage image) {
        int compWidth = this.getWidth() - BORDER_THICK;
        int compHeight = this.getHeight() - BORDER_THICK;
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        // 計算出組件版面/圖片實際大小的縮放比，若小於 1(組件版面較圖片小)，則以此比例等比縮小圖片
        float fitRatio = Math.min((float) compWidth / imgWidth, (float) compHeight / imgHeight);
        // 以縮放比與 1 取最小值來縮放圖片，如此一來組件版面較圖片大時，圖片不放大，組件版面較圖片小時會等比縮小以符合組件版面
        float dispRatio = Math.min(1, fitRatio);
        // The float-to-int casts truncate, so display sizes round down.
        int imgDispWidth = (int) (imgWidth * dispRatio);
        int imgDispHeight = (int) (imgHeight * dispRatio);
        return new Dimension(imgDispWidth, imgDispHeight);
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // 繪製主題圖檔在組件畫面上
        if (mImage != null) {
            int width = this.getWidth();
            int height = this.getHeight();
            Dimension dispSize = countImageDisplaySize(mImage);
            int imgDispWidth = dispSize.width;
            int imgDispHeight = dispSize.height;
            // 取得繪製圖片背景外框(含圖片的白色邊框線)的左上 X/Y 座標位置
            int bgX = (width - imgDispWidth - BORDER_THICK) / 2;
            int bgY = (height - imgDispHeight - BORDER_THICK) / 2;
            // 繪製圖片背景填滿為白色
            g.setColor(Color.WHITE);
            // Both calls get the size less 1. fillRect covers exactly that many pixels, while
            // drawRect covers one more, so the outline spans the full image size plus
            // BORDER_THICK.
            g.fillRect(bgX, bgY, imgDispWidth + BORDER_THICK - 1, imgDispHeight + BORDER_THICK - 1);
            // 繪製圖片上下左右一致色的邊框線在背景填色上
            g.setColor(Color.DARK_GRAY);
            g.drawRect(bgX, bgY, imgDispWidth + BORDER_THICK - 1, imgDispHeight + BORDER_THICK - 1);
            // 取得繪製圖片本體的左上 X/Y 座標位置
            int imgX = (width - imgDispWidth) / 2;
            int imgY = (height - imgDispHeight) / 2;
            // 繪製圖片
            BufferedImage bi = GraphicUtil.createScaledCenterImage(mImage, 
                    imgDispWidth, imgDispHeight);
            g.drawImage(bi, imgX, imgY, imgDispWidth, imgDispHeight, this);
        }
    }

    /**
     * The cache file is copied into the temp directory under imageName, replacing any file of that
     * name, and decoded from there. An IOException is only printed, and mImage keeps its previous
     * value; then, as for a file that is not an image, the panel is left as it is.
     */
    public void showImage(File cacheFile, String imageName) {
        try {
            File imageFile = new File(FileUtil.getTempDir(), imageName);
            Files.copy(cacheFile.toPath(), imageFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            mImage = FileUtil.readFileHandleExif(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (mImage == null) {
            return;
        }
        // The label and size changes are posted to the Swing event thread whatever thread calls
        // showImage.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                lblMessage.setVisible(false);
                // Preferred and maximum size follow the full decoded image plus the border, not
                // the scaled size; if the layout gives less room, paintComponent scales the image
                // down.
                LoadSubjectPhotoPanel.this.setPreferredSize(new Dimension(mImage.getWidth() + BORDER_THICK, mImage.getHeight() + BORDER_THICK));
                LoadSubjectPhotoPanel.this.setMaximumSize(new Dimension(mImage.getWidth() + BORDER_THICK, mImage.getHeight() + BORDER_THICK));
                revalidate();
                repaint();
                // The parent is revalidated too, so its layout picks up the new preferred size.
                if (getParent() != null) {
                    getParent().revalidate();
                    getParent().repaint();
                }
            }
        });
    }

}
