/*
 * Paints the list of files to be added and tells whether a point falls on a row's delete X.
 * updateLayoutState replaces each row height with the height of the wrapped name. paintCell
 * records the width it paints at and lays the list out again when that width changes. isInMenuArea
 * walks the same cellHeights and listWidth to test the X. Heights and hit tests depend on
 * listWidth, so they are only right after a first paint.
 */
package com.peldara.player.skin;

import com.peldara.player.FileItem;
import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Draws each FileItem to be added as its wrapped file name, with a red X at the right. A press on
 * the X (see isInMenuArea) makes AddAudioFilesList remove the row.
 */
public class AddAudioFilesListUI extends BasicListUI {

    /**
     * The X sits in a 28 px square, 10 px below the row top, with its left edge 40 px in from the
     * list's right edge. The drawing code and the hit test must agree on these values.
     */
    private static final int DELETE_BUTTON_WIDTH = 28;
    private static final int DELETE_BUTTON_TOP_PADDING = 10;
    private static final int DELETE_BUTTON_RIGHT_PADDING = 40;
    /**
     * The X is drawn this far inside its square.
     */
    private static final int DELETE_BUTTON_INSET = 7;

    /**
     * Room for the X square with its padding above and below.
     */
    private static final int MIN_HEIGHT = DELETE_BUTTON_WIDTH + 2 * DELETE_BUTTON_TOP_PADDING;

    /**
     * Cell width seen at the last paint. It stays 0 until the first cell is painted.
     */
    int listWidth = 0;

    /**
     * Finds the row under pointY by summing cellHeights down from the top inset and tests the X
     * square of that row: 12 < relX < 40 from the right edge and 10 < relY < 38 from the row top.
     */
    public boolean isInMenuArea(int x, int pointY) {
        int size = list.getModel().getSize();
        if (size <= 0) return false;

        Insets insets = list.getInsets();

        // wait if cellHeights hasn't been populated.
        if (cellHeights == null || size > cellHeights.length) return false;

        // Rows are stacked from the top inset with no gaps, so y is the top of the row being
        // checked.
        int y = insets.top;
        if (pointY < y) return false;

        for (int i = 0; i < size; i++) {
            if (pointY >= y && pointY < y + cellHeights[i]) {
                int relY = pointY - y;
                // Distance from the painted right edge. Example: listWidth 300, insets.left 0 and
                // a press at x 270 give relX 30, inside the 12..40 range.
                int relX = insets.left + listWidth - x;

                boolean inY = relY > DELETE_BUTTON_TOP_PADDING && relY < DELETE_BUTTON_TOP_PADDING + DELETE_BUTTON_WIDTH;
                boolean inX = relX > DELETE_BUTTON_RIGHT_PADDING - DELETE_BUTTON_WIDTH && relX < DELETE_BUTTON_RIGHT_PADDING;

                // Only the row under the point is tested, so the loop ends here either way.
                return inX && inY;
            }
            y += cellHeights[i];
        }

        // A point below the last row hits nothing.
        return false;
    }

    /**
     * Recomputes the row heights whenever the list lays out; painting and the hit test both read
     * these cellHeights.
     */
    @Override
    protected void updateLayoutState() {
        // Runs after super so these text-based heights replace the ones super computed.
        super.updateLayoutState();

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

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
        // Where the name text starts, inset by the skin's padding.
        int x = bounds.x + Skin.addAudioFilesPanel.leftPadding;
        int y = bounds.y + Skin.addAudioFilesPanel.topBottomPadding;

        // Heights depend on listWidth, so a new width forces relayout and a repaint.
        if (listWidth != width) {
            // Stored before updateLayoutState, so the new heights are measured at the new width.
            listWidth = width;
            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        FileItem item = (FileItem) data.getElementAt(row);
        boolean isSelected = list.isSelectedIndex(row);

        // Drawing on a copy keeps the hints, paint and stroke set here out of the list's Graphics;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if (isSelected) {
            // The gradient runs over 1.5 times the row height, as in the other lists.
            GradientPaint gp = new GradientPaint(0.0f, bounds.y, Skin.addAudioFilesPanel.selectedGradient1, 0.0f, bounds.y + (int) (height * 1.5), Skin.addAudioFilesPanel.selectedGradient2);
            g2.setPaint(gp);
        } else {
            g2.setColor(Skin.color.background);
        }
        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw the file name
        g2.setColor(isSelected ? Skin.addAudioFilesPanel.fileNameSelectedColor : Skin.addAudioFilesPanel.fileNameColor);
        g2.setFont(Skin.addAudioFilesPanel.fileNameFont);
        // The baseline sits one ascent below the padded top, and the width passed is the same one
        // calculateRowHeight gives calcHeight.
        GraphicsUtility.drawString(g2, item.getDisplayName(), x, y + g2.getFontMetrics().getAscent(), getTextWidth());

        // draw separator on the bottom pixel row of the cell
        g2.setStroke(new BasicStroke(0.3f));
        g2.setColor(Skin.addAudioFilesPanel.separatorColor);
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1,
                bounds.width - 6, bounds.y + bounds.height - 1);

        // draw the X, placed from listWidth to match isInMenuArea
        int mx = listWidth - DELETE_BUTTON_RIGHT_PADDING + DELETE_BUTTON_INSET;
        int my = bounds.y + DELETE_BUTTON_TOP_PADDING + DELETE_BUTTON_INSET;
        int size = DELETE_BUTTON_WIDTH - 2 * DELETE_BUTTON_INSET;

        g2.setColor(Skin.addAudioFilesPanel.deleteButtonColor);
        g2.setStroke(Skin.addAudioFilesPanel.deleteButtonStroke);
        g2.drawLine(mx, my, mx + size, my + size);
        g2.drawLine(mx, my + size, mx + size, my);

        g2.dispose();
    }

    /**
     * Wrapped file name height plus the padding above and below it, but never less than
     * MIN_HEIGHT.
     */
    private int calculateRowHeight(int row) {
        FileItem item = (FileItem) list.getModel().getElementAt(row);
        FontMetrics fm = list.getFontMetrics(Skin.addAudioFilesPanel.fileNameFont);

        int totalH = GraphicsUtility.calcHeight(fm, item.getDisplayName(), getTextWidth())
                + 2 * Skin.addAudioFilesPanel.topBottomPadding;

        // Example: a one-line name 16 px high with 8 px of padding gives 32, which is raised to
        // 48.
        return (totalH < MIN_HEIGHT) ? MIN_HEIGHT : totalH;
    }

    private int getTextWidth() {
        // Leaves the X area and the left and right padding: a 300 px list wraps at 250.
        return listWidth - DELETE_BUTTON_RIGHT_PADDING - 2 * Skin.addAudioFilesPanel.leftPadding;
    }
}
