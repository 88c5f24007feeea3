// Stand-in for MRJ Adapter (net.roydesign, not served by any registry): hands open-file events on
// through java.awt.Desktop where the platform supports them.
package net.roydesign.mac;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.File;

import net.roydesign.event.ApplicationEvent;

/**
 * Application events of the desktop.
 */
public class MRJAdapter {

	/**
	 * The listener gets an ApplicationEvent for each file the desktop asks the application to
	 * open. Where the platform has no such event (e.g. Linux, Windows), nothing is registered.
	 */
	public static void addOpenDocumentListener(final ActionListener listener) {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
			return;
		}
		Desktop.getDesktop().setOpenFileHandler(e -> {
			for (File file : e.getFiles()) {
				listener.actionPerformed(new ApplicationEvent(e.getSource(), file));
			}
		});
	}
}
