/*
 * Builds a fixed grid of twelve playback buttons and sends each click to one of two action
 * listeners: the PlayControl given to the constructor, or the object returned by its getPlayer().
 * Each button has its own action command string, which a listener reads from the event to tell the
 * buttons apart. Within this class, only the play/pause button changes after construction.
 * enablePlayButton and enablePauseButton swap its icons and record which set is showing. Getters
 * hand out the live buttons so other code can enable, disable or restyle them.
 */
package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.PlayControl;
import com.peldara.player.Skin;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;

public class PlayingButtonsPanel extends ActiveJPanel {
    private ActiveJButton prevChapterButton = null;
    private ActiveJButton nextChapterButton = null;

    private ActiveJButton undoButton = null;
    private ActiveJButton redoButton = null;

    private ActiveJButton jumpBack1minButton = null;
    private ActiveJButton jumpForward1minButton = null;

    private ActiveJButton bookmarkListButton = null;
    private ActiveJButton bookmarkButton = null;

    private ActiveJButton historyButton = null;

    private ActiveJButton jumpBack15sButton = null;
    private ActiveJButton jumpForward15sButton = null;

    private ActiveJButton playPauseButton = null;

    /**
     * Records which icon set enablePlayButton or enablePauseButton last applied. The constructor
     * does not touch it, so it stays false until enablePlayButton is first called.
     */
    private boolean mPlayButtonIsVisable = false;

