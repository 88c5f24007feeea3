/*
 * Paints the panel as a rounded rectangle with 30 px corner arcs, filled with its background
 * colour and outlined by a 2 px white border.
 */
package com.peldara.player.skin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {
    private static final int arc = 30;
    private static final int borderWidth = 2;
    private static final Color borderColor = Color.WHITE;

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy keeps the antialiasing hint and stroke out of later painting, and
        // dispose releases that copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Fill background
        g2.setColor(this.getBackground());
        g2.fill(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), arc, arc));

        // Draw border
        g2.setStroke(new BasicStroke(borderWidth));
        g2.setColor(borderColor);
        g2.draw(new RoundRectangle2D.Double(borderWidth, borderWidth, 
                getWidth() - (2 * borderWidth), getHeight() - (2 * borderWidth), arc, arc));

        g2.dispose();
    }
}
