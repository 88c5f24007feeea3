/*
 * Paints each chapter row of a Swing list by hand and tells callers whether a point falls on one
 * of a row's buttons. paintCell draws, in order, the row background, the file sub-rows of an
 * expanded chapter, the expand triangle, the sequence number, the heading and title, the two time
 * columns, a separator, the edit image and the menu button. calculateRowHeight sets each row's
 * height from the wrapped text plus any file sub-rows, and updateLayoutState stores those heights
 * in cellHeights. Both depend on listWidth, which paintCell records, so a width change leads to a
 * new layout. The hit tests walk cellHeights to find the row under the point and compare offsets
 * with the same paddings the painting uses.
 */
package com.peldara.player.skin;

import com.peldara.player.ChapterItem;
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
 * List UI delegate that paints chapter items, with expandable file rows
 * and edit / menu buttons on the right side of each row.
 */
public class EditChaptersListUI extends BasicListUI {
    /**
     * The menu button is a 28px square placed 5px below the row top, with its left edge 40px in
     * from the painted width, so clicks register in a band 12 to 40px from the right edge.
     */
    private static final int MENU_BUTTON_WIDTH = 28;
    private static final int MENU_BUTTON_TOP_PADDING = 5;
    private static final int MENU_BUTTON_RIGHT_PADDING = 40;

    /**
     * The edit button shares the menu button's size and top padding, but its hit band adds both
     * right paddings, which gives 52 to 80px from the right edge; paintCell draws the edit image
     * at listWidth - 80.
     */
    private static final int EDIT_BUTTON_WIDTH = MENU_BUTTON_WIDTH;
    private static final int EDIT_BUTTON_TOP_PADDING = MENU_BUTTON_TOP_PADDING;
    private static final int EDIT_BUTTON_RIGHT_PADDING = MENU_BUTTON_RIGHT_PADDING;

    /**
     * The expand/collapse hotspot is the top-left corner of each row: x below 25 and less than
     * 40px (5 + 35) below the row top, which covers the triangle drawn there.
     */
    private static final int EXPAND_BUTTON_LEFT_PADDING = 25;
    private static final int EXPAND_BUTTON_TOP_PADDING = MENU_BUTTON_TOP_PADDING + 35;

    /**
     * This floor applies to the text part of a row, before any file sub-rows are added.
     */
    private static final int MIN_HEIGHT = 40;

    private static final int SCROLLBAR_WIDTH = 20;
    /**
     * Each file of an expanded chapter adds one 45px sub-row. The 7px top padding and 30px left
     * padding place each file's text inside its sub-row.
     */
    private static final int FILE_ITEM_HEIGHT = 45;
    private static final int FILE_ITEM_TOP_PADDING = 7;
    private static final int FILE_ITEM_LEFT_PADDING = 30;

    /**
     * Moves a box of the given height up so that it ends at the bottom of the visible rectangle.
     * Example: with visible y=100 and height=300, y=350 and height=80 give 350-100+80=330 > 300,
     * so 100+300-80=320 is returned. A box that already fits keeps its y, and the top edge is not
     * clamped.
     */
    public int getInsideY(final int y, final int height) {
        final Rectangle vRect = list.getVisibleRect();

        return (((y - vRect.y) + height) > vRect.height) ? vRect.height
            + vRect.y
            - height : y;
    }

