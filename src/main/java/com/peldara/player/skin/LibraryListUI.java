/*
 * Paints and lays out the library list. updateLayoutState replaces each row height with one
 * computed from the wrapped name, author and last-played text at the current text width. paintCell
 * draws the background, sequence number, cover, text and a round menu button. It also records the
 * width it paints at and forces a relayout when that changes, because text width and so row
 * heights depend on it. isInMenuArea hit-tests clicks against the drawn button using the same row
 * heights and button geometry.
 */
package com.peldara.player.skin;

import com.peldara.player.LibraryItem;
import com.peldara.player.Skin;
import com.peldara.player.util.GraphicsUtility;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicListUI;

public class LibraryListUI extends BasicListUI
{
    private static final int MENU_BUTTON_WIDTH = 28;
    private static final int MENU_BUTTON_TOP_PADDING = 10;
    private static final int MENU_BUTTON_RIGHT_PADDING = 40;

    /**
     * Width of the last painted cell; 0 until the first paint, and read by getTextWidth,
     * isInMenuArea and the menu button position.
     */
    int listWidth = 0;

    //
    // Menu Button Position Adjusment
    //
    // 根据滚动了多少来调整单击 Menu Button 的 y 坐标位置
    public int getInsideY(int y, int height)
    {
        // Only the bottom edge is clamped: a box of this height starting at y is moved up so it
        // ends at the visible bottom. Example: visible y 100 and height 400, y 450, box 80 gives
        // 450-100+80 = 430 > 400, so y becomes 400+100-80 = 420.
        Rectangle vRect = list.getVisibleRect();
        if (y - vRect.y + height > vRect.height)
            y = vRect.height + vRect.y - height;
        return y;
    }
    
    /**
     * Finds the row under mouseY by summing cellHeights from insets.top, then checks the click's
     * offset inside that row against the menu button box.
     */
    public boolean isInMenuArea(int x, int mouseY)
    {
        int size = list.getModel().getSize();
        if (size <= 0) return false;

        Insets insets = list.getInsets();
        
        // wait if cellHeights hasn't been populated.
        if (cellHeights == null || size > cellHeights.length)
            return false;

        int y = insets.top;
        int row = 0;
        if (mouseY < y) return false;
        for (int i = 0; i < size; ++i)
        {
            if (mouseY >= y
                && mouseY < y + cellHeights[i])
            {
                int relY = mouseY - y;
                // relX is measured leftward from the right end of the list width, so the open
                // range 12 to 40 (40 - 28 to 40) covers the 28-pixel button that paintCell draws
                // at listWidth - 40, and relY from 10 to 38 matches its top offset.
                int relX = insets.left + listWidth - x;

                boolean inY = relY > MENU_BUTTON_TOP_PADDING
                    && relY < MENU_BUTTON_TOP_PADDING + MENU_BUTTON_WIDTH;
                boolean inX = relX > MENU_BUTTON_RIGHT_PADDING - MENU_BUTTON_WIDTH
                    && relX < MENU_BUTTON_RIGHT_PADDING;

                if (inX && inY)
                    return true;

                // A click inside the row but outside the button gives false; rows after the
                // matching one are not examined.
                return false;
            }
            y += cellHeights[i];
            row++;
        }

        return false;
    }

    @Override
    protected void updateLayoutState()
    {
        // After the base computation fills cellHeights, each entry is overwritten by
        // calculateRowHeight so row heights follow the wrapped text.
        super.updateLayoutState();
        ListModel dataModel = list.getModel();
        int dataModelSize = dataModel.getSize();
        for (int index = 0; index < dataModelSize; index++)
        {
            cellHeights[index] = calculateRowHeight(index);
        }
    }

