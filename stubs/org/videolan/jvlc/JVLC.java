// Stand-in for the JVLC binding (org.videolan.jvlc, not served by any registry): hands on to vlcj and libvlc.
package org.videolan.jvlc;

import java.util.ArrayList;
import java.util.List;

import uk.co.caprica.vlcj.factory.MediaPlayerFactory;

/**
 * A libvlc instance started with the given command-line options.
 */
public class JVLC {

	final MediaPlayerFactory factory;

	public JVLC(String[] args) {
		// libvlc 3 has no --plugin-path (it warns and ignores it) and finds its own plugins.
		List<String> options = new ArrayList<String>();
		for (String arg : args) {
			if (!arg.startsWith("--plugin-path")) {
				options.add(arg);
			}
		}
		factory = new MediaPlayerFactory(options);
	}
}
