/*
 * Main playing panel whose button sends ShowLibrary to the player and whose position slider is
 * drawn with progress-bar and thumb images.
 */
package com.peldara.player.skin;

import com.peldara.player.PlayControl;
import com.peldara.player.Skin;

public class MainPlayingPanel extends PlayingPanel
{
    public MainPlayingPanel(PlayControl playControl)
    {
        super(playControl, false);

        button.setActionCommand("ShowLibrary");
        button.addActionListener(playControl.getPlayer());

        ActiveSliderUI sUI = new ActiveSliderUI(getPosBar());
        sUI.setBackgroundImage(Skin.progressInsetImage);
        sUI.setCurrentBackgroundImage(Skin.progressBarGreenImage);
        sUI.setThumbImage(Skin.thumbImage);
        // The pressed thumb reuses the normal thumb image, so the thumb looks the same while being
        // dragged.
        sUI.setThumbPressedImage(Skin.thumbImage);
        setPosBarUI(sUI);

    }
}
