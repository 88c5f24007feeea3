/*
 * List UI for FileItem rows, laid out in three columns plus a menu button, with each row as high
 * as its wrapped file name but never below MIN_HEIGHT. As in the chapter list, paintCell stores
 * the cell width in listWidth and calls updateLayoutState and a repaint when it changes; both the
 * text wrapping and the menu button position derive from listWidth. isInMenuArea walks cellHeights
 * to hit-test the button for mouse handling, and getInsideY moves a y position up so that an item
 * of a given height stays inside the visible rectangle.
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
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Draws each FileItem of the audio file editor in the columns of its header: sequence, wrapped
 * file name and duration, with a round menu button at the right that isInMenuArea hit-tests.
 */
public class EditAudioFilesListUI extends BasicListUI {

    /**
     * The button is a 28 px circle, 10 px below the row top, with its left edge 40 px in from the
     * list's right edge. The drawing code and the hit test must agree on these values.
     */
    private static final int MENU_BUTTON_WIDTH = 28;
    private static final int MENU_BUTTON_TOP_PADDING = 10;
    private static final int MENU_BUTTON_RIGHT_PADDING = 40;

    /**
     * Room for the menu button with its padding above and below.
     */
    private static final int MIN_HEIGHT = MENU_BUTTON_WIDTH + 2 * MENU_BUTTON_TOP_PADDING;

    /**
     * Cell width seen at the last paint. It stays 0 until the first cell is painted.
     */
    int listWidth = 0;

    /**
     * Moves y up so that an item of the given height ends inside the visible area. y is never
     * moved down.
     */
    public int getInsideY(int y, int height) {
        // getVisibleRect is in list coordinates, so vRect.y is the current scroll offset.
        Rectangle vRect = list.getVisibleRect();
        // Example: with the view at y 100 and 300 px tall, an item at y 350 that is 80 px high
        // would end at 430, past 400, so y becomes 320.
        if ((y - vRect.y) + height > vRect.height) {
            y = vRect.height + vRect.y - height;
        }
        return y;
    }

    /**
     * Finds the row under pointY by summing cellHeights down from the top inset. relX is measured
     * leftward from the right edge, so a hit needs 12 < relX < 40 and 10 < relY < 38.
     */
    public boolean isInMenuArea(int x, int pointY) {
        int size = list.getModel().getSize();
        if (size <= 0) return false;

        Insets insets = list.getInsets();

        // wait if cellHeights hasn't been populated.
        if (cellHeights == null || size > cellHeights.length) return false;

        // Rows start below the top inset, and y tracks the top of row i as the heights are summed.
        int y = insets.top;
        if (pointY < y) return false;

        for (int i = 0; i < size; i++) {
            if (pointY >= y && pointY < y + cellHeights[i]) {
                int relY = pointY - y;
                // Example: with a left inset of 0 and a listWidth of 400, x 370 gives a relX of
                // 30, which is inside the button.
                int relX = insets.left + listWidth - x;

                // The hit area is the 28 px square around the drawn circle, with its edges
                // excluded.
                boolean inY = relY > MENU_BUTTON_TOP_PADDING && relY < MENU_BUTTON_TOP_PADDING + MENU_BUTTON_WIDTH;
                boolean inX = relX > MENU_BUTTON_RIGHT_PADDING - MENU_BUTTON_WIDTH && relX < MENU_BUTTON_RIGHT_PADDING;

                // Returns for the first row that contains pointY; rows below it are not checked.
                return inX && inY;
            }
            y += cellHeights[i];
        }

        // Reached when pointY lies below the last row.
        return false;
    }