    /**
     * convert the point into list coordinates and determine if it is within the menu button area
     */
    public boolean isInMenuButtonArea(final int x, final int pointY) {
        // An empty model means no row can be hit, so the method returns before it touches
        // cellHeights.
        final int size = list.getModel().getSize();

        if (size <= 0) return false;

        final Insets insets = list.getInsets();

        // cellHeights is only read when it exists and covers every model row. After the model
        // grows and before a new layout, the method returns false instead of indexing past the
        // array.
        if ((cellHeights != null) && (size <= cellHeights.length)) {
            int y = insets.top;

            // A point inside the top inset lies above the first row.
            if (pointY < y) return false;

            for (int i = 0; i < size; i++) {
                // The first row whose span contains pointY decides the result, so only the row
                // under the point is tested.
                if (pointY >= y && pointY < y + cellHeights[i]) {
                    final int relY = pointY - y;
                    // relX is the distance from the right edge of the painted width. Example:
                    // insets.left 0, listWidth 600, x=575 gives relX 25, which lies inside 12..40.
                    final int relX = insets.left + listWidth - x;

                    boolean inY = (relY > MENU_BUTTON_TOP_PADDING)
                            && (relY < (MENU_BUTTON_TOP_PADDING + MENU_BUTTON_WIDTH));

                    boolean inX = (relX > MENU_BUTTON_RIGHT_PADDING - MENU_BUTTON_WIDTH)
                            && (relX < MENU_BUTTON_RIGHT_PADDING);

                    if (inX && inY) {
                        return true;
                    } else {
                        return false;
                    }
                }

                // y accumulates row heights to reach the next row's top.
                y += cellHeights[i];
            }
        }

        // A point below the last row, or one checked while heights are unavailable, is never on a
        // button.
        return false;
    }

    /**
     * convert the point into list coordinates and determine if it is within the edit button area
     */
    public boolean isInEditButtonArea(final int x, final int pointY) {
        // Uses the same row walk as isInMenuButtonArea; only the horizontal band differs.
        final int size = list.getModel().getSize();

        if (size <= 0) return false;

        final Insets insets = list.getInsets();

        if ((cellHeights != null) && (size <= cellHeights.length)) {
            int y = insets.top;

            if (pointY < y) return false;

            for (int i = 0; i < size; i++) {
                if (pointY >= y && pointY < y + cellHeights[i]) {
                    final int relY = pointY - y;
                    final int relX = insets.left + listWidth - x;

                    // Example: listWidth 600 and x=530 give relX 70, which lies inside the 52..80
                    // band and so counts as a hit.
                    boolean inY = (relY > EDIT_BUTTON_TOP_PADDING)
                            && (relY < (EDIT_BUTTON_TOP_PADDING + EDIT_BUTTON_WIDTH));

                    // the edit button sits left of the menu button
                    boolean inX = (relX > EDIT_BUTTON_RIGHT_PADDING + MENU_BUTTON_RIGHT_PADDING - EDIT_BUTTON_WIDTH)
                            && (relX < (EDIT_BUTTON_RIGHT_PADDING + MENU_BUTTON_RIGHT_PADDING));

                    if (inX && inY) {
                        return true;
                    } else {
                        return false;
                    }
                }

                y += cellHeights[i];
            }
        }

        return false;
    }

    /**
     * convert the point into list coordinates and determine if it is within the expand/collapse button area
     */
    public boolean isInExpandCollapseArea(final int x, final int pointY) {
        // Uses the same row walk, but measures x from the left, because the triangle sits at the
        // row start.
        final int size = list.getModel().getSize();

        if (size <= 0) return false;

        final Insets insets = list.getInsets();

        if ((cellHeights != null) && (size <= cellHeights.length)) {
            int y = insets.top;

            if (pointY < y) return false;

            for (int i = 0; i < size; i++) {
                if (pointY >= y && pointY < y + cellHeights[i]) {
                    final int relY = pointY - y;
                    // x is used as given, with no inset subtracted, so the 25px limit is measured
                    // from the list's left edge.
                    final int relX = x;

                    boolean inY = (relY < EXPAND_BUTTON_TOP_PADDING);
                    boolean inX = (relX < EXPAND_BUTTON_LEFT_PADDING);

                    if (inX && inY) {
                        return true;
                    } else {
                        return false;
                    }
                }

                y += cellHeights[i];
            }
        }

        return false;
    }

    /**
     * Public entry point that recomputes row heights, for use after something outside the UI
     * changes a row's size, such as expanding a chapter.
     */
    public void updateLayout() {
        updateLayoutState();
    }

