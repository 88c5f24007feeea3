/*
 * load checks the magic bytes, then loadHeader turns the frame counts into totalms and loadTag
 * fills the text fields from the tag. Both read through the helper read, which seeks to a
 * position, reads the bytes fully and wraps them in a little-endian buffer.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads Monkey's Audio (APE) files: the play time from the APE header and title, artist, album,
 * track and disc from an APEv2 tag at the end of the file. Files that do not start with "MAC "
 * are rejected.
 */
public class APEInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		try (RandomAccessFile file = new RandomAccessFile(input, "r"))
		{
			// Checking the length first, with ||, keeps readFully from running past the end of a
			// short file, and 32 bytes is what the header read needs.
			if (file.length() < 32 || !"MAC ".equals(text(read(file, 0, 4))))
				throw new UnsupportedAudioFileException("Not APE audio format");
			loadHeader(file, read(file, 0, 32));
			loadTag(file);
		}
	}

	private void loadHeader(RandomAccessFile file, ByteBuffer header) throws IOException
	{
		// The version, a little-endian short at offset 4, decides which header layout is read
		// below.
		int version = header.getShort(4);
		int blocksPerFrame, finalFrameBlocks, totalFrames, sampleRate;
		if (version >= 3980)
		{
			// A descriptor, whose length is at offset 8, comes before the header.
			ByteBuffer h = read(file, header.getInt(8), 24);
			blocksPerFrame = h.getInt(4);
			finalFrameBlocks = h.getInt(8);
			totalFrames = h.getInt(12);
			sampleRate = h.getInt(20);
		}
		else
		{
			// Files older than version 3.98 have a shorter header, and blocks per frame follow
			// from the version and compression level.
			int compression = header.getShort(6);
			sampleRate = header.getInt(12);
			totalFrames = header.getInt(24);
			finalFrameBlocks = header.getInt(28);
			if (version >= 3950)
				blocksPerFrame = 73728 * 4;
			else if (version >= 3900 || (version >= 3800 && compression >= 4000))
				blocksPerFrame = 73728;
			else
				blocksPerFrame = 9216;
		}
		// Every frame but the last holds blocksPerFrame blocks (one sample per channel each).
		long blocks = (totalFrames == 0) ? 0 : (long) (totalFrames - 1) * blocksPerFrame + finalFrameBlocks;
		// Example: 10 frames of 73728 blocks, 1000 in the last, at 44100 Hz give 9 × 73728 + 1000
		// = 664552 blocks and 664552000 / 44100 = 15069 ms, with integer division.
		totalms = blocks * 1000 / sampleRate;
	}

	/**
	 * Reads the APEv2 (or APEv1) tag whose 32-byte footer ends the file, or comes just before an
	 * ID3v1 tag. A file without one keeps null tags.
	 */
	private void loadTag(RandomAccessFile file) throws IOException
	{
		long end = file.length();
		// An ID3v1 tag of 128 bytes starting with TAG may follow the APE tag, so the search end
		// moves back past it.
		if (end >= 128 && "TAG".equals(text(read(file, end - 128, 3))))
			end -= 128;
		if (end < 32 || !"APETAGEX".equals(text(read(file, end - 32, 8))))
			return;
		ByteBuffer footer = read(file, end - 32, 32);
		// The tag size counts the items and the footer.
		int size = footer.getInt(12);
		int count = footer.getInt(16);
		// Reading from end - size for size - 32 bytes takes exactly the items, which stop where
		// the footer begins.
		ByteBuffer items = read(file, end - size, size - 32);
		for (int i = 0; i < count; i++)
		{
			// Each item: value length, flags, key ending in 0, UTF-8 value.
			int length = items.getInt();
			items.getInt();
			int keyStart = items.position();
			// The loop stops just after the key's terminating zero, so position then points at the
			// value's first byte.
			while (items.get() != 0)
				;
			String key = new String(items.array(), keyStart, items.position() - keyStart - 1, StandardCharsets.US_ASCII);
			// Array indexes equal buffer positions here because read wraps a fresh array starting
			// at offset 0.
			String value = new String(items.array(), items.position(), length, StandardCharsets.UTF_8);
			items.position(items.position() + length);
			// Keys are matched ignoring case, so Title and TITLE both fill title; other keys are
			// skipped, and a repeated key keeps its last value.
			switch (key.toLowerCase())
			{
				case "title": title = value; break;
				case "artist": artist = value; break;
				case "album": album = value; break;
				case "track": track = value; break;
				case "disc": disc = value; break;
			}
		}
	}

	private static String text(ByteBuffer bytes)
	{
		return new String(bytes.array(), StandardCharsets.US_ASCII);
	}

	private static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		file.seek(position);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
