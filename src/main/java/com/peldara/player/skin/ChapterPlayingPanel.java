/*
 * Configures a PlayingPanel for the current chapter by pointing its button at the player and
 * skinning its position slider with an ActiveSliderUI built on that same bar.
 */
package com.peldara.player.skin;

import com.peldara.player.PlayControl;
import com.peldara.player.Skin;

/**
 * Playing panel for the current chapter: the chapter name on the button, the position inside the
 * chapter on the slider and the player status below it.
 */
public class ChapterPlayingPanel extends PlayingPanel
{
    public ChapterPlayingPanel(PlayControl playControl)
    {
        super(playControl, true);

        // The button sends "ShowChapterSelection" to the player's action listener.
        button.setActionCommand("ShowChapterSelection");
        button.addActionListener(playControl.getPlayer());

        ActiveSliderUI sUI = new ActiveSliderUI(getPosBar());
        sUI.setBackgroundImage(Skin.progressInsetImage);
        sUI.setCurrentBackgroundImage(Skin.progressBarGreenImage);
        sUI.setThumbImage(Skin.thumbImage);
        // Same image for the pressed thumb, as in MainPlayingPanel.
        sUI.setThumbPressedImage(Skin.thumbImage);
        // The UI is installed only after all of its images are set.
        setPosBarUI(sUI);
    }
}