    @Override
    protected void updateLayoutState() {
        // After the base layout runs, every row's height is replaced by calculateRowHeight, so
        // rows take variable heights from their wrapped text and expansion state.
        super.updateLayoutState();
        final ListModel dataModel = list.getModel();
        final int dataModelSize = dataModel.getSize();
        for (int index = 0; index < dataModelSize;
                 index++) cellHeights[index] = calculateRowHeight(index);
    }

    /**
     * The width of the last painted cell. Text wrapping and the right-aligned columns and buttons
     * are computed from it. It starts at 0, so the first paint always triggers a layout pass.
     */
    int listWidth = 0;

    @Override
    protected void paintCell(final Graphics g, final int row, final Rectangle bounds, final ListCellRenderer cellRenderer, final ListModel data,
            final ListSelectionModel selModel, final int leadIndex) {
        int width = bounds.width;
        int height = bounds.height;
        // Content starts 5px in. The triangle sits at x, the sequence number at x+25, and the
        // heading and title at x+75.
        int x = bounds.x + 5;
        int y = bounds.y;

        // A new width changes the wrap width, and so the row heights. Heights are recomputed and
        // the list is revalidated and repainted so that the new sizes take effect. Example: 600 to
        // 800px raises the text width from 240 to 440, and headings may need fewer lines.
        if (listWidth != width) {
            listWidth = width;

            list.revalidate();
            updateLayoutState();
            list.repaint();
        }

        final int textWidth = getTextWidth();
        final ChapterItem item = (ChapterItem) data.getElementAt(row);
        final String chapterHeading = item.getHeading();
        final String chapterTitle = item.getTitle();
        final String duration = item.getDuration();
        final String bookTime = item.getBookPosition();
        final boolean isSelected = list.isSelectedIndex(row);

        // Hints, paints, fonts and strokes are set on a copy, which is disposed at the end, so
        // none of them reach the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);

        if (isSelected) {
            // The gradient runs down from the row top to 1.5 times the row height, so only its
            // first two-thirds shows inside the row.
            GradientPaint gp = new GradientPaint(0.0f, bounds.y,
                Skin.editChapters.selectedGradient1, 0.0f,
                bounds.y + (int) (height * 1.5),
                Skin.editChapters.selectedGradient2);
            g2.setPaint(gp);
        } else {
            g2.setColor(Skin.color.background);
        }

        // The whole row is filled, including the expanded area, which is then painted over.
        g2.fillRect(bounds.x, bounds.y, width, height);

        // draw expanded area
        if (item.isExpanded()) {
            // The file sub-rows fill the bottom of the row, below the text part that
            // calculateRowHeight measured. Example: a 130px row with 2 files gives eHeight 90 and
            // eY = bounds.y + 40.
            int eHeight = item.getFiles().size() * FILE_ITEM_HEIGHT;
            int eY = bounds.y + height - eHeight;

            g2.setColor(Skin.editChapters.expandedBgColor);
            g2.fillRect(bounds.x, eY, width, eHeight);

            for (FileItem f : item.getFiles()) {
                g2.setColor(Skin.editChapters.audioFileColor);
                g2.setFont(Skin.editChapters.audioFileFont);
                // Each file's baseline sits one font height plus 7px below the top of its sub-row.
                g2.drawString(f.getDisplayName(),
                    x + FILE_ITEM_LEFT_PADDING,
                    eY + g2.getFontMetrics().getHeight() + FILE_ITEM_TOP_PADDING);

                // The duration column starts at listWidth - 150 and the book-time column at
                // listWidth - 250. These are the same positions used for the chapter line, so the
                // columns line up.
                final int dx = listWidth - 130 - 40 + 20;

                g2.setColor(Skin.editChapters.durationColor);
                g2.setFont(Skin.editChapters.durationFont);
                g2.drawString(f.getDuration(), dx, eY
                    + g2.getFontMetrics().getHeight() + FILE_ITEM_TOP_PADDING);

                final int bx = listWidth - 230 - 40 + 20;

                g2.setColor(Skin.editChapters.bookTimeColor);
                g2.setFont(Skin.editChapters.bookTimeFont);
                g2.drawString(f.getBookTime(), bx, eY
                    + g2.getFontMetrics().getHeight() + FILE_ITEM_TOP_PADDING);

                eY += FILE_ITEM_HEIGHT;
            }
        }

        // draw the triangle
        int ty = y + 11;
        // The triangle starts 11px below the row top. Expanded, it points down, 20px wide and 10px
        // tall, moved 4px lower. Collapsed, it points right, 10px wide and 20px tall. Both stay
        // inside the 25×40 hotspot.
        Polygon triangle;

        g2.setColor(Skin.editChapters.menuButtonColor1);

        if (item.isExpanded()) {
            //
            //       --    <- 10px
            //      \  /    <- 10px
            //       \/
            //
            ty += 4;
            int[] txs = new int[] { x + 0, x + 10, x + 20 };
            int[] tys = new int[] { ty + 0, ty + 10, ty + 0 };

            triangle = new Polygon(txs, tys, txs.length);
        } else {
            //
            //       |
            //       |\   <- 10px
            //       | \  <- 10px
            //       | /
            //       |/
            //       |
            //       |
            int[] txs = new int[] { x + 0, x + 10, x + 0 };
            int[] tys = new int[] { ty + 0, ty + 10, ty + 20 };

            triangle = new Polygon(txs, tys, txs.length);
        }

        g2.fillPolygon(triangle);

        /////////////////////////////////////////////////
        // draw the sequence number
        x += 25;
        // The sequence number is drawn at bounds.x + 30, with its baseline one font height below
        // the row top.
        g2.setColor(isSelected ? Skin.editChapters.sequenceSelectedColor
                               : Skin.editChapters.sequenceColor);

        g2.setFont(Skin.editChapters.sequenceFont);

        FontMetrics fm = g2.getFontMetrics();
        String sequence = String.valueOf(item.getSequence());
        g2.drawString(sequence, x, y + fm.getHeight());

        /////////////////////////////////////////////////
        // draw the chapter heading
        x += 50;
        g2.setColor(isSelected ? Skin.editChapters.chapterHeadingSelectedColor
                               : Skin.editChapters.chapterHeadingColor);

        g2.setFont(Skin.editChapters.chapterHeadingFont);

        // The wrapped heading height is measured with the same width and font that
        // calculateRowHeight uses, so the title lands directly below the heading's last line.
        int chapterHeadingTextHeight = GraphicsUtility.calcHeight(g2.getFontMetrics(),
            chapterHeading, textWidth);

        // The heading is drawn at bounds.x + 80 and is given textWidth as its width.
        GraphicsUtility.drawString(g2, chapterHeading, x,
            y + g2.getFontMetrics().getHeight(), textWidth);

        /////////////////////////////////////////////////
        // draw the chapter title if there is one, otherwise nothing
        if ((chapterTitle != null) && !"".equals(chapterTitle)) {
            // The title baseline is the heading height plus one title font height below the row
            // top. An empty or null title draws nothing and takes no height.
            g2.setColor(isSelected
                ? Skin.editChapters.chapterTitleSelectedColor
                : Skin.editChapters.chapterTitleColor);

            g2.setFont(Skin.editChapters.chapterTitleFont);

            GraphicsUtility.drawString(g2, chapterTitle, x,
                y + chapterHeadingTextHeight + g2.getFontMetrics().getHeight(), textWidth);
        }

        // The chapter-level duration and book time share the row's first text line with the
        // heading.
        final int dx = listWidth - 130 - 40 + 20;

        g2.setColor(isSelected ? Skin.editChapters.durationSelectedColor
                               : Skin.editChapters.durationColor);

        g2.setFont(Skin.editChapters.durationFont);
        g2.drawString(duration, dx, y + g2.getFontMetrics().getHeight());

        final int bx = listWidth - 230 - 40 + 20;

        g2.setColor(isSelected ? Skin.editChapters.bookTimeSelectedColor
                               : Skin.editChapters.bookTimeColor);

        g2.setFont(Skin.editChapters.bookTimeFont);
        g2.drawString(bookTime, bx, y + g2.getFontMetrics().getHeight());

        // separator line
        g2.setStroke(new BasicStroke(.3f));
        g2.setColor(Skin.editChapters.separatorColor);
        // The separator lies on the cell's last pixel row. Its end x is bounds.width - 6, an
        // absolute position rather than an offset from bounds.x.
        g2.drawLine(bounds.x + 3, bounds.y + bounds.height - 1,
            bounds.width - 6, bounds.y + bounds.height - 1);

        // The edit image is drawn at listWidth - 80, which matches the 52..80 band tested by
        // isInEditButtonArea.
        int mx = listWidth - 80;
        int my = bounds.y + EDIT_BUTTON_TOP_PADDING;

        // edit image
        g2.drawImage(Skin.editImage, mx, my, EDIT_BUTTON_WIDTH, EDIT_BUTTON_WIDTH, null);

        // draw the menu button
        if (!item.isLast() || (item.getFiles().size() > 1)) {
            // The menu button is drawn only when the chapter is not the last one or has more than
            // one file.
            mx = listWidth - MENU_BUTTON_RIGHT_PADDING;
            my = bounds.y + MENU_BUTTON_TOP_PADDING;

            // outer circle
            g2.setColor(Skin.editChapters.menuButtonColor1);
            g2.fillOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

            g2.setStroke(new BasicStroke(2f));
            g2.setColor(Skin.editChapters.menuButtonBorderColor1);
            g2.drawOval(mx, my, MENU_BUTTON_WIDTH, MENU_BUTTON_WIDTH);

            // inner circle
            g2.setColor(Skin.editChapters.menuButtonColor2);
            // The inner circle is inset 5px and is 18px across, which centres it in the 28px outer
            // circle (5 + 18 + 5).
            g2.fillOval(mx + 5, my + 5, 18, 18);
            g2.setColor(Skin.editChapters.menuButtonBorderColor2);
            g2.drawOval(mx + 5, my + 5, 18, 18);

            // The down arrow is 12px wide and 8px tall. Starting it 8px in puts its tip at 14px,
            // the button's centre.
            mx += 8;
            my += 11;

            int[] xs = new int[] { mx + 0, mx + 6, mx + 12 };
            int[] ys = new int[] { my + 0, my + 8, my + 0 };

            g2.setColor(Skin.editChapters.menuButtonColor1);
            triangle = new Polygon(xs, ys, xs.length);
            g2.fillPolygon(triangle);
        }

        g2.dispose();
    }

