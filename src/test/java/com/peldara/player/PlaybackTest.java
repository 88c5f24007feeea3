/*
 * Exercises MediaPlayer directly, and BookPlayer on top of it, with real files from
 * src/test/resources/audio; unpaced playback makes seconds of audio end in far less time. Tests
 * watch the player through Events, a listener that records callbacks in a thread-safe list, which
 * await polls. Other checks count live threads named BasicPlayer, or threads with frames in
 * BasicAudioPlayer's nested classes, to prove that playback threads end. Two tests point user.home
 * at a fresh temp folder before the database or data folder is first used.
 */
package com.peldara.player;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.peldara.player.tag.AuInfo;
import com.peldara.player.tag.MediaTagReader;

import org.junit.Test;

/**
 * MediaPlayer as BookPlayer and PlayBack drive it, on the null sound device (plays unpaced).
 */
public class PlaybackTest {

	/**
	 * The path is relative, so tests must run with the project root as the working directory.
	 */
	private static final File AUDIO = new File("src/test/resources/audio");

	/** Collects the events BookPlayer's listener would receive. */
	private static class Events implements PlayerListener {
		/**
		 * The list is copy-on-write because callbacks arrive on player threads while the test
		 * thread reads it.
		 */
		final List<String> names = new CopyOnWriteArrayList<String>();
		public void opened(Object stream, Map properties) {}
		public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {}
		public void onPlaying() { names.add("playing"); }
		public void onPaused() { names.add("paused"); }
		public void onEOM() { names.add("eom"); }
		public void onSeekComplete() { names.add("seeked"); }

		/**
		 * Polls every 100 ms, up to 300 times or about 30 seconds, and then fails with the names
		 * seen so far.
		 */
		void await(String name) throws InterruptedException {
			for (int i = 0; i < 300 && !names.contains(name); i++)
				Thread.sleep(100);
			assertTrue(name + " in " + names, names.contains(name));
		}
	}

