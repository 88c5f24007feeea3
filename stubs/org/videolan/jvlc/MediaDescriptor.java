// Stand-in for the JVLC binding (org.videolan.jvlc, not served by any registry): hands on to vlcj and libvlc.
package org.videolan.jvlc;

/**
 * A media resource locator (e.g. "file:///path/book.wma") for a libvlc instance.
 */
public class MediaDescriptor {

	private final JVLC jvlc;
	private final String mrl;

	public MediaDescriptor(JVLC jvlc, String mrl) {
		this.jvlc = jvlc;
		this.mrl = mrl;
	}

	/**
	 * Each call gives a new player for this media.
	 */
	public MediaPlayer getMediaPlayer() {
		return new MediaPlayer(jvlc, mrl);
	}
}
