/*
 * Custom-painted button. paintComponent fills a rounded gradient on a copy of the Graphics, using
 * the pressed colours only while the model is both pressed and armed, and then lets the superclass
 * draw the text over it. click simulates a full left-button press and release at the centre
 * through dispatchEvent, so mouse listeners that act on a release inside the button, as the
 * dialogs here do, react as they would to a real click.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

/**
 * Rounded push button with a vertical gradient, light when normal and orange while pressed. Its
 * default size is Skin.button.width by Skin.button.height, which the dialog layouts assume.
 */
public class Button extends ActiveJButton {

	private static final int ARC = 10;

	public Button() {
		setFont(Skin.button.textFont);
		setForeground(Color.black);
		setPreferredSize(new Dimension(Skin.button.width, Skin.button.height));
	}

	/**
	 * Presses and releases the left mouse button at the centre of the button. Unlike doClick,
	 * which fires only the action listeners, this also reaches the mouse listeners that act on a
	 * release inside the button.
	 */
	public void click() {
		int x = getWidth() / 2;
		int y = getHeight() / 2;
		// Both events share this one timestamp and use a click count of 1.
		long when = System.currentTimeMillis();

		dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, when, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, when, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The background is drawn on a copy so the paint and hint do not reach the text painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Armed turns false when the pointer is dragged off while the button is held, so the
		// button goes back to its normal colours until the pointer returns.
		boolean isPressed = getModel().isPressed() && getModel().isArmed();
		Color color1 = isPressed ? Skin.button.pressedColor1 : Skin.button.normalColor1;
		Color color2 = isPressed ? Skin.button.pressedColor2 : Skin.button.normalColor2;

		g2.setPaint(new GradientPaint(0, 0, color1, 0, getHeight(), color2));
		g2.fill(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ARC, ARC));
		g2.dispose();

		// The content area is not filled, so only the text is painted here.
		super.paintComponent(g);
	}
}
