/*
 * Panel where the user builds the list of audio files for a new local book. The user can pick
 * files with a chooser, clear the list, order it numerically or by disc/track tags, then confirm
 * or cancel. The entries live in an AddAudioFilesList. A static reference to the most recently
 * constructed panel lets other code read them through getFiles and getItems. Showing the panel
 * empties the list and adds it to the player's palette layer, and hiding removes it. Choosing
 * files, sorting by track and Done each run on a new thread while a toast is shown.
 */
package com.peldara.player;

import com.peldara.player.skin.AddAudioFilesList;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.FailedAddFilesDialog;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class AddAudioFiles extends TransparentPanel {
	
	private AddAudioFilesList mAddAudioFilesList = null;
	private JFileChooser mFileChooser = null;
	private FailedAddFilesDialog mFailedAddFilesDialog = null;
	private Button mAddAudioButton = null;
	private Button mDeleteAllButton = null;
	private Button mSortByTrackButton = null;
	private Button mNumericalSortButton = null;
	private Button mDoneButton = null;
	private Button mCancelButton = null;

	/**
	 * Replaced by every constructor call; the static getters dereference it, so calling them
	 * before any panel exists throws NullPointerException.
	 */
	private static AddAudioFiles sAddAudioFiles = null;
	
	public static List<File> getFiles() {
		// Builds a new list holding the File of each item, in the list's current display order.
		return sAddAudioFiles.getFilesList();
	}
	
	public static List<FileItem> getItems() {
		return sAddAudioFiles.getFileItems();
	}
	
	public AddAudioFiles() {

		sAddAudioFiles = this;
		
		mAddAudioFilesList = new AddAudioFilesList();
		
		// Create User Interface
		setLayout(new BorderLayout());
		
		this.setTransparent(false);
		this.setBackground(Skin.color.background);

		// Create dialogs
		mFileChooser = new JFileChooser();
		mFileChooser.setMultiSelectionEnabled(true);
		mFailedAddFilesDialog = new FailedAddFilesDialog();

		// Create top panel
		JPanel tContainer = new JPanel();
		tContainer.setLayout(new FlowLayout(FlowLayout.LEFT));
		tContainer.setBackground(Skin.color.background);
		// Create bottom panel
		JPanel bContainer = new JPanel();
		bContainer.setLayout(new FlowLayout(FlowLayout.CENTER));
		bContainer.setBackground(Skin.color.background);
		// Add "Add Audio Files" button
		mAddAudioButton = new Button();
		mAddAudioButton.setText("Add Audio Files");
		mAddAudioButton.setPreferredSize(new Dimension(130, 40));
		mAddAudioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mAddAudioButton.addMouseListener(new AddAudioFilesListener());
		// Add "Delete All" button
		mDeleteAllButton = new Button();
		mDeleteAllButton.setText("Delete All");
		mDeleteAllButton.setPreferredSize(new Dimension(130, 40));
		mDeleteAllButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mDeleteAllButton.addMouseListener(new MouseAdapter() {			
			public void mouseReleased(MouseEvent evt) {
				// Each button acts on release only while the pointer is still inside it, so
				// dragging off the button cancels the click.
				if (!evt.getComponent().contains(evt.getPoint()))
					return;
				try {
					mAddAudioFilesList.deleteAll();
				} catch (Exception e) {
					Trap.display(e);
				}
			}
		});
		// Add "Sort by Track" button
		mSortByTrackButton = new Button();
		mSortByTrackButton.setText("Sort by Track");
		mSortByTrackButton.setPreferredSize(new Dimension(130, 40));
		mSortByTrackButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mSortByTrackButton.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				if (!evt.getComponent().contains(evt.getPoint()))
					return;
				// The enabled flags record which sort was applied last: after a track sort this
				// button is disabled and numerical sort enabled, and numerical sort does the
				// reverse.
				if (mSortByTrackButton.isEnabled()) {
					// Tag scanning runs off the event thread; the "Sorting..." toast stays up
					// until the sort completes.
					new Thread(new Runnable() {
						public void run() {
							try {
								Toast.showMsg("Sorting...");
								sortByTrack();
								Toast.hideMsg();
								mSortByTrackButton.setEnabled(false);
								mNumericalSortButton.setEnabled(true);
							} catch (Exception e) {
								Trap.display(e);
							}
						}
					}).start();
				}
			}
		});
		// Add "Numerical Sort" button
		mNumericalSortButton = new Button();
		mNumericalSortButton.setText("Numerical sort");
		mNumericalSortButton.setPreferredSize(new Dimension(130, 40));
		mNumericalSortButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mNumericalSortButton.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				if (!evt.getComponent().contains(evt.getPoint()))
					return;
				try {
					numericalSort();
					
					mNumericalSortButton.setEnabled(false);
					mSortByTrackButton.setEnabled(true);
				} catch (Exception e) {
					Trap.display(e);
				}
			}
		});
		// Add "Done" button
		mDoneButton = new Button();
		mDoneButton.setText("Done");
		mDoneButton.setPreferredSize(new Dimension(130, 40));
		mDoneButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mDoneButton.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				if (!evt.getComponent().contains(evt.getPoint()))
					return;
				new Thread(new Runnable() {
					public void run() {
						try {
							Toast.showMsg("Loading...");

							// getFiles reads through the static reference, so this sees the most
							// recently constructed panel.
							boolean someFilesAreSelected = getFiles().size() > 0;
							if (someFilesAreSelected) {
								// The panel is hidden before AddNewLocalBook is prepared; if
								// setInitialData returns false it stays hidden and only the toast
								// reports the problem.
								setVisible(false);
								AddNewLocalBook addNewLocalBook = AddNewLocalBook.getInstance();
								boolean filesAreSupported = addNewLocalBook.setInitialData();
								if (filesAreSupported) {
									addNewLocalBook.setVisible(true);
									Toast.hideMsg();
								} else {
									Toast.showMsg("The selected files are not supported", 3);
								}
							} else {
								Toast.showMsg("No files are selected", 3);
							}
						} catch (Exception e) {
							Trap.display(e);
						}
					}
				}).start();
			}
		});
		// Add "Cancel" button
		mCancelButton = new Button();
		mCancelButton.setText("Cancel");
		mCancelButton.setPreferredSize(new Dimension(130, 40));
		mCancelButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mCancelButton.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				if (!evt.getComponent().contains(evt.getPoint()))
					return;
				try {
					setVisible(false);
				} catch (Exception e) {
					Trap.display(e);
				}
			}
		});
		
		tContainer.add(mAddAudioButton);
		tContainer.add(mDeleteAllButton);
		tContainer.add(mSortByTrackButton);
		tContainer.add(mNumericalSortButton);
		bContainer.add(mDoneButton);
		bContainer.add(mCancelButton);
		add(tContainer, BorderLayout.NORTH);
		add(bContainer, BorderLayout.SOUTH);
		add(mAddAudioFilesList, BorderLayout.CENTER);
	}

	@Override
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);

		DesktopPlayer player = DesktopPlayer.getInstance();
		
		if (isVisible) {
			if (mAddAudioFilesList != null)
				mAddAudioFilesList.deleteAll();
			player.addLayer(this, JLayeredPane.PALETTE_LAYER);
		} else {
			player.removeLayer(this);
		}
	}

	public List<File> getFilesList() {
		List<File> files = new ArrayList<File>();
		for (FileItem item : mAddAudioFilesList.getItems()) {
			files.add(item.getFile());
		}
		return files;
	}
	
	public List<FileItem> getFileItems() {
		return mAddAudioFilesList.getItems();
	}

	private class AddAudioFilesListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {			
			if (!evt.getComponent().contains(evt.getPoint()))
				return;
			
			// Run as a separate thread.
			try {
				new Thread(new Runnable() {
					public void run() {
						Toast.showMsg("Loading...");
						// Earlier selections are cleared so they do not appear preselected when
						// the chooser reopens.
						mFileChooser.setSelectedFiles(new File[0]);
						mFileChooser.setSelectedFile(new File(""));
						String lastBrowsePath = Preferences.getLastBrowsePath();
						// The chooser opens in the folder last browsed, when one is stored.
						if (lastBrowsePath != null)
							mFileChooser.setCurrentDirectory(new File(lastBrowsePath));
						int status = mFileChooser.showOpenDialog(DesktopPlayer.getInstance());
						if (status == JFileChooser.APPROVE_OPTION) {						
							File[] files = mFileChooser.getSelectedFiles();
									
							if (files == null || files.length == 0) {
								// If you are here, user has clicked "Open" button,
								// but has selected nothing.
								Toast.showMsg("Please, select the audio files", 3);
								return;
							}
							
							File f = files[0];
							// The folder of the first selected file is stored as the starting
							// folder for the next browse.
							Preferences.setLastBrowsePath(f.getParent());

							List<File> errorList = new ArrayList<File>();
							// The sort buttons are enabled only when addFiles returns true; files
							// it could not add are collected in errorList and listed in the
							// failure dialog.
							if (mAddAudioFilesList.addFiles(files, errorList)) {
								mSortByTrackButton.setEnabled(true);
								mNumericalSortButton.setEnabled(true);
							}

							if (errorList.size() > 0) {
								mFailedAddFilesDialog.setFailedAddFiles(errorList);
								mFailedAddFilesDialog.setVisible(true);
							}
						}
						
						// Reached after both approve and cancel; the empty-selection branch
						// returns early and leaves its own message in place instead.
						Toast.hideMsg();
					}
				}).start();
			} catch(Exception e) {
				Trap.display(e);
			}
		}
	}
	
	/**
	 * Resets display names to the plain file names, which drops any disc/track prefix. Items are
	 * then ordered by the integers Utility.parseInt finds in each name, compared position by
	 * position by absolute value.
	 */
	private void numericalSort() {
		List<FileItem> items = getFileItems();
		for (FileItem item : items) {
			item.setDisplayName(item.getFile().getName());
		}
		Collections.sort(items, new Comparator<FileItem>() {
			public int compare(FileItem item1, FileItem item2) {
				final List<Integer> nums1 = Utility.parseInt(item1.getDisplayName());
				final List<Integer> nums2 = Utility.parseInt(item2.getDisplayName());
				final int count;
				if (nums1.size() > nums2.size()) {
					count = nums1.size();
				} else {
					count = nums2.size();
				}

				// A missing position counts as Integer.MAX_VALUE. For example, "ch2 part10" [2,10]
				// sorts before "ch2" [2], because 10 < MAX. Also "t9" sorts before "t10" since 9 <
				// 10, unlike text order. Names with no numbers compare equal, and the stable sort
				// keeps their order.
				for (int i = 0; i < count; i++) {
					Integer num1 = Integer.MAX_VALUE;
					Integer num2 = Integer.MAX_VALUE;
					if (i < nums1.size()) {
						num1 = Math.abs(nums1.get(i));
					}
					if (i < nums2.size()) {
						num2 = Math.abs(nums2.get(i));
					}
					final int cVal = num1.compareTo(num2);
					if(cVal != 0) {
						return cVal;
					}
				}

				return 0;
		    }
		});
		
		// The sorted list is passed back to the list component so the display follows the new
		// order.
		mAddAudioFilesList.setItems(items);		
	}
	
	/**
	 * Reads disc and track numbers for all files in one tag scan, rewrites each display name with
	 * a zero-padded prefix, then sorts by name so the prefixes set the order.
	 */
	private void sortByTrack() {
		List<FileItem> items = getFileItems();
		
		MediaTagReader.MediaTagReaderResult result = Utility.scanForID3Tags(getFiles());
		for (FileItem item : items) {
			File file = item.getFile();
			String newName = addDiscAndTrackToName(result, file);
			item.setDisplayName(newName);
		}
		sortByName();
	}
	
	/*
	 * This method sorts file items by display name.
	 */
	private synchronized void sortByName() {
		List<FileItem> items = getFileItems();

		Collections.sort(items, new Comparator<FileItem>() {
			public int compare(FileItem item1, FileItem item2) {
				String name1 = item1.getDisplayName();
				String name2 = item2.getDisplayName();
				// Case is ignored first; ties fall back to a case-sensitive compare, so "A.mp3"
				// (65) sorts before "a.mp3" (97) in a fixed order.
				int compareValue = name1.compareToIgnoreCase(name2);
				if (compareValue == 0) {
					compareValue = name1.compareTo(name2);
				}
				return compareValue;
			}
		});
		
		mAddAudioFilesList.setItems(items);
	}
	
	/*
	 * Returns file name prefixed with disc and track.
	 * Only numbers greater than 0 are added; a disc without a track gets "-0".
	 */
	private String addDiscAndTrackToName(MediaTagReader.MediaTagReaderResult result, File file) {
		try {
			// Three-digit padding makes text order match numeric order up to 999: "002" sorts
			// before "010", whereas "2" sorts after "10".
			DecimalFormat leadingZeroFormat = new DecimalFormat("000");

			String newName = file.getName();
			int discNumber = result.getDiscNumber(file.getPath());
			int trackNumber = result.getTrackNumber(file.getPath());

			// With disc 1 and track 5, "x.mp3" becomes "001-005 x.mp3". With disc 2 and no track
			// it becomes "002-0 x.mp3", which sorts before "002-001" because a space (32) is below
			// '0' (48). With track 7 only it becomes "007 x.mp3", and with neither the name is
			// unchanged.
			if (discNumber > 0) {
				if (trackNumber > 0) {
					newName = leadingZeroFormat.format(discNumber) + "-" + leadingZeroFormat.format(trackNumber) + " " + newName;
				} else {
					newName = leadingZeroFormat.format(discNumber) + "-0 " + newName;
				}
			} else if (trackNumber > 0) {
				newName = leadingZeroFormat.format(trackNumber) + " " + newName;
			}
			
			return newName;
		} catch (Exception e) {
			// On any failure the plain file name is used, so one unreadable entry does not stop
			// the whole sort.
			Trap.display(e);
			return file.getName();
		}
	}
		
	
}
