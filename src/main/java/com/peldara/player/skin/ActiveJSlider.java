/*
 * Makes a JSlider transparent, unfocusable and double-buffered, so the slider UI set on it draws
 * the whole look.
 */
package com.peldara.player.skin;

import javax.swing.JSlider;

/**
 * Transparent position bar that never takes the focus. Its look comes from an ActiveSliderUI.
 */
public class ActiveJSlider extends JSlider {

	public ActiveJSlider() {
		super();
		setOpaque(false);
		setFocusable(false);
		setDoubleBuffered(true);
	}
}
