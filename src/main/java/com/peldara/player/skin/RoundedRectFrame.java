/*
 * Gives a ShapedFrame a rounded-rectangle shape covering the frame's current size, with corner
 * arcs taken from arcSize.
 */
package com.peldara.player.skin;

import java.awt.Dimension;
import java.awt.geom.RoundRectangle2D;

/**
 * Rounded rect frame.
 */
public class RoundedRectFrame extends ShapedFrame {

	// window's rounded corners
	protected Dimension arcSize = new Dimension(10, 10);

	public RoundedRectFrame() {
		super(300, 200);

		setShapeToDefault();
	}

	/**
	 * Builds the shape from the current width and height, so it must run again after a resize; a
	 * null arcSize leaves the shape unchanged.
	 */
	public final void setShapeToDefault() {
		if (arcSize != null)
			shape = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), arcSize.width, arcSize.height);
	}

	public void updateShape() {
		setShapeToDefault();
	}

	public Dimension getArcSize() {
		return arcSize;
	}

	public void setArcSize(Dimension arcSize) {
		this.arcSize = arcSize;

		setShapeToDefault();
	}
}
