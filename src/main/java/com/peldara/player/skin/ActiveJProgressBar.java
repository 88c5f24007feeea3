/*
 * A double-buffered progress bar that paints itself as two vertical gradients from the skin: the
 * filled share on the left and background over the rest. It also keeps an AbsoluteConstraints
 * value for callers.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JProgressBar;

public class ActiveJProgressBar extends JProgressBar {

    private AbsoluteConstraints constraints = null;

    public ActiveJProgressBar() {
        super();
        setDoubleBuffered(true);
    }

    public void setConstraints(AbsoluteConstraints cnts) {
        constraints = cnts;
    }

    public AbsoluteConstraints getConstraints() {
        return constraints;
    }

    @Override
    public void paint(Graphics g) {

        // Draws on a copy of the graphics so the antialiasing hint does not reach later painting;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int val = getValue();
        int max = getMaximum();
        // Filled share of the width: value 30 of max 120 on a 200 px bar gives 0.25, so the
        // progress gradient covers x 0 to 50 and the background starts at 50.
        float ratio = (float) val / (float) max;

        GradientPaint gp = new GradientPaint(0, 0, Skin.progressBar.backgroundColor2, 0, getHeight(), Skin.progressBar.backgroundColor1);
        g2.setPaint(gp);
        g2.fillRect((int) (ratio * getWidth()), 0, getWidth(), getHeight());

        gp = new GradientPaint(0, 0, Skin.progressBar.progressedColor2, 0, getHeight(), Skin.progressBar.progressedColor1);
        g2.setPaint(gp);
        g2.fillRect(0, 0, (int) (ratio * getWidth()), getHeight());

        g2.dispose();
    }
}
