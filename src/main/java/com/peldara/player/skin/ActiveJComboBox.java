package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

// -------------------------------------------------------------------
// Override JComboBox to ensure it uses our skin and layout preferences
// -------------------------------------------------------------------

public class ActiveJComboBox extends JComboBox
{
    /**
     * Null until setConstraints is called. It is kept so callers can pass it to add() on an
     * AbsoluteLayout container.
     */
    private AbsoluteConstraints constraints = null;
    /**
     * Every combo box built by this class gets a preferred size of 220 wide by 35 high.
     */
    private static final int HEIGHT = 35;
    private static final int WIDTH = 220;

    // Constructors
    public ActiveJComboBox (String [] values)
    {
        // The given strings become the list items in the same order.
        super(values);
        init();
    }

    public ActiveJComboBox()
    {
        super();
        init();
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

    // Common method used by both constructors
    private void init()
    {
        setFont (Skin.combobox.font);
        setForeground (Skin.combobox.textColor);
        setBackground (Skin.combobox.backgroundColor);
        setBorder (BorderFactory.createEmptyBorder());
        setPreferredSize (new Dimension (WIDTH, HEIGHT));
        setOpaque (false);
    }

}
