/*
 * Lays out a playback display with three parts: a text button on top, a middle row of elapsed
 * time, position slider and remaining time, and an optional coloured status line at the bottom.
 * The slider reports changes to the PlayControl given to the constructor. Setters push in texts,
 * the slider maximum and the status colour. The class is abstract, so it is used through
 * subclasses, which reach the top button via the protected field.
 */
package com.peldara.player.skin;

import com.peldara.player.PlayControl;
import com.peldara.player.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class PlayingPanel extends ActiveJPanel {
    private static final int BORDER_LEFT = 10;

    private static final int BORDER_RIGHT = 10;

    private static final int BORDER_TOP = 10;

    private static final int BORDER_BOTTOM = 2;

    private JPanel statusPanel = null;

    private JLabel elapsedTimeText = null;

    private JLabel remainingTimeText = null;

    private JLabel statusText = null;

    private ActiveJSlider posBar = null;

    protected TransparentButton button = null;

    public PlayingPanel(PlayControl playControl, boolean isStatusTextVisible) {
        this.setLayout(new BorderLayout());
        // Preferred height drops by statusTextHeight when the status line is hidden, matching the
        // zero-height label added below. For example, height 100 and statusTextHeight 20 give 80.
        // Width 0 leaves the width to the parent's layout.
        this.setPreferredSize(new Dimension(0, isStatusTextVisible ? Skin.playingPanel.height : Skin.playingPanel.height - Skin.playingPanel.statusTextHeight));
        // createEmptyBorder takes top, left, bottom, right, giving 10 px padding on three sides
        // and 2 px below.
        this.setBorder(BorderFactory.createEmptyBorder(BORDER_TOP, BORDER_LEFT, BORDER_BOTTOM, BORDER_RIGHT));

        this.button = new TransparentButton();
        this.button.setPreferredSize(new Dimension(0, Skin.playingPanel.buttonHeight));
        this.button.setFont(Skin.font.main);
        this.add(this.button, BorderLayout.NORTH);

        this.statusPanel = new ActiveJPanel();
        this.statusPanel.setLayout(new BorderLayout());
        this.statusPanel.setOpaque(false);

        this.posBar = new ActiveJSlider();
        // The listener is attached before the range is set, so the following setters can already
        // notify playControl if they change the slider's model. The range stays 0..0 until
        // setMaxPos supplies a maximum.
        this.posBar.addChangeListener(playControl);
        this.posBar.setMinimum(0);
        this.posBar.setMaximum(0);
        this.posBar.setValue(0);
        this.posBar.setOrientation(SwingConstants.HORIZONTAL);

        this.elapsedTimeText = new JLabel();
        this.elapsedTimeText.setForeground(Skin.color.foreground);
        this.elapsedTimeText.setFont(Skin.font.main);
        // Both time labels share a fixed preferred width, so the centre slider keeps its width
        // whatever time strings are shown. Height 0 lets BorderLayout stretch them vertically.
        this.elapsedTimeText.setPreferredSize(new Dimension(Skin.playingPanel.timeTextWidth, 0));
        this.elapsedTimeText.setHorizontalAlignment(SwingConstants.LEFT);
        this.elapsedTimeText.setVerticalAlignment(SwingConstants.TOP);
        this.statusPanel.add(this.elapsedTimeText, BorderLayout.WEST);

        this.remainingTimeText = new JLabel();
        this.remainingTimeText.setForeground(Skin.color.foreground);
        this.remainingTimeText.setFont(Skin.font.main);
        this.remainingTimeText.setPreferredSize(new Dimension(Skin.playingPanel.timeTextWidth, 0));
        this.remainingTimeText.setHorizontalAlignment(SwingConstants.RIGHT);
        this.remainingTimeText.setVerticalAlignment(SwingConstants.TOP);
        this.statusPanel.add(this.remainingTimeText, BorderLayout.EAST);

        this.statusPanel.add(this.posBar, BorderLayout.CENTER);
        this.add(this.statusPanel, BorderLayout.CENTER);

        this.statusText = new JLabel();
        this.statusText.setFont(Skin.font.main);
        this.statusText.setHorizontalAlignment(SwingConstants.CENTER);
        this.statusText.setVerticalAlignment(SwingConstants.TOP);

        // A hidden status line is still added to SOUTH, but with zero preferred size and
        // setVisible(false) BorderLayout gives it no space.
        if (!isStatusTextVisible) {
            this.statusText.setPreferredSize(new Dimension(0, 0));
            this.statusText.setVisible(false);
        } else {
            this.statusText.setPreferredSize(new Dimension(0, Skin.playingPanel.statusTextHeight));
        }

        this.add(this.statusText, BorderLayout.SOUTH);
    }

    public void setPosBarUI(ActiveSliderUI sliderUI) {
        this.posBar.setUI(sliderUI);
    }

    public void setElapsedTimeText(String text) {
        this.elapsedTimeText.setText(text);
    }

    public void setRemainingTimeText(String text) {
        this.remainingTimeText.setText(text);
    }
    
    public void setStatusText(String text) {
        this.statusText.setText(text);
    }

    /**
     * A null text is ignored and the previous text stays. Newlines become <br> inside an HTML
     * centre block, so "Chapter 3\nIntro" becomes "<html><center>Chapter
     * 3<br>Intro</center></html>" and shows as two centred lines.
     */
    public void setButtonText(String text) {
        if (text == null) {
            return;
        }

        text = "<html><center>" + text.replaceAll("\n", "<br>") + "</center></html>";
        this.button.setText(text);
    }

    /**
     * Only the maximum changes; the minimum stays at the 0 set in the constructor.
     */
    public void setMaxPos(int maxPos) {
        this.posBar.setMaximum(maxPos);
    }

    /**
     * The constructor sets no foreground on the status label, so it keeps the look-and-feel
     * default colour until this is first called.
     */
    public void setStatusColor(int color) {
        // 1 = red, 2 = green, 3 = yellow, anything else = default foreground
        switch (color) {
            case Skin.playingControlStatusColor.red:
                this.statusText.setForeground(Skin.playingPanel.red);
                break;
            case Skin.playingControlStatusColor.green:
                this.statusText.setForeground(Skin.playingPanel.green);
                break;
            case Skin.playingControlStatusColor.yellow:
                this.statusText.setForeground(Skin.playingPanel.yellow);
                break;
            default:
                this.statusText.setForeground(Skin.color.foreground);
                break;
        }
    }

    public ActiveJSlider getPosBar() {
        return this.posBar;
    }
}
