/*
 * Paints each bookmark in the list as a custom cell: a background that is a gradient when
 * selected, the wrapped label, the position string, the date/time in a smaller font, a separator
 * line, and a round menu button with a triangle near the right edge. Row heights come from
 * calculateRowHeight, which measures the same wrapped text at getTextWidth(). updateLayoutState
 * stores those heights in cellHeights. paintCell records the cell width in listWidth, and when it
 * changes it triggers a relayout, because text width and button position both derive from it.
 * isInMenuArea walks cellHeights to find the row under a point, then tests the same button square
 * that paintCell draws.
 */
package com.peldara.player.skin;

import com.peldara.player.BookmarkItem;
import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

public class SavedBookmarkSelectionListUI extends BasicListUI {

    /**
     * Diameter of the round menu button, and also the side of the square that isInMenuArea tests.
     */
    private static final int MENU_BUTTON_WIDTH = 28;
    private static final int MENU_BUTTON_TOP_PADDING = 10;
    /**
     * Distance from the list's right edge back to the button's left side, so the button covers 40
     * to 12 px in from that edge; getTextWidth also reserves it.
     */
    private static final int MENU_BUTTON_RIGHT_PADDING = 40;

    /**
     * Cell width last seen by paintCell, 0 until the first paint; text wrap width, button position
     * and hit testing all depend on it.
     */
    int listWidth = 0;

    /**
     * Clamps y so that an item of the given height stays inside the visible area vertically
     * @param y the requested top coordinate
     * @param height the height of the item
     * @return the adjusted top coordinate
     */
    public int getInsideY(int y, int height) {
        // Only pulls y up when the item would overflow the bottom, e.g. visible y=100, height=200,
        // y=250, item height 80: 150+80 > 200, so y becomes 220.
        Rectangle vRect = list.getVisibleRect();
        if ((y - vRect.y) + height > vRect.height) {
            y = vRect.height + vRect.y - height;
        }
        return y;
    }



    public boolean isInMenuArea(int x, int pointY)
    {
        int i = 0;

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

        if (dataModelSize <= 0) return false;

        Insets insets = list.getInsets();

        // A hit is only reported when every row has a stored height.
        if (cellHeights == null || dataModelSize > cellHeights.length) return false;

        int y = insets.top;

        if (pointY < y) return false;

        while (i < dataModelSize) {
            // The running y is the top of row i, so the first row whose span contains pointY is
            // the row under the point.
            if (pointY >= y && pointY < y + cellHeights[i]) {

                int relY = pointY - y;
                // relX is the distance from the right edge, e.g. listWidth 300 and x 280 give relX
                // 20, which falls inside the 12 to 40 range.
                int relX = insets.left + (listWidth - x);

                // Bounds are exclusive, so a point exactly on the square's edge is a miss.
                boolean inY = relY > MENU_BUTTON_TOP_PADDING && relY < MENU_BUTTON_TOP_PADDING + MENU_BUTTON_WIDTH;
                boolean inX = relX > MENU_BUTTON_RIGHT_PADDING - MENU_BUTTON_WIDTH && relX < MENU_BUTTON_RIGHT_PADDING;

                if(inX && inY)
                    return true;
                else
                    return false;

            }

            y += cellHeights[i];
            i++;
        }

        return false;
    }

    @Override
    protected void updateLayoutState() {
        // super rebuilds cellHeights for the current model size before the loop overwrites each
        // entry with the measured height.
        super.updateLayoutState();

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

        for(int index = 0; index < dataModelSize; index++)
            cellHeights[index] = calculateRowHeight(index);
    }



    @Override
    protected void paintCell(Graphics g, int row, Rectangle bounds,
                             ListCellRenderer cellRenderer, ListModel data, ListSelectionModel selModel,
                             int leadIndex)
    {
        int width = bounds.width;
        int height = bounds.height;
        int x = bounds.x + 5;
        int y = bounds.y;

        // Heights depend on listWidth, so a width change, including the first paint from 0, forces
        // new row heights and a repaint.
        if(listWidth != width)
        {
            listWidth = width;
            list.revalidate(); // force size and layout update based on new container size
            updateLayoutState(); // force list cells sizes to update based on new calculations
            list.repaint(); // repaint the list with the newly sized cells
        }

        // For example, a width of 300 gives a text width of 250.
        int textWidth = getTextWidth();

        BookmarkItem item = (BookmarkItem) data.getElementAt(row);
        boolean isSelected = list.isSelectedIndex(row);

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if(isSelected) {// item selected
            // The gradient runs over 1.5 times the cell height, so a 60 px cell shades only to
            // y+90's two-thirds point and never reaches the second colour fully.
            GradientPaint gp = new GradientPaint(0.0f, bounds.y, Skin.savedBookmarksSelection.selectedGradient1, 0.0f, bounds.y + (int)(height * 1.5), Skin.savedBookmarksSelection.selectedGradient2);
            g2.setPaint(gp);
        } else {
            g2.setColor(Skin.color.background);
        }
        g2.fillRect(bounds.x, bounds.y, width, height);

        String bLabel = item.getLabel();

        int bookmarkLabelTextHeight = 0;

        if(bLabel != null) {
            //draw title
            g2.setColor(isSelected ? Skin.savedBookmarksSelection.selectedColor : Skin.savedBookmarksSelection.color);
            g2.setFont(Skin.savedBookmarksSelection.font);

            // figure out the height of the label
            bookmarkLabelTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(), item.getLabel(), textWidth);

            // The baseline is one font height below the cell top, so the first line sits inside
            // the cell.
            GraphicsUtility.drawString(g2, item.getLabel(),
                    x, y + g2.getFontMetrics().getHeight(), textWidth);
        }
        //draw position
        g2.setColor(isSelected ? Skin.savedBookmarksSelection.selectedColor : Skin.savedBookmarksSelection.color);
        g2.setFont(Skin.savedBookmarksSelection.font);

