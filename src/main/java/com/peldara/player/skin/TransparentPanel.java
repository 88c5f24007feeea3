/*
 * Overlay that dims or covers what lies beneath it. paintComponent fills the panel with its
 * background colour, blended at the skin alpha unless setTransparent(false) was called. A
 * do-nothing mouse listener, which setEnabled adds or removes, decides whether clicks reach the
 * components below.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;

/**
 * A layer that fills a layered pane. Its background is painted at Skin.dialogs.alpha while
 * transparent (the default), so what lies beneath shows dimmed, and fully after
 * setTransparent(false). While enabled it swallows mouse events, so nothing beneath it can be
 * clicked. The default FlowLayout is kept, which centres a dialog popup without stretching it.
 */
public class TransparentPanel extends JPanel {

	private boolean isTransparent = true;

	/**
	 * Receiving mouse events is all it does: components below the panel no longer get them.
	 */
	private final MouseAdapter mouseBlocker = new MouseAdapter() {};

	/**
	 * Neither shows the panel nor reads Skin images: subclasses override setVisible to join a
	 * layer that exists only after loadUI, and some are built before loadSkin.
	 */
	public TransparentPanel() {
		addMouseListener(mouseBlocker);
	}

	public void setTransparent(boolean isTransparent) {
		this.isTransparent = isTransparent;
		// Repainting at once shows the new fill without waiting for some other cause to repaint.
		repaint();
	}

	/**
	 * A disabled panel lets mouse events through to the components beneath it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Removing before adding leaves at most one copy of the listener attached, however often
		// setEnabled(true) is called.
		removeMouseListener(mouseBlocker);
		if (enabled) {
			addMouseListener(mouseBlocker);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A copy keeps the composite from leaking into the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		// The alpha is read from Skin on every paint, so a changed value takes effect at the next
		// repaint.
		if (isTransparent) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Skin.dialogs.alpha));
		}
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
