/*
 * A Swing panel for creating or editing the saved bookmark at one position of the current book. A
 * bookmark has a label, a text note and an optional recorded audio note. Showing the panel, or
 * calling viewEditBookmark, runs init, which reads the book id and position from BookPlayer, looks
 * up any stored bookmark at that position and fills the form from it. Clicks reach
 * actionPerformed, which toggles recording or playback through one MediaRecorder or MediaPlayer
 * field each, and on Save checks the form with isReadyToSave before writing through
 * SavedBookmarkDb. Hiding the panel stops any recording or playback still running.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJButton;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJScrollPane;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EditSavedBookmark extends TransparentPanel implements ActionListener
{
    private static final String TAG = "EditSavedBookmark";

    /**
     * Action commands set on the four buttons and compared in actionPerformed to route each click.
     */
    public static final String ACTION_RECORD = "Record";
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_SAVE_BOOKMARK = "SaveBookmark";
    public static final String ACTION_CANCEL = "Cancel";

    /**
     * Set by the constructor to the last panel built; viewEditBookmark does nothing while it is
     * still null.
     */
    private static EditSavedBookmark instance = null;

    // controls
    private ActiveJTextField mBookmarkLabelEditText = null;
    private ActiveJLabel mBookmarkPositionTextView = null;
    private ActiveJButton mRecordAudioBookmarkButton = null;
    private ActiveJButton mPlayAudioBookmarkButton = null;
    private Button mSaveBookmarkButton = null;
    private Button mCancelBookmarkButton = null;
    private JTextArea mBookmarkNotesEditText = null;

    // book id 
    private long mBookId = -1;

    // bookmark position
    private int mPosition = 0;

    // bookmark data
    private long mBookmarkId = -1;
    /**
     * Label and notes hold the trimmed form text at save time, or null when blank; the audio file
     * name stays null until a recording starts or a stored bookmark supplies one.
     */
    private String mBookmarkLabel = null;
    private String mBookmarkNotes = null;
    private String mBookmarkAudioFileName = null;

    // directory to store audio files
    private String mAudioBookmarkDirectory = null;

    /**
     * Each is non-null from its start method until its stop method clears it, and actionPerformed
     * treats that as the on/off state of the Record and Play buttons.
     */
    private MediaRecorder mMediaRecorder = null;
    private MediaPlayer mMediaPlayer = null;

    /**
     * init runs after the activation call, so the form ends up loaded for the position passed here
     * rather than the current playback position.
     */
    public static void viewEditBookmark(Integer position)
    {
        if (instance != null) {
            DesktopPlayer.getInstance().activateEditBookmark();
            instance.init(position);
        }
    }

    public EditSavedBookmark()
    {
        // The latest constructed panel becomes the target of viewEditBookmark.
        instance = this;
        onCreate();
        setTransparent(false);
        setBackground(Skin.color.background);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        try {
            // Record and Play are toggles: a click starts the action when no recorder or player
            // exists and stops it otherwise.
            if (cmd.equals(ACTION_RECORD)) {
                if (mMediaRecorder == null)
                    startRecordingAudioBookmark();
                else
                    stopRecordingAudioBookmark();
            }
            else if (cmd.equals(ACTION_PLAY)) {
                if (mMediaPlayer == null)
                    startPlayingAudioBookmark();
                else
                    stopPlayingAudioBookmark();
            }
            else if (cmd.equals(ACTION_SAVE_BOOKMARK)) {
                // isReadyToSave returns false when the label, the notes and the audio are all
                // blank, or when reading the fields throws.
                if (isReadyToSave()) {
                    // Saving returns to the play controls; when the check fails the panel stays
                    // open with the fields as entered.
                    saveBookmark();
                    PlayControl.activatePlayControl();
                }
                else {
                    Toast.showMsg("Bookmark label and audio notes cannot both be blank", 3);
                }
            }
            else if (cmd.equals(ACTION_CANCEL)) {
                // Cancel only switches back to the play controls; nothing is saved here.
                PlayControl.activatePlayControl();
            }

        } catch(Exception ex) {
            // Any exception from the handlers is shown through Trap instead of escaping to the
            // Swing event thread.
            Trap.display(ex);
        }
    }

    @Override
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);
        // Each showing reloads the form for the book's current position and drops unsaved edits;
        // on hiding, both stop methods return at once if nothing is running.
        if (isVisible)
            init(null);
        else {
            stopRecordingAudioBookmark();
            stopPlayingAudioBookmark();
        }
    }

    protected void onCreate()
    {
        try {
            if (BuildOptions.isDebugBuild())
                Log.d(TAG, "onCreate");
            Db.openDatabase();
            setupView();
            // At construction the book id is still -1, so init recomputes this path from the real
            // book id before any recording.
            mAudioBookmarkDirectory = SavedBookmarkDb.AUDIO_BOOKMARK_ROOT + mBookId + "/";
        } catch (Exception ex ) {
            Trap.display(ex);
        }
    }

    private void setupView()
    {
        try {

            // Rows are stacked top to bottom by addTopContainer, all inside one scroll pane that
            // fills this panel.
            setLayout(new BorderLayout());

            ActiveJPanel cContainer = new ActiveJPanel();
            cContainer.setLayout(new BorderLayout());
            cContainer.setOpaque(true);
            cContainer.setBackground(Skin.color.background);
            add(new ActiveJScrollPane(cContainer));

            // label entry field

            ActiveJPanel tContainer = new ActiveJPanel();
            tContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
            tContainer.setOpaque(true);
            tContainer.setBackground(Skin.color.background);
            {
                mBookmarkLabelEditText = new ActiveJTextField(20);
                ActiveJLabel label = new ActiveJLabel();
                label.setForeground(Skin.editSavedBookmark.defaultColor);
                label.setFont(Skin.editSavedBookmark.defaultFont);
                label.setText("Label");
                tContainer.add(label);
                tContainer.add(mBookmarkLabelEditText);
            }
            // Each call returns the new inner container that the next row is added to.
            cContainer = addTopContainer(cContainer, tContainer);

            // bookmark time

            tContainer = new ActiveJPanel();
            tContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            tContainer.setOpaque(true);
            tContainer.setBackground(Skin.color.background);
            {
                mBookmarkPositionTextView = new ActiveJLabel();
                mBookmarkPositionTextView.setForeground(Skin.editSavedBookmark.defaultColor);
                mBookmarkPositionTextView.setFont(Skin.editSavedBookmark.defaultFont);
                tContainer.add(mBookmarkPositionTextView);
            }
            cContainer = addTopContainer(cContainer, tContainer);

            // button container for record, play, cancel, save

            tContainer = new ActiveJPanel();
            tContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
            tContainer.setOpaque(true);
            tContainer.setBackground(Skin.color.background);
            {
                mRecordAudioBookmarkButton = new ActiveJButton();
                mRecordAudioBookmarkButton.setBorder(null);
                mRecordAudioBookmarkButton.setBorderPainted(false);

                mRecordAudioBookmarkButton.setPreferredSize(new Dimension(Skin.bookmarkRecordImage.getIconWidth(),
                        Skin.bookmarkRecordImage.getIconHeight()));
                mRecordAudioBookmarkButton.setIcon(Skin.bookmarkRecordImage);
                mRecordAudioBookmarkButton.setActionCommand(ACTION_RECORD);
                mRecordAudioBookmarkButton.addActionListener(this);

                mPlayAudioBookmarkButton = new ActiveJButton();
                mPlayAudioBookmarkButton.setBorder(null);
                mPlayAudioBookmarkButton.setBorderPainted(false);
                mPlayAudioBookmarkButton.setPreferredSize(new Dimension(Skin.bookmarkPlayImage.getIconWidth(),
                        Skin.bookmarkPlayImage.getIconHeight()));
                mPlayAudioBookmarkButton.setIcon(Skin.bookmarkPlayImage);
                mPlayAudioBookmarkButton.setActionCommand(ACTION_PLAY);
                mPlayAudioBookmarkButton.addActionListener(this);

                mSaveBookmarkButton = new Button();
                mSaveBookmarkButton.setText("Save");
                mSaveBookmarkButton.setActionCommand(ACTION_SAVE_BOOKMARK);
                mSaveBookmarkButton.addActionListener(this);

                mCancelBookmarkButton = new Button();
                mCancelBookmarkButton.setText("Cancel");
                mCancelBookmarkButton.setActionCommand(ACTION_CANCEL);
                mCancelBookmarkButton.addActionListener(this);

                // Save and Cancel come first in the row, then the icon-only record and play
                // buttons, whose preferred size matches their icon.
                tContainer.add(mSaveBookmarkButton);
                tContainer.add(mCancelBookmarkButton);
                tContainer.add(mRecordAudioBookmarkButton);
                tContainer.add(mPlayAudioBookmarkButton);
            }

            cContainer = addTopContainer(cContainer, tContainer);

            // notes label

            tContainer = new ActiveJPanel();
            tContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            tContainer.setOpaque(true);
            tContainer.setBackground(Skin.color.background);
            {
                ActiveJLabel label = new ActiveJLabel();
                label.setForeground(Skin.editSavedBookmark.defaultColor);
                label.setFont(Skin.editSavedBookmark.defaultFont);
                label.setText("Text Note");
                tContainer.add(label);
            }

            cContainer = addTopContainer(cContainer, tContainer);

            // notes entry

            tContainer = new ActiveJPanel();
            tContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
            tContainer.setOpaque(true);
            tContainer.setBackground(Skin.color.background);
            {
                // The notes area has no scroll pane of its own, so the outer scroll pane scrolls
                // the whole form.
                mBookmarkNotesEditText = new JTextArea("", 7, 35);
                tContainer.add(mBookmarkNotesEditText);
            }

            cContainer = addTopContainer(cContainer, tContainer);

        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    /**
     * Puts tContainer in the NORTH slot of container and a new empty BorderLayout panel in its
     * CENTER, then returns that panel. Chained calls nest each row one level deeper (label row,
     * time row, buttons, notes label, notes), so each row keeps its preferred height and the last
     * empty panel takes the extra space.
     */
    private ActiveJPanel addTopContainer(JPanel container, JPanel tContainer)
    {
        container.add(tContainer, BorderLayout.NORTH);
        ActiveJPanel cContainer = new ActiveJPanel();
        cContainer.setLayout(new BorderLayout());
        cContainer.setOpaque(true);
        cContainer.setBackground(Skin.color.background);
        container.add(cContainer, BorderLayout.CENTER);
        return cContainer;
    }

    /**
     * The start and stop methods all synchronize on this panel, so a stop from the player's
     * end-of-media callback and a click-driven start or stop run one at a time.
     */
    private synchronized void startRecordingAudioBookmark()
    {
        try {
            // The per-book directory is created before the recorder opens a file in it.
            Utility.createDirectory(mAudioBookmarkDirectory);

            mMediaRecorder = new MediaRecorder();
            Log.d(TAG, "mMediaRecorder " + mMediaRecorder);

            // The file is named after the position, e.g. book id 12 and position 90500 give
            // AUDIO_BOOKMARK_ROOT + "12/90500.au", so a later recording at the same position
            // writes the same path.
            mBookmarkAudioFileName = mAudioBookmarkDirectory + mPosition + ".au";
            mMediaRecorder.setOutputFile(mBookmarkAudioFileName);
            // The icon switches to the stop image before recording starts, so the same button then
            // acts as stop.
            mRecordAudioBookmarkButton.setIcon(Skin.bookmarkRecordStopImage);
            mMediaRecorder.start();

        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    private synchronized void stopRecordingAudioBookmark()
    {
        try {
            if (mMediaRecorder == null)
                return;
            mMediaRecorder.stop();
            // After one recording the record button is hidden and play is shown, so the note can
            // be played back but not recorded again until init runs.
            mRecordAudioBookmarkButton.setVisible(false);
            mRecordAudioBookmarkButton.setIcon(Skin.bookmarkRecordImage);
            mPlayAudioBookmarkButton.setVisible(true);
            mMediaRecorder.reset();
            mMediaRecorder.release();
            // Clearing the field last returns the Record toggle to its start state.
            mMediaRecorder = null;

        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    private synchronized void startPlayingAudioBookmark()
    {
        try {
            mMediaPlayer = new MediaPlayer();
            // The listener's onEOM stops playback at end of media and restores the play icon.
            mMediaPlayer.setPlayerListener(mPlayerListener);
            {
                try {
                    // When the file cannot be opened, the player is dropped and the play button
                    // hidden, and the user sees a toast instead of the Trap display.
                    mMediaPlayer.setDataSource(mBookmarkAudioFileName);
                } catch (Exception ex) {
                    Toast.showMsg("Cannot access the bookmark note audio file", 3);
                    mMediaPlayer.reset();
                    mMediaPlayer = null;
                    mPlayAudioBookmarkButton.setVisible(false);
                    return;
                }
                mPlayAudioBookmarkButton.setIcon(Skin.bookmarkPlayStopImage);
                mMediaPlayer.start();
            }
        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    private synchronized void stopPlayingAudioBookmark()
    {
        try {
            if (mMediaPlayer == null)
                return;
            if (mPlayAudioBookmarkButton != null) {
                mPlayAudioBookmarkButton.setVisible(true);
                mPlayAudioBookmarkButton.setIcon(Skin.bookmarkPlayImage);
            }
            // The field is cleared after stop and reset, so the next Play click builds a new
            // player.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer = null;
        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    private PlayerListener mPlayerListener = new PlayerListener()
    {
        public void opened(Object stream, Map properties) { }
        public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {}
        // End of media ends playback through the same path as a second Play click.
        public void onEOM() { stopPlayingAudioBookmark(); }
        public void onSeekComplete() {}
        public void onPlaying() {}
        public void onPaused() {}
    };

    /**
     * Labels and notes that are blank after trimming are stored as null rather than as empty
     * strings. Returns false when the label, the notes and the recorded audio are all blank.
     */
    private boolean isReadyToSave()
    {
        try {
            // Both fields are re-read here, so what is stored is what is on screen at save time,
            // not what init loaded.
            mBookmarkLabel = mBookmarkLabelEditText.getText().trim();
            if (mBookmarkLabel.equals(""))
                mBookmarkLabel = null;
            mBookmarkNotes = mBookmarkNotesEditText.getText().trim();
            if (mBookmarkNotes.equals(""))
                mBookmarkNotes = null;
            // Example: a label of only spaces and empty notes still pass when a recording exists,
            // since any one of the three is enough.
            return mBookmarkLabel != null || mBookmarkNotes != null || mBookmarkAudioFileName != null;

        } catch (Exception ex) {
            Trap.display(ex);
            return false;
        }
    }

    private void saveBookmark()
    {
        try {
            // An id other than -1 means init loaded a stored bookmark or an earlier Save in this
            // session created one, so it is updated in place and its book and position are not
            // rewritten.
            if (mBookmarkId != -1)
                SavedBookmarkDb.updateBookmark(mBookmarkId, mBookmarkLabel, mBookmarkNotes, mBookmarkAudioFileName);
            else {
                mBookmarkId = SavedBookmarkDb.createBookmark(mBookId, mPosition, mBookmarkLabel, mBookmarkNotes, mBookmarkAudioFileName);
                // The chime plays only when a new bookmark is created, not on update.
                BookPlayer.getBookPlayer().playBookmarkChimeSound();
            }

        } catch (Exception ex) {
            Trap.display(ex);
        }
    }

    private void init(Integer position)
    {
        try {
            BookPlayer bookPlayer = BookPlayer.getBookPlayer();
            // Id and audio name are reset first so a position with no stored bookmark starts as a
            // new one; label and notes need no reset because isReadyToSave re-reads them.
            mBookmarkId = -1;
            mBookmarkAudioFileName = null;
            mBookId = bookPlayer.getBookId();
            // audio files are kept per book
            mAudioBookmarkDirectory = SavedBookmarkDb.AUDIO_BOOKMARK_ROOT + mBookId + "/";
            // A null position means the book's current playback position, as used when the panel
            // is shown.
            if (position == null)
                mPosition = bookPlayer.getCurrentBookPosition();
            else
                mPosition = position;
            mBookmarkPositionTextView.setText(Utility.convertToTimeString(mPosition));
            mBookmarkNotesEditText.setText("");
            mBookmarkLabelEditText.setText("");
            // All buttons are shown first, then some are hidden below depending on what is stored.
            mCancelBookmarkButton.setVisible(true);
            mRecordAudioBookmarkButton.setVisible(true);
            mPlayAudioBookmarkButton.setVisible(true);

            Cursor cursor = SavedBookmarkDb.getBookmark(mBookId, mPosition);
            // A stored row exists: Cancel is hidden, the form is filled from the row, and only one
            // of play or record stays visible, depending on whether an audio file is stored.
            if (!cursor.isAfterLast()) {
                mCancelBookmarkButton.setVisible(false);
                mBookmarkId = cursor.getLong("_id");
                mBookmarkLabel = cursor.getString("label");
                mBookmarkNotes = cursor.getString("notes");
                mBookmarkAudioFileName = cursor.getString("audio_file");
                if (mBookmarkLabel != null)
                    mBookmarkLabelEditText.setText(mBookmarkLabel);
                if (mBookmarkNotes != null)
                    mBookmarkNotesEditText.setText(mBookmarkNotes);
                if (mBookmarkAudioFileName == null)
                    mPlayAudioBookmarkButton.setVisible(false);
                else
                    mRecordAudioBookmarkButton.setVisible(false);
            }
            else
                mPlayAudioBookmarkButton.setVisible(false);
            cursor.close();

        } catch (Exception ex) {
            Trap.display(ex);
        }
    }
}
