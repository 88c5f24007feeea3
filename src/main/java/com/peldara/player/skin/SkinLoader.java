/*
 * Decodes every image of a zipped skin into a map keyed by bare file name, in one pass over the
 * stream. The constructor only keeps the stream, so loadImages must run before getImage, which
 * otherwise finds an empty map and throws for every name.
 */
package com.peldara.player.skin;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Reads the images of a skin zip. loadImages decodes every entry at once and closes the stream;
 * getImage then finds an image by its bare entry name, such as "play.png".
 */
public class SkinLoader {

	private InputStream skinStream = null;
	private Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * @throws IOException for a null stream, for example a missing skin resource
	 */
	public SkinLoader(InputStream skinStream) throws Exception {
		if (skinStream == null) {
			throw new IOException("No skin stream");
		}
		this.skinStream = skinStream;
	}

	/**
	 * Entries that are not images are skipped. A folder inside the zip is ignored, so
	 * "skin/play.png" is stored as "play.png".
	 */
	public void loadImages() throws Exception {
		// Try-with-resources closes the zip and, through it, the stream given to the constructor,
		// so the stream is used up after the first call.
		try (ZipInputStream zip = new ZipInputStream(skinStream)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// The bytes are read first, so ImageIO cannot close or overrun the zip stream.
				Image image = ImageIO.read(new ByteArrayInputStream(zip.readAllBytes()));
				if (image != null) {
					String name = entry.getName();
					// Only the part after the last slash is kept, so two entries with the same
					// file name in different folders share one key and the later entry replaces
					// the earlier one.
					images.put(name.substring(name.lastIndexOf('/') + 1), image);
				}
			}
		}
	}

	/**
	 * @throws IllegalArgumentException if the skin has no image of that name
	 */
	public Image getImage(String entry) {
		Image image = images.get(entry);
		if (image == null) {
			throw new IllegalArgumentException("Skin image missing: " + entry);
		}
		return image;
	}
}
