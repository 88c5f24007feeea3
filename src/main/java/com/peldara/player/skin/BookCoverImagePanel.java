/*
 * Holds at most one loaded cover image and paints it scaled and centred. setCoverImageFileName
 * replaces the image and asks for a repaint, and paintComponent falls back to
 * Skin.defaultBookLargeImage whenever no cover is held. Nothing is drawn when neither image is
 * present or neither has a known size.
 */
package com.peldara.player.skin;

import com.peldara.player.PlayControl;
import com.peldara.player.Skin;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * Shows a book cover scaled to fit the panel with its aspect ratio kept, centred. Without a
 * readable cover file it shows Skin.defaultBookLargeImage.
 */
public class BookCoverImagePanel extends ActiveJPanel {

	/**
	 * Null while the default cover is shown.
	 */
	private Image coverImage = null;

	public BookCoverImagePanel() {
		super();
	}

	/**
	 * The cover of the playing panel; the play control is not needed for drawing.
	 */
	public BookCoverImagePanel(PlayControl playControl) {
		this();
	}

	/**
	 * A null or empty name, or a file that cannot be read as an image, shows the default cover.
	 */
	public void setCoverImageFileName(String fileName) {
		// Cleared first, so a failed load shows the default cover rather than the previous cover.
		coverImage = null;
		if (fileName != null && !"".equals(fileName)) {
			Image image = new ImageIcon(fileName).getImage();
			// ImageIcon reports a width of -1 for a missing or unreadable file.
			if (image.getWidth(null) > 0) {
				coverImage = image;
			}
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Image image = (coverImage != null) ? coverImage : Skin.defaultBookLargeImage;
		if (image == null) {
			return;
		}
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		// Guards the division below against a zero size and against the -1 that an image reports
		// before it is loaded.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}

		// Scale by the smaller ratio so the whole image fits. Example: 300x450 in a 200x200 panel
		// gives 133x200 at x 33.
		double scale = Math.min((double) getWidth() / imageWidth, (double) getHeight() / imageHeight);
		int width = (int) (imageWidth * scale);
		int height = (int) (imageHeight * scale);
		int x = (getWidth() - width) / 2;
		int y = (getHeight() - height) / 2;

		// Bilinear interpolation smooths the scaled cover, and passing the panel as the observer
		// lets it repaint as image data arrives.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, x, y, width, height, this);
		g2.dispose();
	}
}
