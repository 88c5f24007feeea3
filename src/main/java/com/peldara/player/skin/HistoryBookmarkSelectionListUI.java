package com.peldara.player.skin;

import com.peldara.player.HistoryItem;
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

/* Has the actual drawing of the list
 */
public class HistoryBookmarkSelectionListUI extends BasicListUI {
    /**
     * Width the row heights were last computed for; it stays 0 until the first paint, so the first
     * layout uses a text width of -10.
     */
    int listWidth = 0;

    /* overriden to set the sizes of each element
     * @see javax.swing.plaf.basic.BasicListUI#updateLayoutState()
     */
    @Override
    protected void updateLayoutState() {
        super.updateLayoutState();

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

        for (int index = 0; index < dataModelSize; index++) {
            // super allocates cellHeights with one slot per row; this overwrites those heights
            // with ones that depend on the wrapped text at the current width.
            cellHeights[index] = calculateRowHeight(index);
        }
    }

    /* Paints one list cell: the background, the history position, a separator
     * line and the first and (if present) second action names.
     * @see javax.swing.plaf.basic.BasicListUI#paintCell(java.awt.Graphics, int, java.awt.Rectangle, javax.swing.ListCellRenderer, javax.swing.ListModel, javax.swing.ListSelectionModel, int)
     */
    @Override
    protected void paintCell(Graphics g, int row, Rectangle bounds, ListCellRenderer cellRenderer, ListModel data, ListSelectionModel selModel, int leadIndex) {
        // rect height and width
        int width = bounds.width;
        int height = bounds.height;

        // the coordinates to draw at
        int x = bounds.x + 5;
        int y = bounds.y;

        // Row heights depend on the wrap width, so the first paint and every resize must redo the
        // layout; otherwise rows keep heights from the old width, or from width 0 at start.
        if (listWidth != width) {    // width changed, recalculate row heights
            listWidth = width;
            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        // the size of the text
        int textWidth = getTextWidth();
        // get the object to draw
        HistoryItem item = (HistoryItem) data.getElementAt(row);
        boolean isSelected = list.isSelectedIndex(row);

        // use a copy to avoid changing original
        Graphics2D g2 = (Graphics2D) g.create();

        // set anti aliasing on
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // draw background
        if (isSelected) {
            // The gradient runs over 1.5 times the row height, so a row shows only its first two
            // thirds; for example, with height 40 it ends at y + 60.
            GradientPaint gp = new GradientPaint(0, bounds.y, Skin.historyBookmarkSelection.selectedGradient1, 0, bounds.y + (int) (height * 1.5), Skin.historyBookmarkSelection.selectedGradient2);
            g2.setPaint(gp);
        }
        else {
            g2.setColor(Skin.color.background);
        }

        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw the history position
        g2.setColor(isSelected ? Skin.historyBookmarkSelection.historyPositionSelectedColor : Skin.historyBookmarkSelection.historyPositionColor);
        g2.setFont(Skin.historyBookmarkSelection.historyPositionFont);
        // The wrapped height of the position text sets how far down the action lines start.
        int historyPositionTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(), item.getHistoryPosition(), textWidth);
        // drawString takes a baseline, so the first line is placed one font height below the row
        // top.
        GraphicsUtility.drawString(g2, item.getHistoryPosition(), x, y + g2.getFontMetrics().getHeight(), textWidth);

        // draw separator and stop antialiasing for text below
        g2.setStroke(new BasicStroke(0.3f));
        g2.setColor(Skin.historyBookmarkSelection.separatorColor);
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1, bounds.width - 6, bounds.y + bounds.height - 1);
        // Turning antialiasing off here affects only the action text drawn below.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // draw the first action text
        g2.setColor(isSelected ? Skin.historyBookmarkSelection.actionSelectedColor : Skin.historyBookmarkSelection.actionColor);
        g2.setFont(Skin.historyBookmarkSelection.actionFont);
        int firstActionTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(), item.getFirstActionName(), textWidth);
        GraphicsUtility.drawString(g2, item.getFirstActionName(), x, y + historyPositionTextHeight + g2.getFontMetrics().getHeight(), textWidth);

        // draw the second action text if available
        if (item.getSecondActionName() != null) {
            g2.setColor(isSelected ? Skin.historyBookmarkSelection.actionSelectedColor : Skin.historyBookmarkSelection.actionColor);
            g2.setFont(Skin.historyBookmarkSelection.actionFont);
            GraphicsUtility.drawString(g2, item.getSecondActionName(), x, y + historyPositionTextHeight + firstActionTextHeight + g2.getFontMetrics().getHeight(), textWidth);
        }
        // release graphics object
        g2.dispose();
    }

    /* Retrieves the item at the index row and calculates its height
     */
    private int calculateRowHeight(int row) {
        // get the object
        HistoryItem item = (HistoryItem) list.getModel().getElementAt(row);

        // Heights must use the same fonts and width as paintCell, or wrapped text spills past its
        // row.
        // get the height of each text line
        FontMetrics fm = list.getFontMetrics(Skin.historyBookmarkSelection.historyPositionFont);
        int historyPositionTextHeight = GraphicsUtility.calcHeight(fm, item.getHistoryPosition(), getTextWidth());

        fm = list.getFontMetrics(Skin.historyBookmarkSelection.actionFont);
        int firstActionTextHeight = GraphicsUtility.calcHeight(fm, item.getFirstActionName(), getTextWidth());

        int secondActionTextHeight = 0;

        if (item.getSecondActionName() != null) {
            fm = list.getFontMetrics(Skin.historyBookmarkSelection.actionFont);
            secondActionTextHeight = GraphicsUtility.calcHeight(fm, item.getSecondActionName(), getTextWidth());
        }
        // return the sum + 16 for the padding
        return historyPositionTextHeight + firstActionTextHeight + secondActionTextHeight + 16;
    }

    /* Returns the width of the text for each item - uses the list width - 10  for padding
     */
    private int getTextWidth() {
        // 5 px left indent from paintCell plus 5 px on the right; for example, a list 300 wide
        // gives 290.
        return listWidth - 10;
    }
}
