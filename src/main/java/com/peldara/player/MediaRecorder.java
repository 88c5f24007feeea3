/*
 * Captures microphone audio to a file. setOutputFile names the file, and start opens the capture
 * line and starts a thread that streams the line into an AU file. stop closes the line and waits
 * for that thread, and release drops the line and the thread. start needs setOutputFile to have
 * run first.
 */
package com.peldara.player;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Records the default capture line into a Sun AU file, from start() until stop(). A missing or
 * busy microphone throws from start().
 */
public class MediaRecorder {

	/** 16 kHz, 16-bit, mono, signed, big-endian PCM */
	private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, true);

	private String outputFile = null;
	private TargetDataLine line = null;
	private Thread writer = null;

	public void setOutputFile(String path) {
		outputFile = path;
	}

	public void start() throws LineUnavailableException {
		// The line is opened in FORMAT, so the file is written in that format.
		line = AudioSystem.getTargetDataLine(FORMAT);
		line.open(FORMAT);
		line.start();
		final AudioInputStream stream = new AudioInputStream(line);
		final File file = new File(outputFile);
		writer = new Thread() {
			public void run() {
				try {
					// Returns once stop() closes the line; the AU header then gets the length.
					AudioSystem.write(stream, AudioFileFormat.Type.AU, file);
				} catch (IOException e) {
					// A write failure is reported from the writer thread, so stop still returns
					// normally after its join.
					Trap.display(e);
				}
			}
		};
		writer.start();
	}

	/**
	 * Returns when the file is complete. Does nothing when start() failed.
	 */
	public void stop() throws InterruptedException {
		if (writer == null) {
			return;
		}
		// Closing the line ends the stream the writer reads, which lets AudioSystem.write return
		// and the join below finish.
		line.stop();
		line.close();
		writer.join();
	}

	public void reset() {
		outputFile = null;
	}

	public void release() {
		if (line != null) {
			line.close();
		}
		line = null;
		// Clearing writer makes a later stop return at once until start runs again.
		writer = null;
	}
}
