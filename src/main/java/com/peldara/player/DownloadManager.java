/*
 * Shows the state of the book download service in a scrollable Swing panel and keeps it current.
 * The constructor runs onCreate, which builds the widgets in loadUI, turns on digit grouping,
 * paints once with updateDisplay and then starts a thread that repeats updateDisplay on the event
 * thread. updateDisplay picks one of three layouts (no service, inactive service, active download)
 * and passes the detail work to displayBookFields, displayActiveDownloadFields and the two hide
 * helpers. The button listeners act on the same service, which every method fetches fresh from
 * DownloadService.getBookDownloadService instead of keeping a reference.
 */
package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJScrollPane;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.MessageDialog;
import com.peldara.player.skin.ProgressBarPanel;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Panel that reports the state of the book download service. A background thread has it refreshed
 * on the event thread every DISPLAY_UPDATE_INTERVAL milliseconds.
 */
public class DownloadManager extends ActiveJPanel {
	/**
	 * Horizontal offset in pixels for the main column of the absolute layout. The detail labels
	 * use x = 0 inside their own panel, and that panel already sits at this offset.
	 */
	private static final int LEFT_PADDING = 10;
	private final static int DISPLAY_UPDATE_INTERVAL = 800;
	/**
	 * Shared by every instance. onCreate turns grouping on before the first count is formatted, so
	 * under a US locale 1234567 is shown as "1,234,567".
	 */
	private static NumberFormat sGroupingNumberFormat = NumberFormat.getIntegerInstance();

	/**
	 * Created on the first click of the local-computer button and reused on later clicks.
	 */
	private AddAudioFiles mAddAudioFiles = null;
	/**
	 * Supplied by the constructor and used only by AddFromFileSystemListener for the lite-edition
	 * notice.
	 */
	private MessageDialog mMessageDialog = null;
	/**
	 * Root of the absolute layout, wrapped in the scroll pane. updateDisplay removes and re-adds
	 * the two add-book buttons here on every refresh.
	 */
	private ActiveJPanel container = null;

	private ActiveJLabel mDownloaderStatus = null;

	private ActiveJLabel mBookName = null;
	private ActiveJLabel mErrorMessage = null;
	private ProgressBarPanel mAllFilesProgressBar = null;
	private ProgressBarPanel mCurrentFileProgressBar = null;

	private ActiveJLabel mDownloadSpeed = null;
	private ActiveJLabel mSuccessCount = null;
	private ActiveJLabel mResumedCount = null;
	private ActiveJLabel mFailureCount = null;
	private ActiveJLabel mPreviouslyDownloadedCount = null;
	private ActiveJLabel mBookDownloadedSize = null;
	private ActiveJLabel mBookPreviouslyDownloadedSize = null;
	private ActiveJLabel mBookDownloadedDuration = null;

	private Button mCancelButton = null;
	private Button mPlayButton = null;
	private Button mRetryButton = null;
	private Button mInternetButton = null;
	private Button mAddFromFSButton = null;