    /**
     * The row height is the wrapped heading plus the wrapped title plus 16px, raised to at least
     * 40, plus 45px for each file when the row is expanded. Example: an 18px heading with no title
     * gives 34, which is raised to 40; with 3 files expanded the row is 175px.
     */
    private int calculateRowHeight(final int row) {
        final ChapterItem item = (ChapterItem) list.getModel().getElementAt(row);
        final String chapterHeading = item.getHeading();
        final String chapterTitle = item.getTitle();

        int totalH = 0;

        FontMetrics fm = list.getFontMetrics(Skin.editChapters.chapterHeadingFont);
        int chapterHeadingTextHeight = GraphicsUtility.calcHeight(fm,
            chapterHeading, getTextWidth());

        int chapterTitleTextHeight = 0;

        if ((chapterTitle != null) && !"".equals(chapterTitle)) {
            fm = list.getFontMetrics(Skin.editChapters.chapterTitleFont);
            chapterTitleTextHeight = GraphicsUtility.calcHeight(fm, chapterTitle,
                getTextWidth());
        }

        totalH += (chapterHeadingTextHeight + chapterTitleTextHeight + 16);
        totalH = (totalH < MIN_HEIGHT) ? MIN_HEIGHT : totalH;

        if (item.isExpanded()) {
            totalH += item.getFiles().size() * FILE_ITEM_HEIGHT;
        }

        return totalH;
    }

    /**
     * The wrap width leaves 360px for the left offsets and the right-hand columns and buttons.
     * Example: listWidth 700 gives 340. Before the first paint it is negative.
     */
    private int getTextWidth() {
        return listWidth - 360;
    }
}
