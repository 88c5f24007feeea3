/*
 * A toggle button that paints itself instead of using the look and feel, with its text centred.
 * Selected buttons get a background fill under a vertical gradient and the selected text colour.
 * Other buttons draw only text, in the disabled or normal colour.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToggleButton;

public class ToolBarButton extends JToggleButton
{

    public ToolBarButton(String title, boolean isSelected)
    {
        super(title);
        setSelected(isSelected);
        // With the border and content area off, paintComponent alone decides what appears.
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

    public void paintComponent(Graphics g)
    {
        // Drawing on a copy that is disposed at the end keeps colour and paint changes from
        // leaking into later painting with the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();

        FontMetrics fm = g2.getFontMetrics();
        int w = fm.stringWidth(getText());
        int h = fm.getHeight();

        int x = getWidth() / 2 - w / 2;
        // Approximates a vertically centred baseline: a height of 30 and a font height of 16 give
        // y = 15 + 4 = 19.
        int y = getHeight() / 2 + h / 4;

        // Selection is checked first, so a selected button keeps the selected look even when it is
        // disabled.
        if (getModel().isSelected())
        {
            // fill background.
            g2.setColor(Skin.color.background);
            g2.fillRect(0, 0, getWidth(), getHeight());

            // fill gradient on background.
            GradientPaint gp = new GradientPaint(0, 0, Skin.toolbar.selectedGradient1, 0, getHeight(), Skin.toolbar.selectedGradient2);
            g2.setPaint(gp);
            g2.fillRect(0, 0, getWidth(), getHeight());

            g2.setColor(Skin.toolbar.selectedColor);
            g2.drawString(getText(), x, y);
        } else if (!getModel().isEnabled())
        {
            g2.setColor(Skin.toolbar.disabledColor);
            g2.drawString(getText(), x, y);
        } else
        {
            g2.setColor(Skin.toolbar.normalColor);
            g2.drawString(getText(), x, y);
        }

        g2.dispose();
    }
}