        // figure out the height of the position
        int positionTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(), item.getPositionString(), textWidth);
        // The position starts below however many wrapped label lines were measured; with a null
        // label it takes the first line.
        GraphicsUtility.drawString(g2, item.getPositionString(), x, y + bookmarkLabelTextHeight + g2.getFontMetrics().getHeight(), textWidth);

        g2.setStroke(new BasicStroke(0.3f));

        //draw separator
        g2.setColor(Skin.savedBookmarksSelection.separatorColor);
        // The end x is bounds.width - 6, an absolute coordinate, 3 px in from each side when
        // bounds.x is 0.
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1,
                bounds.width - 6, bounds.y + bounds.height - 1);

        //draw menu
        int mx = listWidth - MENU_BUTTON_RIGHT_PADDING;
        // mx is taken from listWidth rather than bounds.x, which keeps it aligned with the
        // right-edge arithmetic in isInMenuArea.
        int my = bounds.y + MENU_BUTTON_TOP_PADDING;

        g2.setColor(Skin.savedBookmarksSelection.menuButtonColor1);
        g2.fillOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

        g2.setStroke(new BasicStroke(2f));
        g2.setColor(Skin.savedBookmarksSelection.menuButtonBorderColor1);
        g2.drawOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

        g2.setColor(Skin.savedBookmarksSelection.menuButtonColor2);
        // The inner circle is inset 5 px on every side, giving an 18 px diameter.
        g2.fillOval(mx + 5, my + 5, MENU_BUTTON_WIDTH - 10, MENU_BUTTON_WIDTH - 10);

        g2.setColor(Skin.savedBookmarksSelection.menuButtonBorderColor2);
        g2.drawOval(mx + 5, my + 5, MENU_BUTTON_WIDTH - 10, MENU_BUTTON_WIDTH - 10);

        // The triangle's points sit at 8, 14 and 20 px across the 28 px button, so its tip is
        // centred at 14 px.
        mx += 8;
        my += 11;

        int[] xs = new int[]{mx, mx + 6, mx + 12};
        int[] ys = new int[]{my, my + 8, my};
        g2.setColor(Skin.savedBookmarksSelection.menuButtonColor1);
        Polygon triangle = new Polygon(xs, ys, xs.length);
        g2.fillPolygon(triangle);

        // Anti-aliasing is off only for the date/time text that follows.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                
        //draw date/time
        g2.setColor(isSelected ? Skin.savedBookmarksSelection.subSelectedColor : Skin.savedBookmarksSelection.subColor);
        g2.setFont(Skin.savedBookmarksSelection.subFont);
        // The date baseline is stacked below both measured heights, mirroring the sum in
        // calculateRowHeight.
        GraphicsUtility.drawString(g2, item.getDateTime(), x,
                y + bookmarkLabelTextHeight + positionTextHeight + g2.getFontMetrics().getHeight(), textWidth);

        g2.dispose();
    }

    /**
     * Label and position heights in font, date in subFont, plus 16 px of padding, as paintCell
     * draws them. With a null label only the last two count.
     */
    private int calculateRowHeight(int row) {
        BookmarkItem item = (BookmarkItem) list.getModel().getElementAt(row);

        int bookmarkLabelTextHeight = 0;
        String bLabel = item.getLabel();

        FontMetrics fm = list.getFontMetrics(Skin.savedBookmarksSelection.font);
        
        if(bLabel != null) {
            bookmarkLabelTextHeight = GraphicsUtility.calcHeight(fm, bLabel, getTextWidth());
        }

        // figure out the height of the position
        fm = list.getFontMetrics(Skin.savedBookmarksSelection.font);
        int positionTextHeight = GraphicsUtility.calcHeight(fm, item.getPositionString(), getTextWidth());

        fm = list.getFontMetrics(Skin.savedBookmarksSelection.subFont);
        int dateTimeTextHeight = GraphicsUtility.calcHeight(fm, item.getDateTime(), getTextWidth());

        // For example, a 30 px label, a 15 px position and a 12 px date give a 73 px row.
        return bookmarkLabelTextHeight + positionTextHeight + dateTimeTextHeight + 16;
    }

    private int getTextWidth() {
        // The 50 is 40 reserved for the button plus a 10 px margin.
        return listWidth - (MENU_BUTTON_RIGHT_PADDING + 10);
    }
}
