/*
 * Paints a horizontal slider from four skin images that callers set before installing the UI.
 * getThumbSize sizes the thumb from its image. paintTrack draws the background image along the
 * whole track, then the played image up to the thumb centre. paintThumb picks the normal or
 * pressed image by drag state.
 */
package com.peldara.player.skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Horizontal slider drawn from skin images: the background image stretched along the track, the
 * current background image over the played part, up to the centre of the thumb, and the thumb
 * image, or the pressed thumb image while it is dragged. The images must be set before the UI is
 * installed, since the thumb size is taken from the thumb image.
 */
public class ActiveSliderUI extends BasicSliderUI {

	private Image backgroundImage = null;
	private Image currentBackgroundImage = null;
	private Image thumbImage = null;
	private Image thumbPressedImage = null;

	public ActiveSliderUI(JSlider slider) {
		super(slider);
	}

	public void setBackgroundImage(Image image) {
		backgroundImage = image;
	}

	public void setCurrentBackgroundImage(Image image) {
		currentBackgroundImage = image;
	}

	public void setThumbImage(Image image) {
		thumbImage = image;
	}

	public void setThumbPressedImage(Image image) {
		thumbPressedImage = image;
	}

	@Override
	protected Dimension getThumbSize() {
		// Without a thumb image, the basic slider's thumb size is used.
		if (thumbImage == null) {
			return super.getThumbSize();
		}
		return new Dimension(thumbImage.getWidth(null), thumbImage.getHeight(null));
	}

	@Override
	public void paintTrack(Graphics g) {
		// The played part ends at the centre of the thumb.
		int playedWidth = thumbRect.x + thumbRect.width / 2 - trackRect.x;

		drawStretched(g, backgroundImage, trackRect.width);
		// Drawn second, so the played image covers the background.
		drawStretched(g, currentBackgroundImage, playedWidth);
	}

	@Override
	public void paintThumb(Graphics g) {
		Image image = isDragging() ? thumbPressedImage : thumbImage;
		g.drawImage(image, thumbRect.x, thumbRect.y, slider);
	}

	/**
	 * Draws the image from the left end of the track over the given width, at its own height
	 * centred on the track.
	 */
	private void drawStretched(Graphics g, Image image, int width) {
		// A width of 0 or less, which occurs when the thumb centre is at or before the track
		// start, draws nothing.
		if (image == null || width <= 0) {
			return;
		}
		int height = image.getHeight(null);
		// Example: a 20 px track and an 8 px image put the image (20 - 8) / 2 = 6 px below the
		// track top.
		int y = trackRect.y + (trackRect.height - height) / 2;
		g.drawImage(image, trackRect.x, y, width, height, slider);
	}
}
