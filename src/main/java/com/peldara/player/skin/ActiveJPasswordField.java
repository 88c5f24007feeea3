/*
 * Password field with no border, double buffering, and a preferred size and font read from
 * Skin.textField when it is constructed.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import java.awt.Dimension;

import javax.swing.JPasswordField;

public class ActiveJPasswordField extends JPasswordField {
	public ActiveJPasswordField()
    {
        super();
        setBorder(null);
        setDoubleBuffered(true);
        setPreferredSize(new Dimension(Skin.textField.width, Skin.textField.height));
        setFont(Skin.textField.font);
    }
}
