/*
 * List UI whose row heights come from the wrapped chapter names rather than from a cell renderer.
 * paintCell records the cell width in listWidth; when that width changes, it recomputes every
 * height through updateLayoutState, which calls calculateRowHeight for each row, and then
 * repaints. Text wraps at getTextWidth, which is derived from listWidth. Heights computed before
 * the first paint therefore use a listWidth of 0, and they are replaced once a cell has been
 * painted.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Draws each chapter name (a String) wrapped to the list width, with a separator below it. Row
 * heights depend on listWidth.
 */
public class ChapterSelectionListUI extends BasicListUI {

    /**
     * Cell width seen at the last paint. It stays 0 until the first cell is painted.
     */
    int listWidth = 0;

    @Override
    protected void updateLayoutState() {
        // Runs after super so these text-based heights replace the ones super computed.
        super.updateLayoutState();

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

        // Every row is measured again on each layout pass, which costs one text measurement per
        // row.
        for (int index = 0; index < dataModelSize; index++)
            cellHeights[index] = calculateRowHeight(index);
    }

    @Override
    protected void paintCell(Graphics g, int row, Rectangle bounds,
                             ListCellRenderer cellRenderer, ListModel data, ListSelectionModel selModel,
                             int leadIndex)
    {
        int width = bounds.width;
        int height = bounds.height;
        // x and y mark the top-left corner of the text, inset by the skin padding.
        int x = bounds.x + Skin.chapterSelection.leftPadding;
        int y = bounds.y + Skin.chapterSelection.topBottomPadding;

        // Heights depend on listWidth, so a new width forces relayout and a repaint.
        if (listWidth != width) {
            listWidth = width;
            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        // String.valueOf turns a null element into the text "null" instead of throwing.
        String name = String.valueOf(data.getElementAt(row));
        boolean isSelected = list.isSelectedIndex(row);

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // The selected row gets a gradient and every other row gets the plain background, so each
        // cell is fully repainted.
        if (isSelected) {
            // The gradient runs over 1.5 times the row height, as in the other lists.
            GradientPaint gp = new GradientPaint(0.0f, bounds.y, Skin.chapterSelection.selectedGradient1, 0.0f, bounds.y + (int) (height * 1.5), Skin.chapterSelection.selectedGradient2);
            g2.setPaint(gp);
        } else {
            g2.setColor(Skin.color.background);
        }
        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw the chapter name; drawString takes the first baseline
        g2.setColor(isSelected ? Skin.chapterSelection.selectedColor : Skin.chapterSelection.color);
        g2.setFont(Skin.chapterSelection.font);
        // Wrapping uses the same font and getTextWidth as calculateRowHeight, so the drawn text
        // fits the computed height.
        GraphicsUtility.drawString(g2, name, x, y + g2.getFontMetrics().getAscent(), getTextWidth());

        // draw separator on the bottom pixel row of the cell
        g2.setStroke(new BasicStroke(0.3f));
        g2.setColor(Skin.chapterSelection.separatorColor);
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1,
                bounds.width - 6, bounds.y + bounds.height - 1);

        g2.dispose();
    }

    /**
     * Wrapped name height plus the padding above and below it.
     */
    private int calculateRowHeight(int row) {
        String name = String.valueOf(list.getModel().getElementAt(row));
        FontMetrics fm = list.getFontMetrics(Skin.chapterSelection.font);

        // Example: if calcHeight returns 30 and the padding is 5, the row is 40 px high.
        return GraphicsUtility.calcHeight(fm, name, getTextWidth()) + 2 * Skin.chapterSelection.topBottomPadding;
    }

    private int getTextWidth() {
        // Padding on both sides: a 300 px list wraps at 290.
        return listWidth - 2 * Skin.chapterSelection.leftPadding;
    }
}
