package com.peldara.player;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import com.peldara.player.tag.MediaTagReader;

/**
 * A 4 s WMA tone (tagged Tone Artist / Tone Album / Tone Title, track 3) played through
 * MediaPlayer, which hands .wma files to VLCAudioPlayer and so to libvlc.
 */
public class WmaPlaybackTest {

	private static class Events implements PlayerListener {
		volatile int playing, paused, eom, seeks, progress;
		volatile long lastMicros = -1, firstMicrosAfterResume = -1;

		public void opened(Object stream, Map properties) {}
		public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
			if (playing > 1 && firstMicrosAfterResume < 0) firstMicrosAfterResume = microseconds;
			lastMicros = microseconds;
			progress++;
		}
		public void onPlaying() { playing++; }
		public void onPaused() { paused++; }
		public void onEOM() { eom++; }
		public void onSeekComplete() { seeks++; }
	}

	private static File tone() throws Exception {
		return new File(WmaPlaybackTest.class.getResource("/audio/tone.wma").toURI());
	}

	@Test
	public void playsToTheEnd() throws Exception {
		// '#' and '%' are read as URI syntax by libvlc, and book folders may hold them.
		File file = Files.createTempDirectory("Book #1 50%").resolve("tone.wma").toFile();
		Files.copy(tone().toPath(), file.toPath());
		MediaPlayer player = new MediaPlayer();
		Events events = new Events();
		player.setPlayerListener(events);
		player.setDataSource(file.getAbsolutePath());
		assertEquals(4000, player.getDuration());

		player.start();
		waitFor(() -> events.eom == 1);
		assertFalse(player.isPlaying());
		// libvlc's time comes as microseconds to the listener and as milliseconds from the player.
		int position = player.getCurrentPosition();
		assertTrue("position " + position, position > 500 && position <= 4100);
		assertEquals(events.lastMicros / 1000, position);
	}

	@Test
	public void pausesResumesAndSeeks() throws Exception {
		MediaPlayer player = new MediaPlayer();
		Events events = new Events();
		player.setPlayerListener(events);
		player.setDataSource(tone().getAbsolutePath());
		player.start();
		waitFor(() -> events.progress > 0);

		player.pause();
		waitFor(() -> events.paused == 1);
		assertFalse(player.isPlaying());
		assertTrue(player.getCurrentPosition() < 1000);
		player.seekTo(2000);
		waitFor(() -> events.seeks == 1);
		assertEquals(2000, player.getCurrentPosition());

		player.start();
		waitFor(() -> events.playing >= 2 && events.firstMicrosAfterResume >= 0);
		assertTrue("resumed at " + events.firstMicrosAfterResume, events.firstMicrosAfterResume >= 1500000);
		waitFor(() -> events.eom == 1);
		// The position the player restores on start is not reported as a seek.
		assertEquals(1, events.seeks);
	}

	@Test
	public void readsTagsAndDuration() throws Exception {
		MediaTagReader reader = new MediaTagReader();
		assertTrue(reader.scanFile(tone()));
		MediaTagReader.MediaTagReaderResult result = reader.getResult();
		String path = tone().getAbsolutePath();
		assertEquals("Tone Artist", result.getArtistName(path));
		assertEquals("Tone Album", result.getAlbumTitle(path));
		assertEquals("Tone Title", result.getSongTitle(path));
		assertEquals(3, result.getTrackNumber(path));
		assertEquals(4000, result.getDuration(path));
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
