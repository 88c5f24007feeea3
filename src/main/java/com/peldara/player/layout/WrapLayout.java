/*
 * Extends FlowLayout so that the size it reports follows the rows it actually wraps into.
 * preferredLayoutSize and minimumLayoutSize both measure the wrapped rows at the container's
 * current width. layoutContainer compares that height with the container's preferred height and
 * schedules a revalidate when they differ, so the parent resizes the container to fit.
 */
package com.peldara.player.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred and minimum sizes are those of the wrapped rows at the container's
 * current width, so a container that is too narrow for one row grows in height instead of
 * cutting off the components at its right.
 */
public class WrapLayout extends FlowLayout {

	public WrapLayout(int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return wrappedSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return wrappedSize(target, false);
	}

	/**
	 * The parent asks for the preferred size before it gives the container its new width. When
	 * the rows need another height at the width just given, the parent is laid out again.
	 */
	@Override
	public void layoutContainer(final Container target) {
		super.layoutContainer(target);

		if (target.getPreferredSize().height != wrappedSize(target, true).height) {
			// Invalidating during a layout would be undone when it ends, so it waits.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					target.revalidate();
				}
			});
		}
	}

	/**
	 * Rows are filled as FlowLayout.layoutContainer fills them. Before the container has a width
	 * the size is that of a single row.
	 */
	private Dimension wrappedSize(Container target, boolean preferred) {
		// The tree lock keeps the components and their sizes from changing while the rows are
		// measured.
		synchronized (target.getTreeLock()) {
			if (target.getWidth() == 0) {
				return preferred ? super.preferredLayoutSize(target) : super.minimumLayoutSize(target);
			}

			Insets insets = target.getInsets();
			// Usable row width: one hgap is kept inside each side. Example: width 300, zero insets
			// and hgap 5 leave 290.
			int maxWidth = target.getWidth() - (insets.left + insets.right + getHgap() * 2);
			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;

			for (Component c : target.getComponents()) {
				if (!c.isVisible()) {
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// A component that does not fit starts a new row, but every row takes at least one
				// component, so a component wider than maxWidth gets a row to itself.
				if (rowWidth > 0 && rowWidth + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight + getVgap();
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0) {
					rowWidth += getHgap();
				}
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;

			// Example: two rows 30 px high with vgap 5 and zero insets give 30 + 5 + 30 + 2 × 5 =
			// 75 px.
			return new Dimension(width + insets.left + insets.right + getHgap() * 2,
					height + insets.top + insets.bottom + getVgap() * 2);
		}
	}
}
