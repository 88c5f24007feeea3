/*
 * A transparent, borderless, double-buffered panel that also holds an AbsoluteConstraints value,
 * which callers set and read; the class does not use it itself.
 */
package com.peldara.player.skin;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

import javax.swing.JPanel;

public class ActiveJPanel extends JPanel {

    private AbsoluteConstraints constraints = null;

    public ActiveJPanel() {
        super();
        setBorder(null);
        setDoubleBuffered(true);
        setOpaque(false);
    }

    public void setConstraints(AbsoluteConstraints cnts) {
        constraints = cnts;
    }

    public AbsoluteConstraints getConstraints() {
        return constraints;
    }
}
