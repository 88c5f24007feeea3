/*
 * Paints each settings row of a JList as an optional header band, a filled row with title and
 * on/off summary text, and a rounded checkbox control at the right. Row heights come from
 * calculateRowHeight, which measures wrapped text at a width derived from listWidth. paintCell
 * must lay text out with the same offsets so the drawn text fits those heights. listWidth is only
 * learned while painting, and a new cell width triggers a fresh layout.
 */
package com.peldara.player.skin;

import com.peldara.player.SettingsItem;
import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * List UI that paints settings items with a checkbox control.
 */
public class PreferencesListUI extends BasicListUI {

	private static final int CONTROL_WIDTH = 28;
	private static final int CONTROL_TOP_PADDING = 10;
	/**
	 * The box starts this far left of the list's right edge, so with the 28 px box 12 px remain to
	 * its right.
	 */
	private static final int CONTROL_RIGHT_PADDING = 40;
	private static final int CONTROL_ARC = 10;

	/**
	 * Cell width seen by the last paintCell call; it stays zero until the first paint, so any
	 * layout computed before then wraps text at -50 px.
	 */
	int listWidth = 0;

	/**
	 * Lets the base class lay out the list, then replaces each cell height with the wrapped-text
	 * height, so rows grow when text wraps at narrow widths.
	 */
	protected void updateLayoutState() {
		super.updateLayoutState();

		ListModel dataModel = list.getModel();
		int dataModelSize = dataModel.getSize();

		for (int index = 0; index < dataModelSize; index++) {
			cellHeights[index] = calculateRowHeight(index);
		}
	}

	protected void paintCell(Graphics g, int row, Rectangle bounds, ListCellRenderer cellRenderer, ListModel data, ListSelectionModel selModel,
			int leadIndex) {

		int width = bounds.width;
		int height = bounds.height;
		int x = bounds.x + Skin.settings.leftPadding, y = bounds.y;

		// listWidth is assigned before updateLayoutState so the new heights use the new text
		// width; the repaint then draws with them.
		if (listWidth != width) {
			// list's width changed, repaint!
			listWidth = width;
			list.revalidate();
			updateLayoutState();
			list.repaint();
		}

		int textWidth = getTextWidth();
		SettingsItem item = (SettingsItem) data.getElementAt(row);
		boolean isSelected = list.isSelectedIndex(row);

		String header = item.getHeader();
		String title = item.getTitle();
		// Picks the same summary as calculateRowHeight, so the painted text matches the measured
		// row height.
		String desc = item.isChecked() ? item.getSummaryOn() : item.getSummaryOff();

		// A copy of the context keeps the font, paint, stroke and hints set here from carrying
		// over to other cells; it is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		if (header != null) {
			// draw header
			int headerTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(Skin.settings.headerFont), header, textWidth);

			// draw header's background
			g2.setColor(Skin.settings.headerBackgroundColor);
			g2.fillRect(bounds.x, bounds.y, width, headerTextHeight + Skin.settings.headerBottomPadding);

			// draw header's text
			g2.setColor(Skin.settings.headerColor);
			g2.setFont(Skin.settings.headerFont);

			GraphicsUtility.drawString(g2, header, x, y + g2.getFontMetrics().getHeight(), textWidth);

