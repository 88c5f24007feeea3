/*
 * Adds a one-file local book, opens EditLocalBook on it, and edits it through the book-info and
 * series-info dialogs, checking each change in BookDb. Text fields are found by position inside
 * the dialog that holds each Save button.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import com.peldara.player.skin.Button;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** EditLocalBook: Edit Book Info and Edit Series Info on a book just added. */
public class EditLocalBookTest {

    @Test
    public void editBookInfoAndSeries() throws Exception {
        File dir = copyBook("edit", "01.mp3");
        long id = addLocalBook("Edit Book", new File(dir, "01.mp3"));
        onEdt(() -> {
            EditLocalBook.getInstance().setBookId(id);
            EditLocalBook.getInstance().setVisible(true);
        });
        click("Edit Book Info");
        // The details dialog is found as the Save button's ancestor; its first field holds the
        // title, and its fourth is the one saved as PUBLISHER.
        List<JTextComponent> info = within(SwingUtilities.getAncestorOfClass(EditBookDetails.class, find(Button.class, "Save")), JTextComponent.class);
        assertEquals("Edit Book", info.get(0).getText());
        onEdt(() -> info.get(3).setText("Pub House"));
        click("Save");
        waitFor(() -> "Pub House".equals(BookDb.getBook(id).getString(BookDb.PUBLISHER)));

        click("Edit Series Info");
        // In the series dialog the first field takes the sequence number and the second the series
        // name.
        List<JTextComponent> series = within(SwingUtilities.getAncestorOfClass(EditBookSeriesInfo.class, find(Button.class, "Save Series Info")), JTextComponent.class);
        onEdt(() -> {
            series.get(0).setText("2");
            series.get(1).setText("Tiny Series");
        });
        click("Save Series Info");
        waitFor(() -> BookDb.getSeriesSequence(id) == 2);
        // Saving creates or links a series, so the id is no longer NO_SERIES_ID.
        assertTrue(BookDb.getSeriesId(id) != BookDb.NO_SERIES_ID);
        click("Done");
    }
}
