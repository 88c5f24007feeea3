/*
 * A transparent, borderless, double-buffered label that also holds an AbsoluteConstraints value,
 * which callers set and read; the class does not use it itself.
 */
package com.peldara.player.skin;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

import javax.swing.JLabel;

public class ActiveJLabel extends JLabel {

    private AbsoluteConstraints constraints = null;

    public ActiveJLabel() {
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
