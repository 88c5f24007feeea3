// Stand-in for MRJ Adapter (net.roydesign, not served by any registry): hands open-file events on
// through java.awt.Desktop where the platform supports them.
package net.roydesign.event;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * An open-document event of the desktop, carrying the file.
 */
public class ApplicationEvent extends ActionEvent {

	private final File file;

	public ApplicationEvent(Object source, File file) {
		super(source, ACTION_PERFORMED, "openDocument");
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
