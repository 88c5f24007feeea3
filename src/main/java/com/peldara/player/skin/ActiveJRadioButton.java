/*
 * A transparent, borderless radio button styled from the skin's font, text color and selected and
 * unselected images. Its default size comes from the skin, and it keeps an AbsoluteConstraints
 * value for callers.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;

import java.awt.Dimension;

import javax.swing.JRadioButton;

public class ActiveJRadioButton extends JRadioButton {

    private AbsoluteConstraints constraints = null;

    public ActiveJRadioButton(String txt) {
        super(txt);
        init();
    }

    public ActiveJRadioButton() {
        init();
    }

    public void setConstraints(AbsoluteConstraints cnts) {
        constraints = cnts;
    }

    public AbsoluteConstraints getConstraints() {
        return constraints;
    }

    /**
     * Changes only the preferred width; the height stays the skin radio button height.
     */
    public void setWidth(int width) {
        setPreferredSize(new Dimension(width, Skin.radioButton.height));
    }

    /**
     * Shared by both constructors so buttons made with or without text look the same.
     */
    private void init() {
        setFont(Skin.radioButton.font);
        setForeground(Skin.radioButton.textColor);
        setBorder(null);
        setBorderPainted(false);
        setFocusPainted(false);
        setSelectedIcon(Skin.radioSelectedImage);
        setIcon(Skin.radioImage);
        setOpaque(false);
        setPreferredSize(new Dimension(Skin.radioButton.width, Skin.radioButton.height));
    }
}