    public PlayingButtonsPanel(PlayControl playControl) {
        this.setBackground(Skin.color.background);

        // buttons are added from first to last
        this.setLayout(new GridLayout(4, 3));

        // With 4 rows and 3 columns, the twelve add calls fill the grid row by row. The rows are
        // undo, redo, history; previous chapter, next chapter, bookmark list; one-minute back,
        // one-minute forward, bookmark; fifteen-second back, fifteen-second forward, play/pause.
        // Changing the add order moves buttons between cells. A thirteenth button would widen the
        // grid, since GridLayout with 4 fixed rows computes (13 + 3) / 4 = 4 columns.
        this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        // Border removed and unpainted so only the skin icons show. Swing draws the pressed icon
        // while the button is held down and the disabled icon while it is disabled.
        this.undoButton = new ActiveJButton();
        this.undoButton.setBorder(null);
        this.undoButton.setBorderPainted(false);
        this.undoButton.setIcon(Skin.undoImage);
        this.undoButton.setDisabledIcon(Skin.undoDisabledImage);
        this.undoButton.setPressedIcon(Skin.undoPressedImage);
        this.undoButton.setActionCommand("Undo");
        // Removing before adding keeps playControl from being registered twice on this button,
        // which would deliver each click twice. removeActionListener does nothing if the listener
        // is absent. Every button below uses the same pair.
        this.undoButton.removeActionListener(playControl);
        this.undoButton.addActionListener(playControl);
        this.add(undoButton);

        this.redoButton = new ActiveJButton();
        this.redoButton.setBorder(null);
        this.redoButton.setBorderPainted(false);
        this.redoButton.setIcon(Skin.redoImage);
        this.redoButton.setDisabledIcon(Skin.redoDisabledImage);
        this.redoButton.setPressedIcon(Skin.redoPressedImage);
        this.redoButton.setActionCommand("Redo");
        this.redoButton.removeActionListener(playControl);
        this.redoButton.addActionListener(playControl);
        this.add(this.redoButton);

        this.historyButton = new ActiveJButton();
        this.historyButton.setBorder(null);
        this.historyButton.setBorderPainted(false);
        this.historyButton.setIcon(Skin.historyListImage);
        this.historyButton.setDisabledIcon(Skin.historyListDisabledImage);
        this.historyButton.setPressedIcon(Skin.historyListPressedImage);
        this.historyButton.setActionCommand("ShowHistorySelection");
        // History, bookmark list and bookmark report to playControl.getPlayer() rather than to
        // playControl, so their commands are handled there. The other nine buttons go to
        // playControl.
        this.historyButton.removeActionListener(playControl.getPlayer());
        this.historyButton.addActionListener(playControl.getPlayer());
        this.add(this.historyButton);

        // Chapter and jump buttons set no disabled icon, so if they are disabled through a getter,
        // Swing falls back to a greyed image derived from the normal icon.
        this.prevChapterButton = new ActiveJButton();
        this.prevChapterButton.setBorder(null);
        this.prevChapterButton.setBorderPainted(false);
        this.prevChapterButton.setIcon(Skin.prevChapterImage);
        this.prevChapterButton.setPressedIcon(Skin.prevChapterPressedImage);
        this.prevChapterButton.setActionCommand("PrevChapter");
        this.prevChapterButton.removeActionListener(playControl);
        this.prevChapterButton.addActionListener(playControl);
        this.add(prevChapterButton);

        this.nextChapterButton = new ActiveJButton();
        this.nextChapterButton.setBorder(null);
        this.nextChapterButton.setBorderPainted(false);
        this.nextChapterButton.setIcon(Skin.nextChapterImage);
        this.nextChapterButton.setPressedIcon(Skin.nextChapterPressedImage);
        this.nextChapterButton.setActionCommand("NextChapter");
        this.nextChapterButton.removeActionListener(playControl);
        this.nextChapterButton.addActionListener(playControl);
        this.add(nextChapterButton);

        this.bookmarkListButton = new ActiveJButton();
        this.bookmarkListButton.setBorder(null);
        this.bookmarkListButton.setBorderPainted(false);
        // Both bookmark buttons start enabled only when BuildOptions.isProEdition() returns true.
        // Otherwise they show their disabled icons and fire no action events.
        this.bookmarkListButton.setEnabled(BuildOptions.isProEdition());
        this.bookmarkListButton.setIcon(Skin.bookmarkListImage);
        this.bookmarkListButton.setDisabledIcon(Skin.bookmarkListDisabledImage);
        this.bookmarkListButton.setPressedIcon(Skin.bookmarkListPressedImage);
        this.bookmarkListButton.setActionCommand("ShowSavedBookmarks");
        this.bookmarkListButton.removeActionListener(playControl.getPlayer());
        this.bookmarkListButton.addActionListener(playControl.getPlayer());
        this.add(bookmarkListButton);

        this.jumpBack1minButton = new ActiveJButton();
        this.jumpBack1minButton.setBorder(null);
        this.jumpBack1minButton.setBorderPainted(false);
        jumpBack1minButton.setIcon(Skin.jumpBack1minImage);
        jumpBack1minButton.setPressedIcon(Skin.jumpBack1minPressedImage);
        jumpBack1minButton.setActionCommand("JumpBackwardLong");
        jumpBack1minButton.removeActionListener(playControl);
        jumpBack1minButton.addActionListener(playControl);
        add(jumpBack1minButton);

        this.jumpForward1minButton = new ActiveJButton();
        this.jumpForward1minButton.setBorder(null);
        this.jumpForward1minButton.setBorderPainted(false);
        jumpForward1minButton.setIcon(Skin.jumpForward1minImage);
        jumpForward1minButton.setPressedIcon(Skin.jumpForward1minPressedImage);
        jumpForward1minButton.setActionCommand("JumpForwardLong");
        jumpForward1minButton.removeActionListener(playControl);
        jumpForward1minButton.addActionListener(playControl);
        add(jumpForward1minButton);

        this.bookmarkButton = new ActiveJButton();
        this.bookmarkButton.setBorder(null);
        this.bookmarkButton.setBorderPainted(false);
        this.bookmarkButton.setEnabled(BuildOptions.isProEdition());
        this.bookmarkButton.setIcon(Skin.bookmarkImage);
        this.bookmarkButton.setDisabledIcon(Skin.bookmarkDisabledImage);
        this.bookmarkButton.setPressedIcon(Skin.bookmarkPressedImage);
        this.bookmarkButton.setActionCommand("ShowEditBookmark");
        this.bookmarkButton.removeActionListener(playControl.getPlayer());
        this.bookmarkButton.addActionListener(playControl.getPlayer());
        add(bookmarkButton);

        this.jumpBack15sButton = new ActiveJButton();
        this.jumpBack15sButton.setBorder(null);
        this.jumpBack15sButton.setBorderPainted(false);
        this.jumpBack15sButton.setIcon(Skin.jumpBack15sImage);
        this.jumpBack15sButton.setPressedIcon(Skin.jumpBack15sPressedImage);
        this.jumpBack15sButton.setActionCommand("JumpBackwardShort");
        this.jumpBack15sButton.removeActionListener(playControl);
        this.jumpBack15sButton.addActionListener(playControl);
        add(jumpBack15sButton);

        this.jumpForward15sButton = new ActiveJButton();
        this.jumpForward15sButton.setBorder(null);
        this.jumpForward15sButton.setBorderPainted(false);
        this.jumpForward15sButton.setIcon(Skin.jumpForward15sImage);
        this.jumpForward15sButton.setPressedIcon(Skin.jumpForward15sPressedImage);
        this.jumpForward15sButton.setActionCommand("JumpForwardShort");
        this.jumpForward15sButton.removeActionListener(playControl);
        this.jumpForward15sButton.addActionListener(playControl);
        this.add(jumpForward15sButton);

        // The command stays "PlayPause" whichever icon is shown, so the event alone does not tell
        // which icon was visible when it was clicked.
        this.playPauseButton = new ActiveJButton();
        this.playPauseButton.setIcon(Skin.playImage);
        this.playPauseButton.setBorder(null);
        this.playPauseButton.setBorderPainted(false);
        this.playPauseButton.setPressedIcon(Skin.playPressedImage);
        this.playPauseButton.setActionCommand("PlayPause");
        this.playPauseButton.removeActionListener(playControl);
        this.playPauseButton.addActionListener(playControl);
        this.add(playPauseButton);
    }

