package com.peldara.player.skin;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

import javax.swing.JButton;

// -------------------------------------------------------------------
// Override JButton to add layout information to the class
// -------------------------------------------------------------------

public class ActiveJButton extends JButton
{
    /**
     * Null until setConstraints is called. It is kept so callers can pass it to add() on an
     * AbsoluteLayout container.
     */
    private AbsoluteConstraints constraints = null;

    // Constructor
    public ActiveJButton()
    {
        // Have no border by default
        setBorder (null);
        setDoubleBuffered (true);
        setFocusPainted (false);
        // With no filled content area and no opaque background, only the text or icon is painted.
        setContentAreaFilled (false);
        setOpaque (false);
    }

    // Allow constraints to be set
    public void setConstraints (AbsoluteConstraints cnts)
    {
        constraints = cnts;
    }

    // Allow constraints to be got
    public AbsoluteConstraints getConstraints()
    {
        return constraints;
    }
}
