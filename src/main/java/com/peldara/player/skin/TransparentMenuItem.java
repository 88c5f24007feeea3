/*
 * A popup menu item in the skin's font and text colour that paints itself at the skin's item
 * alpha.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuItem;

public class TransparentMenuItem extends JMenuItem {

    public TransparentMenuItem(String text) {
	super(text);

	setOpaque(false);
	setForeground(Skin.popupMenu.textColor);
	setDoubleBuffered(true);
	setBorderPainted(false);
	setFont(Skin.popupMenu.font);
    }

    @Override
    public void paint(Graphics g) {
	// Working on a copy applies the composite to everything super paints without altering the
	// caller's Graphics.
	Graphics2D g2 = (Graphics2D) g.create();
	g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Skin.popupMenu.itemAlpha));
	super.paint(g2);
	g2.dispose();
    }
}
