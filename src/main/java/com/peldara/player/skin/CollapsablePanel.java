/*
 * A panel that stacks a clickable header strip above a content panel supplied by the caller, with
 * the content hidden at first. Releasing the mouse over the header flips the expanded flag, shows
 * or hides the content, lays the panel out again and repaints the header. The header is an inner
 * class, so it reads the outer mSelected flag while painting. The flag decides whether its
 * triangle points right (collapsed) or down (expanded).
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.LineMetrics;

import javax.swing.JPanel;

public class CollapsablePanel extends JPanel {
    /**
     * Starts false and flips on every toggle; only the triangle drawing reads it, while content
     * visibility is decided from isShowing.
     */
    private boolean mSelected;
    private JPanel mContentPanel;
    private HeaderPanel mHeaderPanel;
    
    public CollapsablePanel(String text, JPanel panel) {
        super(new BorderLayout());
        setBackground(Skin.collapsablePanel.contentBackgroundColor);
        mSelected = false;
        mHeaderPanel = new HeaderPanel(text);
        mContentPanel = panel;
        
        add(mHeaderPanel, BorderLayout.NORTH);
        add(mContentPanel, BorderLayout.CENTER);
        
        // Hidden at start so the content agrees with mSelected being false and the right-pointing
        // triangle.
        mContentPanel.setVisible(false);
    }
    
    public void toggleSelection() {
        mSelected = !mSelected;

        if (mContentPanel.isShowing()) {
            mContentPanel.setVisible(false);
        } else {
            mContentPanel.setVisible(true);
        }
        // Re-lays out the BorderLayout so the CENTER region takes or gives up space after the
        // visibility change; the header repaint then redraws the triangle for the new flag.
        validate();
        mHeaderPanel.repaint();
    }
    
    private class HeaderPanel extends JPanel implements MouseListener {
        /**
         * Left x of the header text; it leaves room for the triangle, which is drawn from x=5 and
         * reaches at most x=25.
         */
        private static final int OFFSET = 33;
        
        private String text;
        
        public HeaderPanel(String hText) {
            addMouseListener(this);

            text = hText;
            // A width of 0 is fine because BorderLayout stretches a NORTH child across the full
            // width; only the skin height matters.
            setPreferredSize(new Dimension(0, Skin.collapsablePanel.height));
        }
        
        /**
         * Clicks, presses and enter/exit events are ignored; toggling happens only on release.
         */
        public void mouseClicked(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e){
            // execute the toggle selection only when the cursor is still under
            // the component when the mouse button was released.
            if (!e.getComponent().contains(e.getPoint())) {
                return;
            }
            toggleSelection();
        }
        
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(
                RenderingHints.KEY_RENDERING, 
                RenderingHints.VALUE_RENDER_QUALITY);

            g2.setColor(Skin.collapsablePanel.headerBackgroundColor);
            g2.fillRect(0, 0, getWidth(), getHeight());
            
            // Draw text
            g2.setFont(Skin.collapsablePanel.headerFont);
            g2.setColor(Skin.collapsablePanel.headerColor);
            LineMetrics lm = Skin.collapsablePanel.headerFont.getLineMetrics(text,
                g2.getFontRenderContext());
            float height = lm.getAscent() + lm.getDescent();
            float x = OFFSET;
            // Baseline that centres the text's ascent+descent box vertically, e.g. header height
            // 30, ascent 12, descent 4: (30+16)/2 - 4 = 19, so the text spans 7 to 23.
            float y = (getHeight() + height) / 2 - lm.getDescent();
            g2.drawString(text, x, y);

            // Draw separator
            g2.setStroke(new BasicStroke(0.3f));
            g2.setColor(Skin.collapsablePanel.separatorColor);
            // One-pixel rule on the bottom row, inset 3 pixels on the left and running to 6 pixels
            // short of the right edge.
            g2.drawLine(3, getHeight() - 1, getWidth() - 6, getHeight() - 1);
            
            // Draw triangle
            drawTriangle(g2, 5, 5);
        }
        
        private void drawTriangle(Graphics2D g2, int x, int y) {
            g2.setColor(Skin.editChapters.menuButtonColor1);

            Polygon triangle;
            // Expanded gives points (5,9),(15,19),(25,9), a downward triangle 20 wide; collapsed
            // gives (5,5),(15,15),(5,25), a right-pointing triangle 20 tall.
            if (mSelected) {
                y += 4;
                int[] txs = {x, x + 10, x + 20};
                int[] tys = {y, y + 10, y};
                triangle = new Polygon(txs, tys, txs.length);
            } else {
                int[] txs = {x, x + 10, x};
                int[] tys = {y, y + 10, y + 20};
                triangle = new Polygon(txs, tys, txs.length);
            }
            
            g2.fillPolygon(triangle);
        }
    }
}