	// A file no reader opens shows a modal error dialog, which would block the test.
	@Test(timeout = 120000)
	public void everyFormatSeeksThenPlaysToTheEndReportingItsPosition() throws Exception {
		// An MP3 renamed .ab, as downloads may be stored; jaad must not claim it. An MP4 renamed
		// .ab still goes to jaad.
		File ab = File.createTempFile("renamed-mp3", ".ab");
		// REPLACE_EXISTING is needed because createTempFile has already created the empty file.
		Files.copy(new File(AUDIO, "tagged-tone-2s.mp3").toPath(), ab.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File mp4ab = File.createTempFile("renamed", ".mp4.ab");
		Files.copy(new File(AUDIO, "tone-2s.m4b").toPath(), mp4ab.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The 22.05 kHz MP3 opens with a Xing/Info frame of another bit rate than the rest.
		Object[][] files = { { "tagged-tone-2s.mp3", 2090 }, { ab.getPath(), 2090 }, { "tagged-tone-3s-22khz.mp3", 3056 }, { "tone-2s.m4b", 2000 }, { mp4ab.getPath(), 2000 },
				{ "noise-3s.ogg", 3000 }, { "tagged-tone-2s.flac", 2000 }, { "tone-2s.wav", 2000 },
				{ "tone-2s.aiff", 2000 }, { "tone-2s.au", 2000 } };
		// Each entry holds a file and the position in ms that it must report at its end.
		for (Object[] file : files) {
			String name = (String) file[0];
			MediaPlayer player = new MediaPlayer();
			Events events = new Events();
			player.setPlayerListener(events);
			// The temp copies have absolute paths, and the other names are resolved under AUDIO.
			player.setDataSource(new File(name).isAbsolute() ? name : new File(AUDIO, name).getPath());
			// The seek is issued and awaited before start, so playback begins from 1000 ms.
			player.seekTo(1000);
			events.await("seeked");
			player.start();
			events.await("eom");
			// FLAC cannot seek: the seek reopens it at its start. A seek that landed short of its
			// time would play on past the end, one that landed past it would end early.
			int position = player.getCurrentPosition();
			// A 500 ms tolerance applies; for example, a file expected at 2000 passes anywhere
			// from 1500 to 2500.
			assertTrue(name + " at " + position, Math.abs(position - (Integer) file[1]) <= 500);
		}
	}

	@Test
	public void playAfterPauseResumesWhereItPaused() throws Exception {
		// The listener pauses the player from inside its own progress callback, and records
		// positions only once playing has been reported.
		final MediaPlayer player = new MediaPlayer();
		final List<Integer> positions = new CopyOnWriteArrayList<Integer>();
		Events events = new Events() {
			public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
				// Paused from the playing thread, once playing is reported and long before the
				// unpaced play would end.
				if (names.contains("playing"))
					positions.add(player.getCurrentPosition());
				// Exactly one pause happens, at the first recorded position; the paused check
				// keeps the listener from pausing again after resume.
				if (positions.size() == 1 && !names.contains("paused"))
					player.pause();
			}
		};
		player.setPlayerListener(events);
		player.setDataSource(new File(AUDIO, "book-part1-12s.mp3").getPath());
		player.start();
		events.await("paused");
		int paused = player.getCurrentPosition();
		// After 1.5 s with no new position, the pause has halted progress rather than only the
		// reported state.
		Thread.sleep(1500);
		assertEquals(1, positions.size());
		assertFalse(player.isPlaying());

		player.start();
		events.await("eom");
		// Resumed is reported as playing.
		assertEquals(2, Collections.frequency(events.names, "playing"));
		// The first position after the resume must not fall behind the pause point, which shows
		// playback resumed rather than restarted.
		assertTrue(positions.get(1) >= paused);
		// Passing 10000 ms shows that the 12 s file played on to its end after the resume.
		assertTrue(positions.get(positions.size() - 1) > 10000);
	}

	@Test(timeout = 120000)
	public void movesIntoAnotherFileWhilePlayingPlayOnInOnePlaybackThread() throws Exception {
		// A fresh home folder is set before Db.openDatabase, so the book is stored in a new
		// database.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		Db.openDatabase();
		// Two MP3 files of forty copies of a 12096 ms one (frames only, no tags), which play
		// unpaced for about a second each, so no file ends during the moves.
		String xml = "<audiobook><book_name>Two Parts</book_name>";
		// Each part is 40 × 12096 = 483840 ms, which is the duration written for it.
		for (int file = 1; file <= 2; file++) {
			File mp3 = PlayerDriver.longMp3(File.createTempFile("part" + file, ".mp3"));
			xml += "<audio_file><file_name>" + mp3 + "</file_name><duration>483840</duration></audio_file>";
		}
		File description = File.createTempFile("book", ".xml");
		// The one chapter spans both files: 483840 × 2 = 967680 ms.
		Files.writeString(description.toPath(), xml + "<chapter><heading>One</heading><duration>967680</duration></chapter></audiobook>");
		BookPlayer.setPlayingBook(new ReadBookDescriptionFile().parseBookDescriptionXml(description.getPath()), false);
		BookPlayer book = BookPlayer.getBookPlayer();
		book.startPlaying(1000, false);
		// Each move opens the other file and seeks in it while the book is active: the seek's end
		// and the move itself both start the player.
		for (int target : new int[] { 484840, 2000, 485840, 3000, 486840, 4000 }) {
			// The targets alternate between the second file, at 483840 plus a few seconds, and the
			// first file, so each seek crosses into the other file.
			book.seekToBookPosition(target, false, false);
			long threads = 0;
			// Polls about every 1 ms, up to 10000 times, until the book has played 20000 ms past
			// the target, and keeps the highest count of BasicPlayer threads seen.
			for (int i = 0; i < 10000 && book.getCurrentBookPosition() <= target + 20000; i++) {
				threads = Math.max(threads, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("BasicPlayer")).count());
				Thread.sleep(1);
			}
			// At no sample may two playback threads run at once.
			assertTrue(target + ": " + threads + " playback threads", threads <= 1);
			assertTrue(target + " stopped at " + book.getCurrentBookPosition(), book.getCurrentBookPosition() > target + 20000);
		}
		// The book would otherwise play on beside the next test.
		book.pausePlay("Paused", false);
	}

