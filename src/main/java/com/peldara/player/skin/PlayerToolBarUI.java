/*
 * Paints the tool bar's background: update fills the whole component with the skin gradient, then
 * calls paint so anything drawn there lands on top of the fill.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Paints the tool bar with a vertical gradient from Skin.toolbar.gradient1 at the top to
 * Skin.toolbar.gradient2 at the bottom.
 */
public class PlayerToolBarUI extends BasicToolBarUI {

	@Override
	public void update(Graphics g, JComponent c) {
		// The copy is disposed after the fill, so the gradient paint set on it never reaches the
		// Graphics handed to paint below.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, Skin.toolbar.gradient1, 0, c.getHeight(), Skin.toolbar.gradient2));
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.dispose();

		paint(g, c);
	}
}
