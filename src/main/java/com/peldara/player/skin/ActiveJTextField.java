/*
 * A borderless, double-buffered text field whose font and preferred size come from the skin, with
 * an AbsoluteConstraints slot for callers.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import java.awt.Dimension;

import javax.swing.JTextField;

public class ActiveJTextField extends JTextField {

    private AbsoluteConstraints constraints = null;

    public ActiveJTextField() {
        setupView();
    }

    public ActiveJTextField(int columns) {
        super(columns);
        setupView();
    }

    public void setConstraints(AbsoluteConstraints cnts) {
        constraints = cnts;
    }

    public AbsoluteConstraints getConstraints() {
        return constraints;
    }

    /**
     * Both constructors run this, so fields made with or without a column count get the same
     * border, buffering, font and size.
     */
    private void setupView() {
        setBorder(null);
        setDoubleBuffered(true);
        setPreferredSize(new Dimension(Skin.textField.width, Skin.textField.height));
        setFont(Skin.textField.font);
    }
}
