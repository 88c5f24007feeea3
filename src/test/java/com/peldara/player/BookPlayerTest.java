/*
 * Starts the player with a fresh user.home and builds a two-file book from an XML description that
 * points at test audio. It then drives the book through the window's buttons, found by action
 * command, and checks the status text and book position after each step.
 */
package com.peldara.player;

import static com.peldara.player.DesktopPlayerTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import com.github.kwhat.jnativehook.GlobalScreen;

import org.junit.Test;

/**
 * A local book of an MP3 and an M4B file, driven through the player window's buttons.
 */
public class BookPlayerTest {

	@Test
	public void chapterJumpsPlayAcrossFilesAndUndoMoveTheBookPosition() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		DesktopPlayer.main(new String[0]);
		DesktopPlayer window = DesktopPlayer.getInstance();
		waitFor(() -> window.isShowing());

		// Files of 12096 and 12000 ms; chapter One ends at 5000.
		File audio = new File("src/test/resources/audio").getAbsoluteFile();
		File xml = File.createTempFile("book", ".xml");
		Files.writeString(xml.toPath(), "<audiobook><book_name>Two Parts</book_name>"
				+ "<audio_file><file_name>" + audio + "/book-part1-12s.mp3</file_name><duration>12000</duration></audio_file>"
				+ "<audio_file><file_name>" + audio + "/book-part2-12s.m4b</file_name><duration>12000</duration></audio_file>"
				+ "<chapter><heading>One</heading><duration>5000</duration></chapter>"
				+ "<chapter><heading>Two</heading><duration>19000</duration></chapter></audiobook>");
		long bookId = new ReadBookDescriptionFile().parseBookDescriptionXml(xml.getPath());
		BookPlayer.setPlayingBook(bookId, false);
		BookPlayer book = BookPlayer.getBookPlayer();
		// 24096 is 12096 + 12000, the files' measured lengths, not the 2 × 12000 given in the
		// description.
		assertEquals(24096, book.getBookDuration());

		click(window, "NextChapter");
		awaitPaused(book, 5000);
		// Into the M4B file, which must finish its seek.
		click(window, "JumpForwardShort");
		// From 5000 the short forward jump must land on 20000, 7904 ms into the second file, which
		// starts at 12096.
		awaitPaused(book, 20000);
		click(window, "JumpBackwardShort");
		awaitPaused(book, 5000);

		// Unpaced, the book plays through the MP3 into the M4B file to its end at once.
		click(window, "PlayPause");
		waitFor(() -> !book.isActive() && book.getCurrentBookPosition() > 20000
				&& ("End of book".equals(book.getCurrentStatusText()) || "Paused".equals(book.getCurrentStatusText())));
		// The seek that ends the book may still restart the last second of it (about 1 s later).
		Thread.sleep(3000);
		// Read after the wait, so end is the settled stop position that Undo is checked against.
		int end = book.getCurrentBookPosition();

		click(window, "JumpBackwardLong");
		// From near the end, the long backward jump is expected to reach 0, the start of the book.
		awaitPaused(book, 0);
		// Undo returns to where play stopped, less the 2 s jump back before a stop.
		click(window, "Undo");
		awaitPaused(book, end - 2000);
	}

	@Test
	public void sleepTimerHookRegistersUnderX() {
		// start must report success and register the hook, and stop must unregister it again, so
		// no global hook is left behind.
		assertTrue(AccelerometerListener.start());
		assertTrue(GlobalScreen.isNativeHookRegistered());
		AccelerometerListener.stop();
		assertFalse(GlobalScreen.isNativeHookRegistered());
	}

	private static void awaitPaused(BookPlayer book, int position) throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 s, for all three conditions at once; the
		// assert then shows status and position together in its message.
		for (int i = 0; i < 300 && !(book.isReadyToPlay() && "Paused".equals(book.getCurrentStatusText())
				&& book.getCurrentBookPosition() == position); i++)
			Thread.sleep(100);
		assertEquals("Paused " + position, book.getCurrentStatusText() + " " + book.getCurrentBookPosition());
	}
}
