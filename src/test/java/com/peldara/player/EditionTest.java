/*
 * Checks the upgrade messages this edition shows for the bookmark and sleep-timer commands, and
 * how a book is classified as local. The first test fires the bookmark command straight through
 * actionPerformed and opens the sleep timer from the window menu. The second builds a
 * downloaded-style book directly in the databases and compares isLocalBook for it and for a local
 * book.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.Test;

/** The Lite edition: upgrade messages for Pro-only commands; only local books count toward the limit. */
public class EditionTest {

    @Test
    public void liteMessagesForBookmarkAndSleepTimer() throws Exception {
        File dir = copyBook("edition", "01.mp3");
        long id = addLocalBook("Edition Book", new File(dir, "01.mp3"));
        // A playing book is set before the player starts.
        BookPlayer.setPlayingBook(id, false);
        DesktopPlayer player = start();
        player.actionPerformed(new ActionEvent(this, 0, "ShowEditBookmark"));
        waitShowing("only the Pro<br>edition supports creating bookmarks");
        click("OK");
        // The message must be gone before the window menu is opened.
        waitFor(() -> !showing("creating bookmarks"));

        // Every component's mouse listeners are scanned, and each matching handler gets a
        // synthetic release.
        for (Component c : all(Component.class))   // the title bar icon opens the window menu
            for (MouseListener l : c.getMouseListeners())
                if (l.getClass().getSimpleName().equals("TitleIconMouseHandler"))
                    onEdt(() -> l.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
        AbstractButton sleep = find(AbstractButton.class, "Sleep Timer");
        onEdt(sleep::doClick);
        waitShowing("The sleep timer is only available");
        click("OK");
    }

    @Test
    public void downloadedBookIsNotLocal() throws Exception {
        File dir = copyBook("kinds", "01.mp3");
        long local = addLocalBook("Local Kind", new File(dir, "01.mp3"));
        // This book is created with a web address and ids, its audio row points at the local copy
        // under a remote address, and one chapter is added, with no step through the local-book
        // path.
        long web = BookDb.createBook("Web Kind", null, null, null, null, null, null,
                "http://mainsite.example/books/view/WEBKIND.xml", 1, 1, 2000, 1, "WEBKIND", "uuid", null);
        AudioFileDb.createAudio(web, "http://mainsite.example/audio/WEBKIND/001.mp3", new File(dir, "01.mp3").getPath(), 1, 1, 2000);
        ChapterDb.createChapter(web, "Part 1", null, 1, 2000);
        BookPlayer.setPlayingBook(web, false);
        // setPlayingBook takes effect later, so the player's book id is polled.
        waitFor(() -> BookPlayer.getBookPlayer().getBookId() == web);
        assertFalse(BookPlayer.getBookPlayer().getBookInfo().isLocalBook());
        BookPlayer.setPlayingBook(local, false);
        waitFor(() -> BookPlayer.getBookPlayer().getBookId() == local);
        assertTrue(BookPlayer.getBookPlayer().getBookInfo().isLocalBook());
    }
}
