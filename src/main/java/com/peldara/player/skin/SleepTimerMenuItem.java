/*
 * Draws a popup menu item with the skin's translucency and adds a checked-box image near its right
 * edge while the player's sleep timer is active.
 */
package com.peldara.player.skin;

import com.peldara.player.BookPlayer;
import com.peldara.player.Skin;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SleepTimerMenuItem extends TransparentMenuItem
{
	private static final int    IMAGE_TOP_PADDING = 15;
	private static final int    IMAGE_RIGHT_PADDING = 40;

	public SleepTimerMenuItem(String text)
	{
		super(text);
		
		setOpaque(false);
		setForeground(Skin.popupMenu.textColor);
        setDoubleBuffered(true);
        
        setBorderPainted(false);
        setFont(Skin.popupMenu.font);
	}

	@Override
	public void paint(Graphics g)
	{
		// Paints through a copy of the graphics, so the alpha composite does not carry over to g.
		Graphics2D g2 = (Graphics2D)g.create();
		
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Skin.popupMenu.itemAlpha));

		super.paint(g2);
		
		if(BookPlayer.getBookPlayer() != null && BookPlayer.getBookPlayer().isSleepTimerActive())
		{
		    // Drawn on g rather than the translucent copy, so the item alpha does not apply to it.
		    // It sits 40 pixels in from the right edge and 15 pixels from the top.
		    g.drawImage(Skin.checkboxCheckedImage.getImage(), getWidth() - IMAGE_RIGHT_PADDING, IMAGE_TOP_PADDING, this);
		}
		g2.dispose();
	}
}