	@Test(timeout = 60000)
	public void startAfterAFailedOpenEnds() throws Exception {
		// The data folder is fixed at its first use, which this test makes in this class: a fresh
		// one, as movesIntoAnotherFile... asks for, keeps that test's database a new one.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// A text file with an .mp3 name, so the open fails.
		File notAudio = File.createTempFile("not-audio", ".mp3");
		Files.writeString(notAudio.toPath(), "not audio");
		MediaPlayer player = new MediaPlayer();
		// The calls run on a separate thread because the modal error dialog would otherwise block
		// the test thread.
		Thread caller = new Thread(() -> {
			player.setDataSource(notAudio.getPath());
			player.start();
		});
		caller.start();
		// The failed open shows its error in a modal dialog on the calling thread.
		while (caller.isAlive()) {
			// Every showing dialog is disposed until the caller returns.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					SwingUtilities.invokeAndWait(window::dispose);
			Thread.sleep(100);
		}
		// The wait gives any starter thread time to finish before threads are inspected.
		Thread.sleep(1000);
		// No live thread may still have a frame in one of BasicAudioPlayer's nested classes.
		assertFalse("the starter still runs", Thread.getAllStackTraces().values().stream().anyMatch(stack ->
				Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(BasicAudioPlayer.class.getName() + "$"))));
	}

	@Test(timeout = 60000)
	public void openingAnotherFileTypeStopsThePlayingFile() throws Exception {
		// The long file guarantees the player is still playing when the second file is opened.
		File mp3 = PlayerDriver.longMp3(File.createTempFile("long", ".mp3"));
		AtomicInteger progress = new AtomicInteger();
		Events events = new Events() {
			public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
				progress.incrementAndGet();
			}
		};
		MediaPlayer player = new MediaPlayer();
		player.setPlayerListener(events);
		player.setDataSource(mp3.getPath());
		player.start();
		// Waits for the first progress callback, so the mp3 is surely playing.
		while (progress.get() == 0)
			Thread.sleep(1);
		// Opening a file of another type must stop the mp3 that is playing.
		player.setDataSource(new File(AUDIO, "tone.wma").getPath());
		int opened = progress.get();
		Thread.sleep(1500);
		// The count stays unchanged for 1.5 s and no end of media is reported, so the mp3 was
		// stopped rather than played out.
		assertEquals(opened, progress.get());
		assertFalse(events.names.contains("eom"));
	}

	@Test(timeout = 60000)
	public void voiceNoteIsRecordedIntoTheAuFileUntilStop() throws Exception {
		File note = new File(Files.createTempDirectory("audiobookmarks").toFile(), "3600.au");
		MediaRecorder recorder = new MediaRecorder();
		recorder.setOutputFile(note.getPath());
		recorder.start();
		// The null device records unpaced, so stop once the file holds more than its header.
		while (note.length() <= 24)
			Thread.sleep(1);
		// The recorder is stopped, reset and released in that order.
		recorder.stop();
		recorder.reset();
		recorder.release();
		MediaTagReader reader = new MediaTagReader();
		reader.scanFile(note);
		// MediaTagReader keys its results by absolute path, and the note must be read as an
		// AuInfo.
		assertTrue(reader.getResult().get(note.getAbsolutePath()) instanceof AuInfo);
		// Reading one frame proves that sample data follows the header.
		try (AudioInputStream audio = AudioSystem.getAudioInputStream(note)) {
			assertTrue(audio.read(new byte[audio.getFormat().getFrameSize()]) > 0);
		}
		note.delete();
	}
}