			// The header band is the header text height plus 12. The fill, checkbox and top line
			// start below it, so this must match the header padding in calculateRowHeight.
			y += headerTextHeight + Skin.settings.headerBottomPadding;
			height -= headerTextHeight + Skin.settings.headerBottomPadding;
		}

		GradientPaint gp = null;

		if (isSelected) {
			// The gradient spans 1.5 times the remaining height, so the cell shows only part of
			// it: for y 100 and height 60 it ends at 190 while the fill stops at 160.
			gp = new GradientPaint(0, y, Skin.chapterSelection.selectedGradient1, 0, y + (int) (height * 1.5),
					Skin.chapterSelection.selectedGradient2);
			g2.setPaint(gp);
		} else {
			g2.setColor(Skin.color.background);
		}

		g2.fillRect(bounds.x, y, width, height);

		drawControl(g2, item, y);

		// paint top line
		g2.setStroke(new BasicStroke(0.3f));
		g2.setColor(Skin.chapterSelection.separatorColor);
		// The top line sits below the header band when there is one.
		g2.drawLine(bounds.x + 3, y, bounds.width - 6, y);

		// paint bottom line
		g2.setStroke(new BasicStroke(0.3f));
		g2.setColor(Skin.chapterSelection.separatorColor);
		// The bottom line uses the original bounds, so it marks the full cell's bottom edge,
		// header included.
		g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1, bounds.width - 6, bounds.y + bounds.height - 1);

		// draw title
		g2.setColor(isSelected ? Skin.settings.titleSelectedColor : Skin.settings.titleColor);
		g2.setFont(Skin.settings.titleFont);
		int titleTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(), title, textWidth);
		GraphicsUtility.drawString(g2, title, x, y + g2.getFontMetrics().getHeight() + Skin.settings.topPadding, textWidth);
		y += titleTextHeight;

		// draw description
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setColor(isSelected ? Skin.settings.descriptionSelectedColor : Skin.settings.descriptionColor);
		g2.setFont(Skin.settings.descriptionFont);
		GraphicsUtility.drawString(g2, desc, x, y + g2.getFontMetrics().getHeight() + Skin.settings.topPadding, textWidth);

		g2.dispose();
	}

	/**
	 * Adds header height plus headerBottomPadding (only when a header exists), title height plus
	 * topPadding, and description height plus topPadding and bottomPadding; these must match the
	 * offsets paintCell draws with.
	 */
	private int calculateRowHeight(int row) {
		SettingsItem item = (SettingsItem) list.getModel().getElementAt(row);
		FontMetrics fm;
		int totalH = 0;

		if (item.getHeader() != null) {
      fm = list.getFontMetrics(Skin.settings.headerFont);

			int headerTextHeight = GraphicsUtility.calcHeight(fm, item.getHeader(), getTextWidth());
			totalH += headerTextHeight + Skin.settings.headerBottomPadding;
		}

		fm = list.getFontMetrics(Skin.settings.titleFont);
		totalH += GraphicsUtility.calcHeight(fm, item.getTitle(), getTextWidth()) + Skin.settings.topPadding;

		String desc = item.isChecked() ? item.getSummaryOn() : item.getSummaryOff();

		fm = list.getFontMetrics(Skin.settings.descriptionFont);
		totalH += GraphicsUtility.calcHeight(fm, desc, getTextWidth()) + Skin.settings.bottomPadding + Skin.settings.topPadding;

		return totalH;
	}

	private int getTextWidth() {
		// Keeps 50 px free of wrapped text; a 400 px list wraps text at 350 px.
		return listWidth - 50;
	}

	private void drawControl(Graphics2D g2, SettingsItem item, int y) {
		int mx = listWidth - CONTROL_RIGHT_PADDING;
		int my = y + CONTROL_TOP_PADDING;

		GradientPaint gp = new GradientPaint(mx, my, Skin.settings.controlColor1, mx, my + CONTROL_WIDTH, Skin.settings.controlColor2);
		g2.setPaint(gp);

		g2.fill(new RoundRectangle2D.Double(mx, my, CONTROL_WIDTH, CONTROL_WIDTH, CONTROL_ARC, CONTROL_ARC));

		g2.setStroke(new BasicStroke(1.5f));
		g2.setColor(Skin.settings.controlBorderColor1);
		g2.draw(new RoundRectangle2D.Double(mx, my, CONTROL_WIDTH, CONTROL_WIDTH, CONTROL_ARC, CONTROL_ARC));

		g2.setColor(Skin.settings.controlBorderColor2);
		g2.draw(new RoundRectangle2D.Double(mx + 1, my + 1, CONTROL_WIDTH - 2, CONTROL_WIDTH - 2, CONTROL_ARC, CONTROL_ARC));

		Image img = item.isChecked() ? Skin.checkboxCheckedImage.getImage() : Skin.checkboxUncheckedImage.getImage();
		int imgWidth = img.getWidth(null);
		int imgHeight = img.getHeight(null);
		// Centers the image in the box with one extra pixel to the right: a 16 px image is drawn
		// at mx + 14 - 8 + 1 = mx + 7.
		g2.drawImage(img, mx + (CONTROL_WIDTH / 2 - imgWidth / 2) + 1, my + (CONTROL_WIDTH / 2 - imgHeight / 2), imgWidth, imgHeight, null);
	}
}
