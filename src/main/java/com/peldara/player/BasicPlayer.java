/*
 * Plays audio through javazoom's BasicPlayer, with this class choosing the decoder and correcting
 * the properties that seeks depend on. The synchronized controls let only one of open, seek, stop,
 * play, pause or resume run at a time. stop also joins the playback thread, so the next open, seek
 * or play never shares a stream with a thread that is still ending. initAudioInputStream sends MP4
 * names to MP4AudioStream, sends anything mp3spi accepts to mp3spi with a duration and frame size
 * taken from jaudiotagger, and sends the rest to AudioSystem. createLine wraps a decoded Vorbis
 * stream so that its skip drops whole frames.
 */
package com.peldara.player;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import javazoom.spi.vorbis.sampled.convert.DecodedVorbisAudioInputStream;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Movie;
import net.sourceforge.jaad.mp4.api.Track;
import net.sourceforge.jaad.spi.javasound.AACAudioFileReader;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.tritonus.share.sampled.file.TAudioFileFormat;

/**
 * javazoom's BasicPlayer with the reader chosen here: MP4 audio (.m4a, .m4b, .mp4) is decoded by
 * jaad, MPEG audio is recognised by content through mp3spi (so .ab files play), and only the other
 * formats go to AudioSystem. Left to AudioSystem, whichever reader comes first claims the file, so
 * mp3spi would claim MP4 files, or jaad MP3 files, depending on jar order.
 */
public class BasicPlayer extends javazoom.jlgui.basicplayer.BasicPlayer {

	/*
	 * javazoom's controls are not synchronized: two plays on an opened stream each start a
	 * playback thread, and a playback thread that ends closes the stream and sets the stopped
	 * status after it has let go of the stream. Here one control runs at a time, a stop returns
	 * once the playback thread has ended, an open or a seek stops first, and a play while playing
	 * or paused does nothing.
	 */
	@Override
	public synchronized void open(File file) throws BasicPlayerException {
		// Stopping first means the old stream's playback thread has ended before super.open sets
		// up the new stream.
		stop();
		super.open(file);
	}

	@Override
	public synchronized long seek(long bytes) throws BasicPlayerException {
		// The playback thread has ended before the stream is skipped, so only one thread reads the
		// stream at a time.
		stop();
		return super.seek(bytes);
	}

	@Override
	public synchronized void stop() throws BasicPlayerException {
		super.stop();
		// The join makes stop return only after the playback thread has finished its own cleanup,
		// so the control that follows does not race it.
		awaitPlaybackThread();
	}

	@Override
	public synchronized void play() throws BasicPlayerException {
		// A play while PLAYING or PAUSED is dropped, which keeps a second playback thread from
		// starting on the same stream; resume continues a paused stream.
		if (getStatus() != PLAYING && getStatus() != PAUSED) {
			// A thread that ended by reaching the end of the stream may still be closing it;
			// waiting keeps its late stopped status from landing after the new play.
			awaitPlaybackThread();
			super.play();
		}
	}

	/**
	 * Synchronized so a pause cannot run in the middle of an open, seek, stop or play.
	 */
	@Override
	public synchronized void pause() throws BasicPlayerException {
		super.pause();
	}

	@Override
	public synchronized void resume() throws BasicPlayerException {
		super.resume();
	}

	/**
	 * Joins the thread of the last play, if there is one; a thread that has already ended returns
	 * at once. Only synchronized methods call this, so no new play can start a thread during the
	 * wait. An interrupt during the join is rethrown as BasicPlayerException without the wait
	 * having finished.
	 */
	private void awaitPlaybackThread() throws BasicPlayerException {
		try {
			if (m_thread != null)
				m_thread.join();
		} catch (InterruptedException e) {
			throw new BasicPlayerException(e);
		}
	}

