/*
 * Adds a three-file local book, makes it the playing book, and works the player's chapter list and
 * play history the way a user does. Positions are compared with BookPlayer's reported book
 * position within 300 ms, and the chapter start is computed from the chapter durations in
 * ChapterDb.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import com.peldara.player.skin.ChapterPlayingPanel;
import com.peldara.player.skin.PlayingButtonsPanel;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Test;

/** The player's sub-views: Chapter Selection from the chapter title, and the play history list. */
public class PlayerViewsTest {

    /**
     * Buttons are matched by action command rather than text; the result is null when none is
     * showing.
     */
    private static AbstractButton command(String actionCommand) {
        for (AbstractButton b : all(AbstractButton.class))
            if (actionCommand.equals(b.getActionCommand()))
                return b;
        return null;
    }

    @Test
    public void chapterSelectionAndHistorySeek() throws Exception {
        File dir = copyBook("views", "01.mp3", "02.mp3", "03.mp3");
        long id = addLocalBook("Views Book", new File(dir, "01.mp3"), new File(dir, "02.mp3"), new File(dir, "03.mp3"));
        BookPlayer.setPlayingBook(id, false);
        BookPlayer player = BookPlayer.getBookPlayer();
        waitFor(() -> player.getBookId() == id);
        // The third chapter starts after the first two, so its start is the sum of their
        // durations; for example, 2000 and 2100 give 4100 ms.
        Cursor c = ChapterDb.getChapters(id);
        int third = c.getInt(ChapterDb.DURATION);
        c.moveToNext();
        third += c.getInt(ChapterDb.DURATION);

        AbstractButton title = within(find(ChapterPlayingPanel.class, null), AbstractButton.class).get(0);
        onEdt(title::doClick);   // sends "ShowChapterSelection"
        JList<?> chapters = within(find(ChapterSelection.class, null), JList.class).get(0);
        waitFor(() -> chapters.getModel().getSize() == 3);
        // Row 2 is the third chapter.
        pressRow(chapters, 2);
        final int start = third;
        // The wait also requires that no Seeking text shows, so the seek has finished and has not
        // only been started.
        waitFor(() -> Math.abs(player.getCurrentBookPosition() - start) < 300 && !showing("Seeking"));

        // Play from there to the end: the run leaves a history entry at the chapter's start.
        onEdt(command("PlayPause")::doClick);
        waitShowing("End of book");
        // The button is pressed only once it is enabled.
        waitFor(() -> command("ShowHistorySelection").isEnabled());
        onEdt(command("ShowHistorySelection")::doClick);
        JList<?> history = within(find(HistoryBookmarkSelection.class, null), JList.class).get(0);
        waitFor(() -> history.getModel().getSize() > 0);
        // Row 0 is taken as the entry left at the chapter's start, so pressing it must return
        // playback there.
        pressRow(history, 0);
        waitFor(() -> Math.abs(player.getCurrentBookPosition() - start) < 300 && find(PlayingButtonsPanel.class, null).isShowing());
        // The playing book's id must also be kept in Preferences.
        assertEquals(id, Preferences.getPlayingBookId());
    }
}