	// Refreshes the display periodically, on the event thread, until an exception stops the loop
	private Runnable mUpdateDisplayTask = new Runnable() {
		public void run() {
			try {
				// updateDisplay traps its own exceptions. In practice, only an interrupt during
				// the wait or the sleep leaves this loop.
				while (true) {
					// invokeAndWait blocks this thread until the repaint has finished, so
					// refreshes never pile up on the event queue. The sleep starts only after each
					// repaint, so refreshes are at least DISPLAY_UPDATE_INTERVAL apart.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							updateDisplay();
						}
					});
					Thread.sleep(DISPLAY_UPDATE_INTERVAL);
				}
			} 
			catch (Exception e) {
				Trap.display(e);
			}
		}
	};

	/**
	 * loadUI must run first, because updateDisplay dereferences label and button fields that stay
	 * null until loadUI assigns them. The first refresh runs on the constructor's thread and later
	 * ones run on the event thread through the background loop.
	 */
	protected void onCreate() {
		try {
			loadUI();
			sGroupingNumberFormat.setGroupingUsed(true);
			updateDisplay();
			scheduleBackgroundDisplayUpdate();
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Asks the service to cancel its downloads and does nothing when there is no service.
	 */
	private class CancelListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {
			// mouseReleased also fires when the pointer was dragged off the button before release.
			// This bounds check makes the action run only for a release inside the button, as a
			// normal click would, and every listener here repeats it.
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				DownloadService downloadService = DownloadService.getBookDownloadService();
				if (downloadService != null) {
					downloadService.cancelDownloads();
				}
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	}
	
	/**
	 * Starts playback of the last book if at least one of its files has been downloaded. Otherwise
	 * it hides the Play button at once instead of waiting for the next refresh, which applies the
	 * same rule through getBookIdIfSomeFilesAreDownloaded.
	 */
	private class PlayListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				DownloadService downloadService = DownloadService.getBookDownloadService();
				if (downloadService == null) {
					mPlayButton.setVisible(false);
					return;
				}
				long bookId = getBookIdIfSomeFilesAreDownloaded(downloadService);
				if (bookId != -1) {
					BookPlayer.setPlayingBook(bookId, false);
				}
				else {
					mPlayButton.setVisible(false);
				}
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	}

	/**
	 * Restarts the download of the last book when the service reports one. The button is hidden in
	 * every case, so a second click cannot repeat the restart, and a later refresh shows it again
	 * only if hideActiveDownloadFields still finds incomplete successes.
	 */
	private class RetryListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				DownloadService downloadService = DownloadService.getBookDownloadService();
				if (downloadService != null) {
					long bookId = downloadService.getLastBookId();
					if (bookId != -1) {
						downloadService.start((int)bookId, false);
					}
				}
				mRetryButton.setVisible(false);
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	}

	private class AddFromInternetListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				if (!Preferences.isAuthenticated()) {
					Login.showDialog();
				} else {
					Utility.openURL(new StringBuilder()
							.append("http://")
							.append(BuildOptions.getNewWebSiteName())
							.toString());
				}
			} catch (Exception e) {
				Trap.display(e);
			}
		}
	}

	/**
	 * Opens the add-audio dialog, creating it on first use. The lite-edition notice sits outside
	 * the try, so it still appears if opening the dialog threw.
	 */
	private class AddFromFileSystemListener extends MouseAdapter {
		public void mouseReleased(MouseEvent evt) {
			if (!evt.getComponent().contains(evt.getPoint())) {
				return;
			}
			try {
				if (mAddAudioFiles == null) {
					mAddAudioFiles = new AddAudioFiles();
				}
				mAddAudioFiles.setVisible(true);
			} catch (Exception e) {
				Trap.display(e);
			}
			if (BuildOptions.isLiteEdition()) {
				mMessageDialog.setTitle("Meadow Player Pro");
				mMessageDialog.setMessage("<html>The free Meadow Player Lite edition<br>" +
						"suppors unlimited playing free or purchased<br>" +
						"audiobooks from shop.example.<br>" +
						"For audiobooks added from the local computer<br>" +
						"playback time will be limited to 5 minutes.<br>"+
						"For full functionality please upgrade<br>" +
						"to the Pro edition</html>");
				// Sized to hold the seven-line HTML message set just above.
				mMessageDialog.setDimension(450, 290);
				mMessageDialog.setVisible(true);
			}
		}
	}
	
	/**
	 * The dialog is stored before onCreate runs, so the listeners built in loadUI can reach it.
	 */
	public DownloadManager(MessageDialog messageDialog) {
		mMessageDialog = messageDialog;
		onCreate();
	}

	/**
	 * Builds this panel (BorderLayout), then the scroll pane, then container (absolute layout).
	 * container holds the status, book name, error, overall bar and current-file bar at y 0, 25,
	 * 55, 75 and 120, plus bottomContainer at y 170 with the details on the west and Cancel, Play
	 * and Retry on the east. The two add-book buttons are created here but placed only by
	 * updateDisplay.
	 */
	private void loadUI() {
		try {
			setLayout(new BorderLayout());

			container = new ActiveJPanel();
			container.setLayout(new AbsoluteLayout());
			container.setOpaque(true);
			container.setBackground(Skin.color.background);

			mDownloaderStatus = new ActiveJLabel();
			mDownloaderStatus.setFont(Skin.downloadManager.statusTextFont);
			// Each component keeps its own constraints, so the same object is passed to add here
			// and can be read back later when the component is re-added.
			mDownloaderStatus.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 0));
			container.add(mDownloaderStatus, mDownloaderStatus.getConstraints());

			mBookName = new ActiveJLabel();
			mBookName.setForeground(Skin.downloadManager.defaultColor);
			mBookName.setFont(Skin.downloadManager.bookNameFont);
			mBookName.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 25));
			container.add(mBookName, mBookName.getConstraints());

			mErrorMessage = new ActiveJLabel();
			mErrorMessage.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 55));
			container.add(mErrorMessage, mErrorMessage.getConstraints());

			mAllFilesProgressBar = new ProgressBarPanel();
			mAllFilesProgressBar.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 75));
			container.add(mAllFilesProgressBar, mAllFilesProgressBar.getConstraints());

			mCurrentFileProgressBar = new ProgressBarPanel();
			mCurrentFileProgressBar.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 120));
			container.add(mCurrentFileProgressBar, mCurrentFileProgressBar.getConstraints());

			ActiveJPanel detailsContainer = new ActiveJPanel();
			detailsContainer.setLayout(new AbsoluteLayout());
			detailsContainer.setOpaque(true);
			detailsContainer.setBackground(Skin.color.background);

			// Running y offset for the detail labels. A gap of 29 separates groups and 17
			// separates lines within a group. This gives speed at 0, the four counts at 29, 46, 63
			// and 80, the two sizes at 109 and 126, and duration at 143.
			int topPosition = 0;
			mDownloadSpeed = new ActiveJLabel();
			mDownloadSpeed.setForeground(Skin.downloadManager.defaultColor);
			mDownloadSpeed.setFont(Skin.downloadManager.defaultFont);
			mDownloadSpeed.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mDownloadSpeed, mDownloadSpeed.getConstraints());

			topPosition += 29;
			mSuccessCount = new ActiveJLabel();
			mSuccessCount.setForeground(Skin.downloadManager.defaultColor);
			mSuccessCount.setFont(Skin.downloadManager.defaultFont);
			mSuccessCount.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mSuccessCount, mSuccessCount.getConstraints());

			topPosition += 17;
			mResumedCount = new ActiveJLabel();
			mResumedCount.setForeground(Skin.downloadManager.defaultColor);
			mResumedCount.setFont(Skin.downloadManager.defaultFont);
			mResumedCount.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mResumedCount, mResumedCount.getConstraints());

			topPosition += 17;
			mFailureCount = new ActiveJLabel();
			mFailureCount.setForeground(Skin.downloadManager.defaultColor);
			mFailureCount.setFont(Skin.downloadManager.defaultFont);
			mFailureCount.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mFailureCount, mFailureCount.getConstraints());

			topPosition += 17;
			mPreviouslyDownloadedCount = new ActiveJLabel();
			mPreviouslyDownloadedCount.setForeground(Skin.downloadManager.defaultColor);
			mPreviouslyDownloadedCount.setFont(Skin.downloadManager.defaultFont);
			mPreviouslyDownloadedCount.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mPreviouslyDownloadedCount, mPreviouslyDownloadedCount.getConstraints());

			topPosition += 29;
			mBookDownloadedSize = new ActiveJLabel();
			mBookDownloadedSize.setForeground(Skin.downloadManager.defaultColor);
			mBookDownloadedSize.setFont(Skin.downloadManager.defaultFont);
			mBookDownloadedSize.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mBookDownloadedSize, mBookDownloadedSize.getConstraints());

			topPosition += 17;
			mBookPreviouslyDownloadedSize = new ActiveJLabel();
			mBookPreviouslyDownloadedSize.setForeground(Skin.downloadManager.defaultColor);
			mBookPreviouslyDownloadedSize.setFont(Skin.downloadManager.defaultFont);
			mBookPreviouslyDownloadedSize.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mBookPreviouslyDownloadedSize, mBookPreviouslyDownloadedSize.getConstraints());

			topPosition += 17;
			mBookDownloadedDuration = new ActiveJLabel();
			mBookDownloadedDuration.setForeground(Skin.downloadManager.defaultColor);
			mBookDownloadedDuration.setFont(Skin.downloadManager.defaultFont);
			mBookDownloadedDuration.setConstraints(new AbsoluteConstraints(0, topPosition));
			detailsContainer.add(mBookDownloadedDuration, mBookDownloadedDuration.getConstraints());

			ActiveJPanel bottomContainer = new ActiveJPanel();
			bottomContainer.setLayout(new BorderLayout());
			bottomContainer.setOpaque(true);
			bottomContainer.setBackground(Skin.color.background);
			// The details and buttons panels inside share this one absolute position through the
			// inner BorderLayout.
			bottomContainer.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 170));

			mCancelButton = new Button();
			mCancelButton.setText("Cancel");
			mCancelButton.setConstraints(new AbsoluteConstraints(100, 10));
			mCancelButton.addMouseListener(new CancelListener());

			mPlayButton = new Button();
			mPlayButton.setText("Play");
			mPlayButton.setConstraints(new AbsoluteConstraints(100, 60));
			mPlayButton.addMouseListener(new PlayListener());

			mRetryButton = new Button();
			mRetryButton.setText("Retry");
			mRetryButton.setConstraints(new AbsoluteConstraints(100, 110));
			mRetryButton.addMouseListener(new RetryListener());

			// No constraints are set here because updateDisplay assigns them on each refresh. The
			// width of 190 is why the other add button goes at x 210: LEFT_PADDING 10 plus 190
			// puts the two buttons side by side.
			mInternetButton = new Button();
			mInternetButton.setText("Add Book From Internet");
			mInternetButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			mInternetButton.setPreferredSize(new Dimension(190, 40));
			mInternetButton.addMouseListener(new AddFromInternetListener());

			mAddFromFSButton = new Button();
			mAddFromFSButton.setText("Add Book From Local Computer");
			mAddFromFSButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			mAddFromFSButton.setPreferredSize(new Dimension(240, 40));
			mAddFromFSButton.addMouseListener(new AddFromFileSystemListener());

			ActiveJPanel buttonsContainer = new ActiveJPanel();
			buttonsContainer.setLayout(new AbsoluteLayout());
			buttonsContainer.setOpaque(true);
			buttonsContainer.setBackground(Skin.color.background);
			// Cancel, Play and Retry are stacked at x 100, y 10, 60 and 110. They stay in this
			// panel permanently, and refreshes only toggle their visibility.
			buttonsContainer.add(mCancelButton, mCancelButton.getConstraints());
			buttonsContainer.add(mPlayButton, mPlayButton.getConstraints());
			buttonsContainer.add(mRetryButton, mRetryButton.getConstraints());

			bottomContainer.add(detailsContainer, BorderLayout.WEST);
			bottomContainer.add(buttonsContainer, BorderLayout.EAST);
			container.add(bottomContainer, bottomContainer.getConstraints());

			// The scroll pane lets the absolutely positioned content scroll when this panel is
			// smaller than the content.
			add(new ActiveJScrollPane(container), BorderLayout.CENTER);
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Starts one new thread per call; onCreate calls this once per instance.
	 */
	private void scheduleBackgroundDisplayUpdate() {
		try {
			new Thread(mUpdateDisplayTask).start();
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Rebuilds the whole view from the service's current state. It is called once directly from
	 * onCreate and afterwards only through invokeAndWait, so repeated refreshes land on the event
	 * thread.
	 */
	private void updateDisplay()
	{
		try {
			DownloadService downloadService = DownloadService.getBookDownloadService();

			// With no service, the status reads "No Downloads", every detail is hidden, and the
			// add buttons move up to y 30, just under the status line.
			if (downloadService == null) {
				mDownloaderStatus.setText("No Downloads");
				mDownloaderStatus.setForeground(Skin.downloadManager.yellow);
				hideAllFields();
				mInternetButton.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 30));
				// The button is removed and added again so that AbsoluteLayout records the new
				// constraints. That layout takes a component's position from the constraints given
				// when it is added.
				container.remove(mInternetButton);
				container.add(mInternetButton, mInternetButton.getConstraints());
				mInternetButton.setVisible(true);
				mAddFromFSButton.setConstraints(new AbsoluteConstraints(210, 30));
				container.remove(mAddFromFSButton);
				container.add(mAddFromFSButton, mAddFromFSButton.getConstraints());
				mAddFromFSButton.setVisible(true);
				return;
			}

			// The checks run in priority order: cancelled, then paused, then zero failures, then
			// errors. For example, a cancelled download that also had failures still reads
			// "Download Cancelled".
			if (!downloadService.isActive()) {
				if (downloadService.wasCancelled()) {
					mDownloaderStatus.setText("Download Cancelled");
					mDownloaderStatus.setForeground(Skin.downloadManager.red);
				}
				else if (downloadService.isPaused()) {
					mDownloaderStatus.setText("Download Paused");
					mDownloaderStatus.setForeground(Skin.downloadManager.yellow);
				}
				else if (downloadService.getFileDownloadFailureCount() == 0) {
					mDownloaderStatus.setText("Download Completed");
					mDownloaderStatus.setForeground(Skin.downloadManager.green);
				} else {
					mDownloaderStatus.setText("Download completed with errors");
					mDownloaderStatus.setForeground(Skin.downloadManager.red);
				}
				displayBookFields(downloadService);
				// The second argument is true whenever the success count differs from the number
				// of files to process. For example, 8 successes out of 10 files shows Retry,
				// unless the download is paused, in which case Cancel is shown instead.
				hideActiveDownloadFields(
						downloadService.isPaused(), 
						(downloadService.getFileDownloadSuccessCount() != downloadService.getNumberOfAudioFilesToProcess()));
				// At y 120 the add buttons take the slot of the current-file bar, which the call
				// just above has hidden.
				mInternetButton.setConstraints(new AbsoluteConstraints(LEFT_PADDING, 120));
				container.remove(mInternetButton);
				container.add(mInternetButton, mInternetButton.getConstraints());
				mInternetButton.setVisible(true);
				mAddFromFSButton.setConstraints(new AbsoluteConstraints(210, 120));
				container.remove(mAddFromFSButton);
				container.add(mAddFromFSButton, mAddFromFSButton.getConstraints());
				mAddFromFSButton.setVisible(true);
			}
			else {
				// During an active download the add buttons are hidden and also removed from
				// container, so they cannot be clicked and take no part in the layout.
				if (downloadService.getFileDownloadFailureCount() == 0) {
					mDownloaderStatus.setText("Download In Progress");
					mDownloaderStatus.setForeground(Skin.downloadManager.green);
				} else {
					mDownloaderStatus.setText("Download in progress with errors");
					mDownloaderStatus.setForeground(Skin.downloadManager.red);
				}
				displayBookFields(downloadService);
				displayActiveDownloadFields(downloadService);
				mInternetButton.setVisible(false);
				container.remove(mInternetButton);
				mAddFromFSButton.setVisible(false);
				container.remove(mAddFromFSButton);
			}

			// Play visibility is recomputed on every refresh with the same rule that PlayListener
			// checks on click.
			long bookId = getBookIdIfSomeFilesAreDownloaded(downloadService);
			if (bookId != -1) {
				mPlayButton.setVisible(true);
			}
			else {
				mPlayButton.setVisible(false);
			}
		} 
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Returns the last book id when the service has one and either the last book's success count
	 * or the current success count is positive. For example, id 42 with counts 0 and 3 gives 42,
	 * while id -1 gives -1 whatever the counts. It also returns -1 if a service call throws.
	 */
	private long getBookIdIfSomeFilesAreDownloaded(DownloadService downloadService) {
		try {
			long bookId = downloadService.getLastBookId();
			if (bookId == -1) {
				return -1;
			}
			boolean someAudioFilesAreDownloaded = 
				downloadService.getLastBookFileDownloadSuccessCount() > 0 || 
				downloadService.getFileDownloadSuccessCount() > 0;
			if (!someAudioFilesAreDownloaded) {
				return -1;
			}
			return bookId;
		} catch (Exception e) {
			Trap.display(e);
			return -1;
		}
	}

	/**
	 * Used only when there is no service. The call to hideActiveDownloadFields(false, false) hides
	 * the current-file bar, Cancel and Retry, and Play is then hidden as well.
	 */
	private void hideAllFields() {
		try {
			mBookName.setVisible(false);
			mErrorMessage.setVisible(false);
			mAllFilesProgressBar.setVisible(false);
			mDownloadSpeed.setVisible(false);
			mSuccessCount.setVisible(false);
			mPreviouslyDownloadedCount.setVisible(false);
			mResumedCount.setVisible(false);
			mFailureCount.setVisible(false);
			mBookDownloadedSize.setVisible(false);
			mBookPreviouslyDownloadedSize.setVisible(false);
			mBookDownloadedDuration.setVisible(false);
			hideActiveDownloadFields(false, false);
			mPlayButton.setVisible(false);
			mRetryButton.setVisible(false);
		} 
		catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * A paused download can still be cancelled, so Cancel stays visible and Retry is hidden. When
	 * not paused, Cancel is hidden and Retry appears only if someFailed is true.
	 */
	private void hideActiveDownloadFields(boolean isPaused, boolean someFailed) {
		try {
			mCurrentFileProgressBar.setVisible(false);
			mCurrentFileProgressBar.setVisible(false);
			if (isPaused) {
				mCancelButton.setVisible(true);
				mRetryButton.setVisible(false);
			}
			else {
				mCancelButton.setVisible(false);
				if (someFailed) {
					mRetryButton.setVisible(true);
				}
				else {
					mRetryButton.setVisible(false);
				}
			}
		} 
		catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Fills the labels common to the active and inactive states. A null book name or null error
	 * message hides its label rather than showing empty text.
	 */
	private void displayBookFields(DownloadService downloadService) {
		try {
			String bookName = downloadService.getBookName();
			if (bookName != null) {
				mBookName.setText(bookName);
				mBookName.setVisible(true);
			} else {
				mBookName.setVisible(false);
			}

			String errorMessage = downloadService.getErrorMessage();
			if (errorMessage != null) {
				mErrorMessage.setText(errorMessage);
				mErrorMessage.setForeground(Skin.downloadManager.yellow);
				mErrorMessage.setVisible(true);
			} else {
				mErrorMessage.setVisible(false);
			}

			int totalFiles = downloadService.getNumberOfAudioFilesToProcess();
			int filesProcessed = downloadService.getNumberOfAudioFilesProcessed();
			// The overall bar runs from 0 to the file total, and its three texts show total,
			// processed and remaining. For example, 10 files with 7 processed gives "10", "7" and
			// "   -3", and a remainder of 0 shows "   0" without a minus sign.
			mAllFilesProgressBar.getProgressBar().setMaximum(totalFiles);
			mAllFilesProgressBar.getProgressBar().setValue(filesProcessed);
			mAllFilesProgressBar.setVisible(true);

			mAllFilesProgressBar.getTotalText().setText(new StringBuilder().append(totalFiles).toString());
			mAllFilesProgressBar.getProgressedText().setText(new StringBuilder().append(filesProcessed).toString());
			int filesRemaining = totalFiles - filesProcessed;
			if (filesRemaining == 0) {
				mAllFilesProgressBar.getRemainingText().setText("   0");
			} else {
				mAllFilesProgressBar.getRemainingText().setText(new StringBuilder("   -").append(filesRemaining).toString());
			}

			int totalBytesDownloaded = downloadService.getTotalBytesDownloaded(); 
			Time downloadStartTime = downloadService.getDownloadStartTime();
			if (downloadStartTime == null) {
				mDownloadSpeed.setVisible(false);
			} else {
				// While the download runs, the stop time is null and "now" is used, so the rate is
				// the running average since the start. Once a stop time exists, the displayed rate
				// stays fixed.
				Time downloadStopTime = downloadService.getDownloadStopTime();
				if (downloadStopTime == null) {
					downloadStopTime = new Time();
					downloadStopTime.setToNow();
				}
				long downloadDurationInMilliseconds = downloadStopTime.toMillis() - downloadStartTime.toMillis();
				// A zero duration would divide by zero, so the speed label is hidden. Otherwise
				// the rate is bytes times 8 divided by milliseconds, computed in long. For
				// example, 1,000,000 bytes in 10,000 ms gives 8,000,000 / 10,000 = 800 kbps.
				if (downloadDurationInMilliseconds == 0) {
					mDownloadSpeed.setVisible(false);
				} else {
					// bits per millisecond equals kilobits per second
					int downloadRateInKilobits = (int) (((long) totalBytesDownloaded * 8) / downloadDurationInMilliseconds);
					mDownloadSpeed.setText(new StringBuilder(
							"Download speed: ").append(downloadRateInKilobits)
							.append(" kbps").toString());
					mDownloadSpeed.setVisible(true);
				}
			}
			// All four file counts go through the shared grouping format, so large counts get
			// thousands separators.
			mSuccessCount.setText(new StringBuilder(
					"Successful downloads: ").append(
							sGroupingNumberFormat.format(downloadService.getFileDownloadSuccessCount()))
							.toString());
			mSuccessCount.setVisible(true);

			mPreviouslyDownloadedCount.setText(new StringBuilder(
					"Previously downloaded: ")
					.append(sGroupingNumberFormat
							.format(downloadService.getFileDownloadAlreadyExistsCount()))
					.toString());
			mPreviouslyDownloadedCount.setVisible(true);

			mResumedCount.setText(new StringBuilder(
					"Resumed downloads: ").append(
							sGroupingNumberFormat.format(downloadService.getFileDownloadResumedCount()))
							.toString());
			mResumedCount.setVisible(true);

			mFailureCount.setText(new StringBuilder(
					"Failed downloads: ").append(
							sGroupingNumberFormat.format(downloadService.getFileDownloadFailureCount()))
							.toString());
			mFailureCount.setVisible(true);

			mBookDownloadedSize.setText(new StringBuilder(
					"Download size: ")
					.append(sGroupingNumberFormat
							.format(totalBytesDownloaded))
							.toString());
			
			// Both sizes are shown as raw byte counts with grouping, unlike the current-file bar,
			// which uses megabyte strings from Utility.getMegaByteString.
			mBookPreviouslyDownloadedSize.setText(new StringBuilder(
					"Already present size: ")
					.append(sGroupingNumberFormat
							.format(downloadService.getTotalBytesPreviouslyDownloaded()))
							.toString());
			
			mBookDownloadedSize.setVisible(true);
			mBookPreviouslyDownloadedSize.setVisible(true);

			// The book duration from the service is turned into display text by
			// Utility.convertToTimeString.
			mBookDownloadedDuration.setText(new StringBuilder(
			"Book duration: ")
			.append(Utility.convertToTimeString(downloadService.getBookDuration()))
					.toString());
			mBookDownloadedDuration.setVisible(true);
		} 
		catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Fills the current-file bar and sets the button state for an active download. updateDisplay
	 * calls it only when isActive is true.
	 */
	private void displayActiveDownloadFields(DownloadService downloadService) {
		try {
			long audioFileSize = downloadService.getAudioFileSize();
			long localFileSize = downloadService.getLocalFileSize();
			// When the local file is larger than the reported size, the maximum is raised to the
			// local size so the bar reads full and the remainder is 0, never negative. For
			// example, reported 5,000,000 and local 5,200,000 gives a maximum of 5,200,000 and "
			// 0mb".
			if (localFileSize > audioFileSize) {
				audioFileSize = localFileSize;
			}
			mCurrentFileProgressBar.getProgressBar().setMaximum((int) audioFileSize);
			mCurrentFileProgressBar.getProgressBar().setValue((int) localFileSize);
			mCurrentFileProgressBar.setVisible(true);

			mCurrentFileProgressBar.getProgressedText().setText(Utility.getMegaByteString(localFileSize));
			mCurrentFileProgressBar.getTotalText().setText(Utility.getMegaByteString(audioFileSize));
			long remainingSize = (audioFileSize - localFileSize);
			if (remainingSize == 0) {
				mCurrentFileProgressBar.getRemainingText().setText("    0mb");
			}
			else {
				mCurrentFileProgressBar.getRemainingText().setText(new StringBuilder("   -").append(Utility.getMegaByteString(remainingSize)).toString());
			}
			// While a download is active it can be cancelled but not retried, which reverses the
			// paused and finished rules in hideActiveDownloadFields.
			mCancelButton.setVisible(true);
			mRetryButton.setVisible(false);
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}

}