	@Override
	protected void initAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		// An MP4 file renamed with the .ab extension (Utility.audioFilePlaysWithRenamedExtension)
		// is still MP4 audio.
		String name = file.getName().toLowerCase().replaceFirst("\\.ab$", "");
		// Example: "Book.M4B.ab" becomes "book.m4b" and matches here; only a trailing .ab is
		// removed, so "a.ab.mp3" is left alone.
		if (name.endsWith(".m4a") || name.endsWith(".m4b") || name.endsWith(".mp4")) {
			// An MP4 file without an AAC track throws UnsupportedAudioFileException from here and
			// is not passed on to the other readers.
			MP4AudioStream stream = MP4AudioStream.open(file);
			// The PCM format gives the frame size and rate that seeks are counted in; duration is in
			// microseconds, as mp3spi gives it.
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("duration", stream.duration);
			m_audioInputStream = stream;
			// Frame and byte lengths are left unknown; the duration property is the only one set.
			m_audioFileFormat = new TAudioFileFormat(AACAudioFileReader.AAC, stream.getFormat(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, properties);
		} else {
			try {
				// mp3spi judges by content, so any file it accepts plays whatever its extension,
				// and a file it refuses falls back to the parent below.
				MpegAudioFileReader reader = new MpegAudioFileReader();
				m_audioInputStream = reader.getAudioInputStream(file);
				m_audioFileFormat = reader.getAudioFileFormat(file);
				// mp3spi gives the frame size that seeks count in, and the duration, from the first
				// frame, whose bit rate a Xing/Info frame need not share: jaudiotagger's header
				// counts the file's frames.
				MP3AudioHeader header = new MP3AudioHeader(file);
				Map<String, Object> properties = new HashMap<String, Object>(((TAudioFileFormat) m_audioFileFormat).properties());
				// getPreciseTrackLength is in seconds: 125.5 s becomes 125500000 microseconds.
				properties.put("duration", Math.round(header.getPreciseTrackLength() * 1000000));
				// Average frame size over the audio after the start byte. Example: a
				// 4,000,000-byte file whose audio starts at byte 10,000 and holds 9,975 frames
				// gives (4,000,000 - 10,000) / 9,975 = 400 bytes a frame.
				properties.put("mp3.framesize.bytes", (int) ((file.length() - header.getMp3StartByte()) / header.getNumberOfFrames()));
				// Rebuilt so that BasicPlayer reads the replaced properties; the type, audio
				// format and lengths from mp3spi are kept.
				m_audioFileFormat = new TAudioFileFormat(m_audioFileFormat.getType(), m_audioFileFormat.getFormat(), m_audioFileFormat.getFrameLength(), m_audioFileFormat.getByteLength(), properties);
			} catch (UnsupportedAudioFileException | InvalidAudioFrameException e) {
				// Either failure hands the file to the parent, which lets AudioSystem choose the
				// reader.
				super.initAudioInputStream(file);
			}
		}
	}

	/**
	 * A seek skips the decoded stream by a count of encoded bytes. The Vorbis decoder's own skip
	 * drops that many decoded bytes, one read at a time, and counts a read that gave no byte as one
	 * dropped: it lands far short of the time, and the reads after it, which the line is written
	 * with, can hold part of a frame, which the line refuses. Here the skip drops the whole decoded
	 * frames of the time that the encoded bytes last at the file's byte rate.
	 */
	@Override
	protected void createLine() throws LineUnavailableException {
		// The wrapper below keeps the decoded format, so the line the parent creates here still
		// matches the stream it is written from.
		super.createLine();
		if (m_audioInputStream instanceof DecodedVorbisAudioInputStream) {
			// The file format holds the encoded frame size and rate, which are the units a seek's
			// byte count is given in.
			final AudioFormat encoded = m_audioFileFormat.getFormat();
			m_audioInputStream = new AudioInputStream(m_audioInputStream, m_audioInputStream.getFormat(), AudioSystem.NOT_SPECIFIED) {
				@Override
				public long skip(long bytes) throws IOException {
					// Example: an encoded frame size of 1 byte at 16000 frames a second turns
					// 32000 bytes into 2 s; at 44100 Hz 16-bit stereo, 2 s is 88200 frames of 4
					// bytes, so total is 352800.
					double seconds = bytes / (encoded.getFrameSize() * (double) encoded.getFrameRate());
					long total = Math.round(seconds * format.getFrameRate()) * format.getFrameSize();
					// Each read is capped at the bytes still to drop, so skipped never passes
					// total, and total is a whole number of decoded frames.
					byte[] buffer = new byte[4096 * format.getFrameSize()];
					long skipped = 0;
					while (skipped < total) {
						int count = read(buffer, 0, (int) Math.min(buffer.length, total - skipped));
						// At the end of the stream, the decoded bytes dropped are scaled back to
						// encoded bytes: dropping half of total reports half of bytes.
						if (count < 0)
							return skipped * bytes / total;
						skipped += count;
					}
					// The caller gets back the encoded count it asked for.
					return bytes;
				}
			};
		}
	}

