package com.peldara.player;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import net.sourceforge.jaad.spi.javasound.AACAudioFileReader;

/**
 * javazoom's BasicPlayer with MP4 audio (.m4a, .m4b, .mp4) always read by jaad. Left to
 * AudioSystem, the MP3 reader would claim MP4 files, or jaad MP3 files, depending on jar order.
 */
public class BasicPlayer extends javazoom.jlgui.basicplayer.BasicPlayer {

	@Override
	protected void initAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".m4a") || name.endsWith(".m4b") || name.endsWith(".mp4")) {
			AACAudioFileReader reader = new AACAudioFileReader();
			m_audioInputStream = reader.getAudioInputStream(file);
			m_audioFileFormat = reader.getAudioFileFormat(file);
		} else {
			super.initAudioInputStream(file);
		}
	}
}
