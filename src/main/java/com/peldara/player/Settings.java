package com.peldara.player;

import com.peldara.player.skin.ChapterNameEntryDialog;
import com.peldara.player.skin.ConfirmRemoveAudioFilesDialog;
import com.peldara.player.skin.EditMaximumBookmarksDialog;
import com.peldara.player.skin.PreferencesPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;

/**
 * Settings panel
 */
public class Settings extends PreferencesPanel
    {

	// Edit maximum bookmarks dialog box
	private EditMaximumBookmarksDialog mEditMaximumBookmarksDialog = null;

    private ChapterNameEntryDialog mChapterNameEntryDialog = null;
	
	// Display confirm remove audio files dialog box
	private ConfirmRemoveAudioFilesDialog mConfirmRemoveAudioFilesDialog = null;
	
	// File chooser
	private JFileChooser mFileChooser = null; 

	/**
	 * Builds the chooser, dialogs, list listeners and list items. If any step throws, the error is
	 * shown and the remaining steps are skipped.
	 */
	public Settings()
	    {
	    try
		{
		// Initialize file chooser
		mFileChooser = new JFileChooser();
		// Only directories can be picked and the all-files filter is hidden. With single
		// selection, getSelectedFile() is the only result to read.
		mFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		mFileChooser.setDialogTitle("Select audiobooks downloads path");
		mFileChooser.setApproveButtonText("Save");
		mFileChooser.setMultiSelectionEnabled(false);
		mFileChooser.setAcceptAllFileFilterUsed(false);

		// Initialize confirm remove audio files dialog
		mConfirmRemoveAudioFilesDialog = new ConfirmRemoveAudioFilesDialog();
		// Initialize edit maximum bookmarks dialog
		mEditMaximumBookmarksDialog = new EditMaximumBookmarksDialog();
        // Initialize chapter name entry dialog
        mChapterNameEntryDialog = new ChapterNameEntryDialog();

	    // A click is handled in two steps: the row under the pointer is recorded on press and
	    // acted on at release. Swing's locationToIndex gives the nearest row, so a press outside
	    // that row's bounds, such as below the last row, records -1, which is ignored.
	    list.addMouseListener(new MouseAdapter()
		{
		// mousePress index
		protected int index = -1;

		/* mousePress event handler */
		public void mousePressed(MouseEvent e)
		    {
		    try
			{
			index = list.locationToIndex(e.getPoint());
			if(index != -1 && !list.getCellBounds(index, index).contains(e.getPoint()))
			    { index = -1; }
			}
		    catch(Exception ex)
			{
			Trap.display(ex);
			}
		    }

		/* Mouserelease event handler */
		public void mouseReleased(MouseEvent e)
		    {
		    if(index == -1)
			{ return; }
		    try
			{
			selectOption(index);
			}
		    catch(Exception ex)
			{
			Trap.display(ex);
			}
		    }
		});
	    // Enter acts on the selected row. With no selection getSelectedIndex() is -1, which
	    // selectOption ignores.
	    list.addKeyListener(new KeyListener()
		{
		public void keyPressed(KeyEvent e)
		    {
		    if(e.getKeyCode() == e.VK_ENTER)
			{ selectOption(list.getSelectedIndex()); }
		    }
		public void keyReleased(KeyEvent e) {}
		public void keyTyped(KeyEvent e) {}
		});
	    buildList();
	    }
	catch(Exception e)
	    {
	    Trap.display(e);
	    return;
	    }
	}//end constructor

    /**
     * Passes focus to the list so the Enter key handler receives key events.
     */
    @Override
    public void requestFocus() {
        list.requestFocus();
    }

    /**
     * The item types, not their positions, decide what selectOption does, so items can be
     * reordered. Only the first item of each group passes a group title; the items after it pass
     * null.
     */
    private void buildList(){
	try
	    {
	    DefaultListModel model = new DefaultListModel();
            
            // Download settings
            
            SettingsItem downloadAutoStart = new SettingsItem(SettingsItem.Type.DOWNLOAD_AUTO_START,"Audio File Download Settings","Download Auto Start");
            downloadAutoStart.setSummaryOff("Download audio files only when you press the start download button");
            downloadAutoStart.setSummaryOn("Start downloading audio files when a new book is added to the library");
            downloadAutoStart.setChecked(Preferences.startNewBookDownload());
            
            model.addElement(downloadAutoStart);
            
            SettingsItem resumeFileDownloads = new SettingsItem(SettingsItem.Type.RESUME_FILE_DOWNLOADS, null,"Resume File Downloads");
            resumeFileDownloads.setSummaryOff("Discard partially downloaded files and download the full file again");
            resumeFileDownloads.setSummaryOn("Resume downloading the remainder of partially downloaded files");
            resumeFileDownloads.setChecked(Preferences.resumeFileDownloads());
            
            model.addElement(resumeFileDownloads);
            
            // Path, chapter name entry and maximum bookmarks items are always checked and have
            // only an "on" summary. selectOption opens a dialog for them instead of flipping the
            // check mark.
            SettingsItem audiobooksDownloadsPath = new SettingsItem(SettingsItem.Type.AUDIOBOOKS_DOWNLOADS_PATH, null,"Audiobooks downloads path");
            audiobooksDownloadsPath.setSummaryOn("Change the path where downloaded audio files are stored");
            audiobooksDownloadsPath.setChecked(true);
            
            model.addElement(audiobooksDownloadsPath);

            // File settings

            SettingsItem addAbExtension = new SettingsItem(SettingsItem.Type.ADD_AB_EXTENSION,"File Settings","Add .ab Extension");
            addAbExtension.setSummaryOff("Leave audio file extension unmodified");
            addAbExtension.setSummaryOn("Rename audiobook files to have an .ab extension");
            addAbExtension.setChecked(Preferences.renameAudioFilesToHaveAudiobookExtension());

            model.addElement(addAbExtension);

            // Show chapter name entry only for Pro edition
            if (BuildOptions.isProEdition()) {

                // In other editions this item is never added, so CHAPTER_NAME_ENTRY never reaches
                // selectOption.
                SettingsItem chapterNameEntry = new SettingsItem(SettingsItem.Type.CHAPTER_NAME_ENTRY, null,"Chapter Name Entry");
                chapterNameEntry.setSummaryOn("Select how chapter names are entered");
                chapterNameEntry.setChecked(true);

                model.addElement(chapterNameEntry);

            }

                SettingsItem jumpBackAfterPause = new SettingsItem(SettingsItem.Type.JUMP_BACK_AFTER_PAUSE,"Play Settings", "Jump Back After Pause");
            jumpBackAfterPause.setSummaryOff("Always resume play exactly where you paused");
            jumpBackAfterPause.setSummaryOn("Backup play position when resuming play after a long pause");
            jumpBackAfterPause.setChecked(Preferences.backupOnPlayResume());
            
            model.addElement(jumpBackAfterPause);
                        
            SettingsItem displayFullBookName = new SettingsItem(SettingsItem.Type.DISPLAY_FULL_BOOK_NAME,null,"Display Full Book Name");
            displayFullBookName.setSummaryOff("Display short book name while playing");
            displayFullBookName.setSummaryOn("Display longer full book name while playing");
            displayFullBookName.setChecked(Preferences.displayFullBookName());
            
            model.addElement(displayFullBookName);
            
            SettingsItem shutOffSleepTimerAutomatically = new SettingsItem(SettingsItem.Type.SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY,null,"Shut off sleep timer automatically");
            shutOffSleepTimerAutomatically.setSummaryOff("Always restart timer on keyboard or mouse movement");
            shutOffSleepTimerAutomatically.setSummaryOn("Do not restart timer if paused for 5 minutes");
            shutOffSleepTimerAutomatically.setChecked(Preferences.shutOffSleepTimerAutomatically());
            
            model.addElement(shutOffSleepTimerAutomatically);

            // Like chapter name entry, this item exists only in the Pro edition.
            if (BuildOptions.isProEdition()) {
                SettingsItem maximumBookmarks = new SettingsItem(SettingsItem.Type.MAXIMUM_BOOKMARKS, "Automatic Play History Bookmarking", "Maximum Bookmarks");
                maximumBookmarks.setSummaryOn("The maximum number of automatic play history bookmarks for each book");
                maximumBookmarks.setChecked(true);

                model.addElement(maximumBookmarks);
            }

            
	    list.setModel(model);
	    }
	catch(Exception e)
	    {
	    Trap.display(e);
	    return;
	    }
	}//end buildList();

	/* Select option method */
	private void selectOption(int index)
	    {
	    // -1 means no row was hit or selected.
	    if(index == -1)
		{ return; }
	    // Get the selected item in the list
	    SettingsItem item = (SettingsItem)list.getModel().getElementAt(index);
	    SettingsItem.Type type = item.getType();
	    if (SettingsItem.Type.MAXIMUM_BOOKMARKS.equals(type)) {
		// Set the maximum bookmarks in the edit maximum bookmarks dialog
		mEditMaximumBookmarksDialog.getEditText().setText(String.valueOf(Preferences.getMaximumPlayHistoryBookmarks()));
		// Set the edit maximum bookmarks dialog visible and wait until it is closed
		mEditMaximumBookmarksDialog.setVisible(true);
	    } else if (SettingsItem.Type.AUDIOBOOKS_DOWNLOADS_PATH.equals(type)) {
		// Audiobooks directory path
		String audiobookDirectory = DownloadService.getAudiobookDirectory(null);
		// The chooser opens at the current downloads directory.
		mFileChooser.setCurrentDirectory(new File(audiobookDirectory));
		// Open the file chooser and wait until it has been closed
		int status = mFileChooser.showOpenDialog(DesktopPlayer.getInstance());
		// Cancel or close leaves the setting unchanged.
		if (status == JFileChooser.APPROVE_OPTION) {
		    // Audiobooks directory path
		    audiobookDirectory = DownloadService.getAudiobookDirectory(null);
		    // The directory is read again after the chooser closes, and the comparison uses that
		    // value. File.equals compares path text, so a different spelling of the same directory
		    // counts as a new path.
		    File audiobookDirectoryFile = new File(audiobookDirectory);
		    // Selected directory path
		    File file = mFileChooser.getSelectedFile();
		    // Make sure the file was correctly selected
		    if (file == null || !file.exists()) {
			return;
		    } else if (file.equals(audiobookDirectoryFile)) {
			// Selected the current directory. There is no need to do anything.
			return;
		    }
		    // Selected a different directory path
		    mConfirmRemoveAudioFilesDialog.setNewAudioFilesPath(file.getAbsolutePath());
		    // Set the confirm remove audio files dialog visible
		    mConfirmRemoveAudioFilesDialog.setVisible(true);
		}
	    } else if (SettingsItem.Type.CHAPTER_NAME_ENTRY.equals(type)) {
            mChapterNameEntryDialog.setVisible(true);
        } else {
		// invert the status
		boolean newValue = !item.isChecked();
		// Set the new check mark value
		item.setChecked(newValue);

		// Save the new value in its corresponding variable
		if (SettingsItem.Type.SORT_BY_LAST_PLAYED.equals(type)) {
			// Preference sort by last played
			Preferences.setSortByLastPlayed(newValue);
		} else if (SettingsItem.Type.DOWNLOAD_AUTO_START.equals(type)) {
			// Preference start download after adding an audiobook
			Preferences.setStartNewBookDownload(newValue);
		} else if (SettingsItem.Type.RESUME_FILE_DOWNLOADS.equals(type)) {
			// Preference resume file downloads by downloading only the last part
			Preferences.setResumeFileDownloads(newValue);
		} else if (SettingsItem.Type.ADD_AB_EXTENSION.equals(type)) {
			// Preference add an .ab extension to audiobook files
			Preferences.setRenameAudioFilesToHaveAudiobookExtension(newValue);
		} else if (SettingsItem.Type.JUMP_BACK_AFTER_PAUSE.equals(type)) {
			// Preference jump back a small amount when recovering a paused file
			Preferences.setBackupOnPlayResume(newValue);
		} else if (SettingsItem.Type.DISPLAY_FULL_BOOK_NAME.equals(type)) {
			// Preference to display the full book name instead of shortening it
			Preferences.setDisplayFullBookName(newValue);
		} else if (SettingsItem.Type.DISPLAY_LIBRARY_BY_SERIES.equals(type)) {
			// Preference for displaying books organized by series
			Preferences.setDisplayLibraryBySeries(newValue);
		} else if (SettingsItem.Type.SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY.equals(type)) {
			// Preference for shutting off sleep timer automatically
			Preferences.setShutOffSleepTimerAutomatically(newValue);
        }

		// Update the list
		list.repaint();
	    }
	}// end selectOption(int index);
    }//end class Settings
