/*
 * Popup menu whose background is a translucent fill drawn in paintComponent; being non-opaque and
 * borderless, it lets Swing show what lies below through that fill.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPopupMenu;

/**
 * Borderless popup menu painted with Skin.popupMenu.color at Skin.popupMenu.alpha, so what lies
 * beneath shows through. Its items are TransparentMenuItems.
 */
public class TransparentPopupMenu extends JPopupMenu {

	public TransparentPopupMenu() {
		// A non-opaque component tells Swing it does not cover its whole bounds, so the content
		// below is painted before the translucent fill.
		setOpaque(false);
		setBorder(null);
		setDoubleBuffered(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A copy keeps the composite from leaking into the items' painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Skin.popupMenu.alpha));
		g2.setColor(Skin.popupMenu.color);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