    @Override
    protected void paintCell(Graphics g, int row, Rectangle bounds,
        ListCellRenderer cellRenderer, ListModel data,
        ListSelectionModel selModel, int leadIndex)
    {
        int width = bounds.width;
        int height = bounds.height;
        int x = bounds.x + 5;
        int y = bounds.y;

        // Row heights depend on listWidth through getTextWidth, so a new width recomputes the
        // layout and repaints; the first paint with a nonzero width does this because listWidth
        // starts at 0.
        if (listWidth != width)
        {
            listWidth = width;
            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        int textWidth = getTextWidth();

        LibraryItem item = (LibraryItem) data.getElementAt(row);
        boolean isSelected = list.isSelectedIndex(row);

        String bookName = item.getName();
        String author = item.getAuthor();
        String lastPlayed = item.getLastPlayTimeString();

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        if (isSelected)
        {
            // The gradient runs from the row top to 1.5 row heights below it, so only about the
            // first two thirds of the colour change shows inside the row.
            GradientPaint gp = new GradientPaint(0, bounds.y,
                Skin.library.selectedGradient1, 0, bounds.y
                    + (int) (height * 1.5), Skin.library.selectedGradient2);
            g2.setPaint(gp);
        }
        else if (item.isHeader())
        {
            g2.setColor(Skin.library.headerBackgroundColor);
        }
        else
        {
            g2.setColor(Skin.color.background);
        }
        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw sep line
        g2.setStroke(new BasicStroke(0.3f));
        g2.setColor(Skin.library.separatorColor);
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1, bounds.width
                - 6, bounds.y + bounds.height - 1);

        // Header rows show only the name, with no sequence, cover, author, last-played time or
        // menu button, and painting ends here.
        if (item.isHeader())
        {
            g2.setColor(isSelected ? Skin.library.headerSelectedColor
                : Skin.library.headerColor);

            g2.setFont(Skin.library.bookNameFont);

            GraphicsUtility.drawString(g2, item.getName(), x, y + g2.getFontMetrics()
                    .getHeight(), textWidth);

            g2.dispose();
            return;
        }

        //
        // 序列，如果有的话
        if (item.getSequence() > 0)
        {
            // A positive sequence number is drawn first; its width plus 5 moves x right and
            // narrows textWidth by the same amount, e.g. a 14-pixel number shifts the cover 19
            // pixels and takes 19 from the text width.
            g2
                .setColor(isSelected ? Skin.library.sequenceSelectedColor
                    : Skin.library.sequenceColor);
            g2.setFont(Skin.library.sequenceFont);
            FontMetrics fm = g2.getFontMetrics();
            String sequence = String.valueOf(item.getSequence());
            g2.drawString(sequence, x, y + fm.getHeight());

            int seqWidth = fm.stringWidth(sequence) + 5;
            textWidth -= seqWidth;
            x += seqWidth;
        }

        //
        // 封面图片
        Image coverImage = item.getImage();
        // The cover is scaled into a box 45 wide and 60 high, or 45 square when the image is wider
        // than tall; text starts 5 pixels after it.
        int imageWidth = 45;
        int imageHeight = 60;
        if (coverImage.getWidth(null) > coverImage.getHeight(null))
            imageHeight = 45;
        g2.drawImage(coverImage, x, y + 6, imageWidth, imageHeight, null);
        x += imageWidth + 5;

        //
        // draw the book name
        g2.setColor(Skin.library.bookNameColor);
        g2.setFont(Skin.library.bookNameFont);
        // Each text block starts below the heights of the blocks above it: the author one author
        // line below the wrapped name, and the last-played time one line below name and author
        // together.
        int bookNameTextHeight = GraphicsUtility.calcHeight(g2
            .getFontMetrics(), bookName, textWidth);
        GraphicsUtility.drawString(g2, bookName, x, y + g2.getFontMetrics().getHeight(), textWidth);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
        //
        // draw the author name
        g2.setColor(isSelected ? Skin.library.authorSelectedColor
            : Skin.library.authorColor);
        g2.setFont(Skin.library.authorFont);
        int authorTextHeight = GraphicsUtility.calcHeight(g2
            .getFontMetrics(), author, textWidth);

        GraphicsUtility.drawString(g2, author, x, y + bookNameTextHeight + g2.getFontMetrics()
                .getHeight(), textWidth);

        //
        // draw the last play time
        g2
            .setColor(isSelected ? Skin.library.lastPlayedSelectedColor
                : Skin.library.lastPlayedColor);
        g2.setFont(Skin.library.lastPlayedFont);

        GraphicsUtility.drawString(g2, lastPlayed, x, y + bookNameTextHeight
                + authorTextHeight + g2.getFontMetrics().getHeight(), textWidth);

        //
        // Draw the Menu Button
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        // Series rows get no menu button. The outer circle spans listWidth - 40 to listWidth - 12,
        // the area isInMenuArea tests, with a smaller circle inset 5 pixels and a downward
        // triangle with points 8, 14 and 20 pixels from its left edge.
        if (!item.isSeries())
        {
            int mx = listWidth - MENU_BUTTON_RIGHT_PADDING;
            int my = bounds.y + MENU_BUTTON_TOP_PADDING;
            g2.setColor(Skin.library.menuButtonColor1);
            g2.fillOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);
            g2.setStroke(new BasicStroke(2.0f));
            g2.setColor(Skin.library.menuButtonBorderColor1);
            g2.drawOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

            int cirsmall = 18;
            g2.setColor(Skin.library.menuButtonColor2);
            g2.fillOval(mx + 5, my + 5, cirsmall, cirsmall);
            g2.setColor(Skin.library.menuButtonBorderColor2);
            g2.drawOval(mx + 5, my + 5, cirsmall, cirsmall);

            mx = mx + 8;
            my = my + 11;
            int[] xs =
            { mx, mx + 6, mx + 12 };
            int[] ys =
            { my, my + 8, my };
            g2.setColor(Skin.library.menuButtonColor1);
            Polygon triangle = new Polygon(xs, ys, xs.length);
            g2.fillPolygon(triangle);
        }

        g2.dispose();
    }

    /**
     * Adds the wrapped heights of name, author and last-played text at getTextWidth, plus 12;
     * headers count only the name and get no minimum, other rows are at least 72. Example: heights
     * 20, 16 and 16 give 64, raised to 72; a header with a 20-pixel name gets 32.
     */
    private int calculateRowHeight(int row)
    {
        int minH = 72;
        LibraryItem item = (LibraryItem) list.getModel().getElementAt(row);

        int totalH = 0;
        int bookNameTextHeight = 0;
        int authorTextHeight = 0;
        int lastPlayedTextHeight = 0;

        FontMetrics fm = list.getFontMetrics(Skin.library.bookNameFont);
        bookNameTextHeight = GraphicsUtility.calcHeight(fm, item.getName(), getTextWidth());

        if (!item.isHeader())
        {
            fm = list.getFontMetrics(Skin.library.authorFont);
            authorTextHeight = GraphicsUtility.calcHeight(fm, item
                .getAuthor(), getTextWidth());

            fm = list.getFontMetrics(Skin.library.lastPlayedFont);
            lastPlayedTextHeight = GraphicsUtility.calcHeight(fm, item
                .getLastPlayTimeString(), getTextWidth());
        }

        totalH = totalH + bookNameTextHeight + authorTextHeight
                + lastPlayedTextHeight + 12;

        if (!item.isHeader() && totalH < minH)
            totalH = minH;
        return totalH;
    }

    /**
     * With listWidth 400 text may use 305 pixels; before the first paint listWidth is 0 and this
     * returns -95, until paintCell sees the real width and forces a relayout.
     */
    private int getTextWidth()
    {
        // leaves room for the cover image (width 45 + 5)
        // and the menu button (right padding 40)
        return listWidth - 95;
    }
}
