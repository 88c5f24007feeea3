package com.peldara.player;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import com.peldara.player.tag.AiffInfo;
import com.peldara.player.tag.AuInfo;
import com.peldara.player.tag.FlacInfo;
import com.peldara.player.tag.MP4Info;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.tag.MpegInfo;
import com.peldara.player.tag.OggVorbisInfo;
import com.peldara.player.tag.WaveInfo;

import org.junit.Test;

public class TagReaderTest {

	private static final File AUDIO = new File("src/test/resources/audio");

	@Test
	public void eachFormatFallsThroughToItsReaderForTagsAndDuration() throws Exception {
		File ab = File.createTempFile("renamed-mp3", ".ab");
		Files.copy(new File(AUDIO, "tagged-tone-2s.mp3").toPath(), ab.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// file, reader, artist, album, title, track, disc, duration in ms; MP4, Wave, AIFF and AU
		// readers give no tags.
		Object[][] expected = {
				{ new File(AUDIO, "tagged-tone-2s.mp3"), MpegInfo.class, "Test Artist", "Test Album", "Tone Title", 5, 2, 2090 },
				{ ab, MpegInfo.class, "Test Artist", "Test Album", "Tone Title", 5, 2, 2090 },
				// Its first frame, a Xing/Info frame, has another bit rate than the rest.
				{ new File(AUDIO, "tagged-tone-3s-22khz.mp3"), MpegInfo.class, "Test Artist", "Test Album", "Tone Title", 5, 2, 3056 },
				{ new File(AUDIO, "tagged-tone-3s.ogg"), OggVorbisInfo.class, "Test-Artist", "Test-Album", "Tone-Title", 5, 2, 3000 },
				{ new File(AUDIO, "tagged-tone-2s.flac"), FlacInfo.class, "Test-Artist", "Test-Album", "Tone-Title", 5, 2, 2000 },
				{ new File(AUDIO, "tone-2s.m4b"), MP4Info.class, "", "", "", -1, 0, 2000 },
				{ new File(AUDIO, "tone-2s.wav"), WaveInfo.class, "", "", "", 0, 0, 2002 },
				{ new File(AUDIO, "tone-2s.aiff"), AiffInfo.class, "", "", "", 0, 0, 2000 },
				{ new File(AUDIO, "tone-2s.au"), AuInfo.class, "", "", "", 0, 0, 2000 } };
		MediaTagReader reader = new MediaTagReader();
		for (Object[] row : expected)
			reader.scanFiles(new File[] { (File) row[0] });
		MediaTagReader.MediaTagReaderResult result = reader.getResult();
		for (Object[] row : expected) {
			String path = ((File) row[0]).getAbsolutePath();
			assertEquals(path, row[1], result.get(path).getClass());
			assertEquals(path, row[2], result.getArtistName(path));
			assertEquals(path, row[3], result.getAlbumTitle(path));
			assertEquals(path, row[4], result.getSongTitle(path));
			assertEquals(path, row[5], result.getTrackNumber(path));
			assertEquals(path, row[6], result.getDiscNumber(path));
			assertEquals(path, row[7], result.getDuration(path));
		}
	}

	@Test
	public void scanningAnMp4FileLeavesItClosed() throws Exception {
		File m4b = File.createTempFile("closed", ".m4b");
		Files.copy(new File(AUDIO, "tone-2s.m4b").toPath(), m4b.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertTrue(new MediaTagReader().scanFile(m4b));
		List<Path> open = new ArrayList<Path>();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				if (fd.toFile().getCanonicalPath().equals(m4b.getCanonicalPath()))
					open.add(fd);
		}
		assertEquals("[]", open.toString());
	}

	@Test
	public void fileThatIsNotAudioHasNoResultAndDurationZero() throws Exception {
		File text = File.createTempFile("notes", ".mp3");
		Files.writeString(text.toPath(), "Chapter list, not audio.\n");
		MediaTagReader reader = new MediaTagReader();
		assertFalse(reader.scanFile(text));
		assertFalse(reader.getResult().hasResultsForPath(text.getAbsolutePath()));
		assertEquals(0, reader.getResult().getDuration(text.getAbsolutePath()));
	}
}