    @Override
    protected void updateLayoutState() {
        // Runs after super so these text-based heights replace the ones super computed.
        super.updateLayoutState();

        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();

        // Heights for every row are recomputed on each layout pass, using the current listWidth.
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
        int x = bounds.x + Skin.editAudioFiles.leftPadding;
        int y = bounds.y + Skin.editAudioFiles.topBottomPadding;

        // Heights depend on listWidth, so a new width forces relayout and a repaint.
        if (listWidth != width) {
            listWidth = width;
            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        // The model must hold FileItem elements; any other element fails this cast.
        FileItem item = (FileItem) data.getElementAt(row);
        boolean isSelected = list.isSelectedIndex(row);

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if (isSelected) {
            // The gradient runs over 1.5 times the row height, as in the other lists.
            GradientPaint gp = new GradientPaint(0.0f, bounds.y, Skin.editAudioFiles.selectedGradient1, 0.0f, bounds.y + (int) (height * 1.5), Skin.editAudioFiles.selectedGradient2);
            g2.setPaint(gp);
        } else {
            g2.setColor(Skin.color.background);
        }
        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw the sequence in the "#" column
        g2.setColor(isSelected ? Skin.editAudioFiles.sequenceSelectedColor : Skin.editAudioFiles.sequenceColor);
        g2.setFont(Skin.editAudioFiles.sequenceFont);
        // The sequence is drawn on one line at the left padding and is not wrapped.
        g2.drawString(String.valueOf(item.getSequence()), x, y + g2.getFontMetrics().getAscent());

        // draw the file name in the middle column
        g2.setColor(isSelected ? Skin.editAudioFiles.fileNameSelectedColor : Skin.editAudioFiles.fileNameColor);
        g2.setFont(Skin.editAudioFiles.fileNameFont);
        // The file name starts at the end of the sequence column and wraps at getTextWidth, the
        // same width calculateRowHeight measures with.
        GraphicsUtility.drawString(g2, item.getDisplayName(), bounds.x + Skin.editAudioFiles.columnSequenceWidth,
                y + g2.getFontMetrics().getAscent(), getTextWidth());

        // draw the duration in the "Duration" column
        g2.setColor(isSelected ? Skin.editAudioFiles.durationSelectedColor : Skin.editAudioFiles.durationColor);
        g2.setFont(Skin.editAudioFiles.durationFont);
        // The duration starts at listWidth minus columnDurationWidth, so it moves with the list
        // width.
        g2.drawString(item.getDuration(), listWidth - Skin.editAudioFiles.columnDurationWidth,
                y + g2.getFontMetrics().getAscent());

        // draw separator on the bottom pixel row of the cell
        g2.setStroke(new BasicStroke(0.3f));
        g2.setColor(Skin.editAudioFiles.separatorColor);
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1,
                bounds.width - 6, bounds.y + bounds.height - 1);

        // draw the menu button, placed from listWidth to match isInMenuArea
        int mx = listWidth - MENU_BUTTON_RIGHT_PADDING;
        // Example: with a listWidth of 400, the button circle covers x 360 to 388 and y 10 to 38
        // below the top of the row.
        int my = bounds.y + MENU_BUTTON_TOP_PADDING;

        g2.setColor(Skin.editAudioFiles.menuButtonColor1);
        g2.fillOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

        // The 2 px border is drawn after the fill, so it stays visible on top of it.
        g2.setStroke(new BasicStroke(2f));
        g2.setColor(Skin.editAudioFiles.menuButtonBorderColor1);
        g2.drawOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

        g2.setColor(Skin.editAudioFiles.menuButtonColor2);
        // The inner circle is inset 5 px on each side, which makes it 18 px across.
        g2.fillOval(mx + 5, my + 5, MENU_BUTTON_WIDTH - 10, MENU_BUTTON_WIDTH - 10);

        g2.setColor(Skin.editAudioFiles.menuButtonBorderColor2);
        g2.drawOval(mx + 5, my + 5, MENU_BUTTON_WIDTH - 10, MENU_BUTTON_WIDTH - 10);

        // Arrow pointing down, 12 wide and 8 tall, inside the inner circle.
        mx += 8;
        my += 11;

        // The points are left top, bottom tip and right top. With mx and my offset by 8 and 11,
        // the arrow spans 8 to 20 across and 11 to 19 down inside the 28 px button.
        int[] xs = new int[]{mx, mx + 6, mx + 12};
        int[] ys = new int[]{my, my + 8, my};
        // The arrow is drawn in the outer circle's colour, over the inner circle.
        g2.setColor(Skin.editAudioFiles.menuButtonColor1);
        g2.fillPolygon(new Polygon(xs, ys, xs.length));

        g2.dispose();
    }

    /**
     * Wrapped file name height plus the padding above and below it, but never less than
     * MIN_HEIGHT.
     */
    private int calculateRowHeight(int row) {
        FileItem item = (FileItem) list.getModel().getElementAt(row);
        FontMetrics fm = list.getFontMetrics(Skin.editAudioFiles.fileNameFont);

        int totalH = GraphicsUtility.calcHeight(fm, item.getDisplayName(), getTextWidth())
                + 2 * Skin.editAudioFiles.topBottomPadding;

        // Example: if the wrapped text plus padding comes to 30, the row is raised to 48.
        return (totalH < MIN_HEIGHT) ? MIN_HEIGHT : totalH;
    }

    private int getTextWidth() {
        // The file name column lies between the "#" and "Duration" columns, less 5 px of margin.
        return listWidth - Skin.editAudioFiles.columnSequenceWidth - Skin.editAudioFiles.columnDurationWidth - 5;
    }
}