	/**
	 * The AAC track of an MP4 file as 16-bit little-endian PCM. skip() moves to a time in the track
	 * instead of decoding up to it, so a seek in a long book is quick; BasicPlayer seeks on a newly
	 * opened stream.
	 */
	private static class MP4AudioStream extends AudioInputStream {
		private final RandomAccessFile input;
		private final AudioTrack track;
		private final Decoder decoder;
		private final SampleBuffer samples;
		/**
		 * Track length in microseconds, read into the file format's duration property.
		 */
		private final long duration;
		/**
		 * PCM of the current decoded frame; offset is the next unread byte, and offset ==
		 * data.length means the frame is used up.
		 */
		private byte[] data;
		private int offset = 0;
		/**
		 * Set by skip when the time lies past the last frame; read returns -1 while it holds,
		 * until a later skip clears it.
		 */
		private boolean ended = false;

		static MP4AudioStream open(File file) throws UnsupportedAudioFileException, IOException {
			RandomAccessFile input = new RandomAccessFile(file, "r");
			Movie movie = new MP4Container(input).getMovie();
			// Only the first AAC track is played.
			List<Track> tracks = movie.getTracks(AudioTrack.AudioCodec.AAC);
			if (tracks.isEmpty()) {
				input.close();
				throw new UnsupportedAudioFileException("No AAC track in " + file);
			}
			AudioTrack track = (AudioTrack) tracks.get(0);
			Decoder decoder = new Decoder(track.getDecoderSpecificInfo());
			SampleBuffer samples = new SampleBuffer();
			samples.setBigEndian(false);
			// The first frame gives the output format, which may differ from the track's (SBR).
			decoder.decodeFrame(track.readNextFrame().getData(), samples);
			// movie.getDuration() is in seconds, and multiplying by 1000000 gives the microseconds
			// the duration property uses.
			return new MP4AudioStream(input, track, decoder, samples, Math.round(movie.getDuration() * 1000000));
		}

		private MP4AudioStream(RandomAccessFile input, AudioTrack track, Decoder decoder, SampleBuffer samples, long duration) {
			// The parent is given an empty stream because the overridden read and skip do not use
			// it. The format is signed little-endian PCM with the first frame's rate, bits and
			// channels.
			super(new ByteArrayInputStream(new byte[0]), new AudioFormat(samples.getSampleRate(), samples.getBitsPerSample(), samples.getChannels(), true, false), AudioSystem.NOT_SPECIFIED);
			this.input = input;
			this.track = track;
			this.decoder = decoder;
			this.samples = samples;
			this.duration = duration;
			data = samples.getData();
		}

		@Override
		public int read(byte[] buffer, int off, int len) throws IOException {
			// Loops so that the empty buffer skip leaves, or a frame that gives no bytes, moves on
			// to the next decoded frame.
			while (offset == data.length) {
				if (ended || !track.hasMoreFrames()) {
					return -1;
				}
				decoder.decodeFrame(track.readNextFrame().getData(), samples);
				data = samples.getData();
				offset = 0;
			}
			// At most the rest of one frame is copied per call, so a read can return fewer bytes
			// than len.
			int count = Math.min(len, data.length - offset);
			System.arraycopy(data, offset, buffer, off, count);
			offset += count;
			return count;
		}

		/**
		 * Example: 16-bit mono at 8000 Hz is 16000 bytes a second, so 32000 bytes moves to 2 s.
		 * Track.seek leaves the track where it was when no frame lies after the time, so a time past
		 * the end ends the stream.
		 */
		@Override
		public long skip(long bytes) throws IOException {
			double seconds = bytes / (getFormat().getFrameSize() * (double) getFormat().getFrameRate());
			// ended is recomputed on every skip, so a later skip back into the track clears it.
			ended = track.seek(seconds) <= seconds;
			// Dropping the buffer discards the rest of the current frame, so the next read decodes
			// from the track's new position.
			data = new byte[0];
			offset = 0;
			// The full count is always reported, even for a time past the end.
			return bytes;
		}

		@Override
		public void close() throws IOException {
			// Closes the file that the container reads frames from.
			input.close();
		}
	}
}
