/*
 * A button with no border or filled background, drawing only its content in the skin's foreground
 * colour.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

public class TransparentButton extends ActiveJButton {
    public TransparentButton() {
	setForeground(Skin.color.foreground);
	setBorderPainted(false);
	setContentAreaFilled(false);
    }
}