    /**
     * Switches to the pause icons and clears the flag, so isPlayButtonEnabled returns false until
     * enablePlayButton runs again. The action command is unchanged.
     */
    public void enablePauseButton() {
        this.playPauseButton.setIcon(Skin.pauseImage);
        this.playPauseButton.setPressedIcon(Skin.pausePressedImage);
        this.mPlayButtonIsVisable = false;
    }

    /**
     * Restores the play icons and sets the flag to true, the reverse of enablePauseButton.
     */
    public void enablePlayButton() {
        this.playPauseButton.setIcon(Skin.playImage);
        this.playPauseButton.setPressedIcon(Skin.playPressedImage);
        this.mPlayButtonIsVisable = true;
    }

    /**
     * Reports the flag rather than the icon, so the result reflects only the last enablePlayButton
     * or enablePauseButton call.
     */
    public boolean isPlayButtonEnabled() {
        return this.mPlayButtonIsVisable;
    }

    /**
     * The getters return the panel's own button objects, so changes made through them, such as
     * setEnabled, appear directly in this grid.
     */
    public ActiveJButton getBookmarkButton() {
        return this.bookmarkButton;
    }

    public ActiveJButton getBookmarkListButton() {
        return this.bookmarkListButton;
    }

    public ActiveJButton getHistoryButton() {
        return this.historyButton;
    }

    public ActiveJButton getJumpBack15sButton() {
        return this.jumpBack15sButton;
    }

    public ActiveJButton getJumpBack1minButton() {
        return this.jumpBack1minButton;
    }

    public ActiveJButton getJumpForward15sButton() {
        return this.jumpForward15sButton;
    }

    public ActiveJButton getJumpForward1minButton() {
        return this.jumpForward1minButton;
    }

    public ActiveJButton getNextChapterButton() {
        return this.nextChapterButton;
    }

    public ActiveJButton getPlayPauseButton() {
        return this.playPauseButton;
    }

    public ActiveJButton getPrevChapterButton() {
        return this.prevChapterButton;
    }

    public ActiveJButton getRedoButton() {
        return this.redoButton;
    }

    public ActiveJButton getUndoButton() {
        return this.undoButton;
    }
}
