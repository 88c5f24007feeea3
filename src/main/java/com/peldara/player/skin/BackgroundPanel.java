/*
 * Lays its children out with BorderLayout and fills itself with its background colour as a rounded
 * rectangle, then paints the top half again as a plain rectangle so that only the bottom two
 * corners stay rounded.
 */
package com.peldara.player.skin;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * Frame around a window's layered pane and resize strips. It paints its background with the
 * bottom corners rounded like the window, whatever its opacity.
 */
public class BackgroundPanel extends JPanel {

	// same arc as the window's rounded corners
	private static final int ARC = 10;

	public BackgroundPanel() {
		super(new BorderLayout());
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing on a copy keeps the antialiasing hint and colour set here out of any later
		// painting done with g.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fill(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ARC, ARC));
		// The top edge meets the window header, so its corners stay square.
		g2.fillRect(0, 0, getWidth(), getHeight() / 2);
		g2.dispose();
	}
}
