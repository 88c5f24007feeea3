package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import javax.swing.JCheckBox;

// -------------------------------------------------------------------
// Override JCheckBox to ensure it uses our skin
// -------------------------------------------------------------------

public class ActiveJCheckBox extends JCheckBox
{
    /**
     * Null until setConstraints is called. It is kept so callers can pass it to add() on an
     * AbsoluteLayout container.
     */
    private AbsoluteConstraints constraints = null;

    // Constructor
    public ActiveJCheckBox (String txt)
    {
        super(txt);
        init();
    }

    public ActiveJCheckBox()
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
        setFont (Skin.checkbox.font);
        setForeground (Skin.checkbox.textColor);
        setBorder (null);
        // No border or focus outline is drawn around the check box.
        setBorderPainted (false);
        setFocusPainted (false);
        // Skin images replace the default box: the unchecked image normally and the checked image
        // when selected.
        setIcon (Skin.checkboxUncheckedImage);
        setSelectedIcon (Skin.checkboxCheckedImage);
        setOpaque (false);
    }
}
