/*
 * Main window of the desktop player: it owns one panel per screen and shows one at a time. main
 * records the screen size and constructs the window on the calling thread, which takes the
 * single-instance lock and loads preferences and the skin. It then builds the UI on the event
 * dispatch thread and starts the pending-download check. Toolbar commands reach processActionEvent
 * as strings and are routed to activate methods. These refresh a panel's list, swap the panel in
 * through showPanel and update the toolbar and title. The exit and minimize buttons are wired to
 * the play control instead.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJButton;
import com.peldara.player.skin.DeleteBookDialog;
import com.peldara.player.skin.PlayerToolbar;
import com.peldara.player.skin.PlayerToolbar.PlayerToolbarButton;
import com.peldara.player.skin.RoundedWindow;
import com.peldara.player.skin.Toast;
import com.peldara.player.util.Utility;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DesktopPlayer extends RoundedWindow implements ActionListener
{
    private static final String TAG = "DesktopPlayer";
    /**
     * Set by the constructor; getInstance returns null until a player has been constructed.
     */
    private static DesktopPlayer sPlayer = null;
 
    private PlayControl playControl = null;
    private PlayerToolbar playerToolbar = null;
    private Library library = null;
    private DownloadManager downloadManager = null;
    private ChapterSelection chapterSelection = null;
    private EditSavedBookmark editSavedBookmark = null;
    private SavedBookmarkSelection savedBookmarkSelection = null;
    private HistoryBookmarkSelection historyBookmarkSelection = null;
    private Settings settings = null;
    /**
     * Every panel showPanel may swap; it is filled in loadUI, so no activate method may run before
     * loadUI.
     */
    private List<JPanel> panels = null;

    public static DesktopPlayer getInstance()
    {
        return sPlayer;
    }
    
    public DesktopPlayer()
    {
        // Stored first so code reached during the rest of construction can already find the window
        // through getInstance.
        sPlayer = this;

        // If the lock cannot be taken, close ends the process through System.exit, so construction
        // does not continue.
        if (!Utility.createLock())
            close();
        
        // Preferences are loaded before the skin and before anything reads saved sizes or
        // positions.
        Preferences.initializeSettings();
        loadSkin();
        
        Toast.initialize();
        DeleteBookDialog.initialize(this);   
        Login.initialize();
        addWindowFocusListener(new WindowFocusListener() 
        {
            public void windowGainedFocus(WindowEvent evt) 
            {
                // keep the Edit Chapters dialog in front
                EditChapters editChapters = EditChapters.getInstance();
                // While the Edit Chapters dialog is showing, focusing the main window raises the
                // dialog again so it does not end up behind it.
                if (editChapters.isVisible())
                    editChapters.toFront();
            }
            
            public void windowLostFocus(WindowEvent evt) 
            {
            }
        });
        

    }

    public void loadUI()
    {
        // Must run before any component is created, because Swing components read UIManager
        // defaults when they install their UI.
        installLookAndFeel();
        setIconImage(Skin.launcherIcon);
        setSize(new Dimension(getWindowWidth(), getWindowHeight()));
        setMaximumSize(new Dimension(Skin.window.maxWidth, Skin.window.maxHeight));
        setMinimumSize(new Dimension(Skin.window.minWidth, Skin.window.minHeight));
        setBackground(Skin.color.background);

        // The two bookmark panels exist only in the Pro edition; in other editions their fields
        // stay null.
        panels = new ArrayList<JPanel>();
        
        playControl = new PlayControl();
        playControl.loadUI(this);
        panels.add(playControl);
        
        library = new Library();
        panels.add(library);

        downloadManager = new DownloadManager(messageDialog);
        panels.add(downloadManager);

        chapterSelection = new ChapterSelection();
        panels.add(chapterSelection);

        historyBookmarkSelection = new HistoryBookmarkSelection();
        panels.add(historyBookmarkSelection);

        settings = new Settings();
        panels.add(settings);

        if (BuildOptions.isProEdition())
        {
            editSavedBookmark = new EditSavedBookmark();
            panels.add(editSavedBookmark);

            savedBookmarkSelection = new SavedBookmarkSelection(this);
            panels.add(savedBookmarkSelection);
        }
        
        playerToolbar = new PlayerToolbar(3);
        playerToolbar.add(PlayerToolbarButton.PLAYER, true);
        playerToolbar.add(PlayerToolbarButton.LIBRARY, false);
        playerToolbar.add(PlayerToolbarButton.DOWNLOADS, false);
        playerToolbar.add(PlayerToolbarButton.SETTINGS, false);

        // When editing is locked, the Downloads and Settings buttons start disabled.
        if (Preferences.isLockedForEditing())
        {
            disableDownloads();
            disableSettings();
        }
        
        super.loadUI(playControl, playerToolbar, createExitButton(), createMinimizeButton());

        setTitle(Skin.string.titletext);

        // Without a book to play, show the library (or the downloads when the library
        // is empty) and disable the player button
        if (Preferences.getPlayingBookId() == -1L)
        {
            if (Library.listHasItems())
                activateLibrary();
            else 
                activateDownloads();
            
            playerToolbar.setEnabled(PlayerToolbarButton.PLAYER, false);
        }
        
        setAlpha(Skin.window.alpha);
        
        // Set player location if it has been saved
        int x = Preferences.getLeftX();
        int y = Preferences.getTopY();        
        // Each coordinate uses -1 when unsaved and both must be saved; x 200 with y -1 still
        // centers the window.
        if (x != -1 && y != -1)
        {
            setLocation(x, y);
        }
        else
        {
            center();
        }
        
        // Closing through the window system goes to the play control, which also handles the Exit
        // button.
        addWindowListener(new WindowAdapter() 
        {
            public void windowClosing(WindowEvent e) 
            {
                playControl.closePlayer();
            }
        });        
        
        // Shown last so the window appears with its panel, position and alpha already applied.
        setVisible(true);
    }

    public void loaded()
    {
        Log.i(TAG, "Loaded");
        
        // Delegates to the play control, which exists only after loadUI has run.
        playControl.setupPlayControl();
    }    
    
    public void close()
    {
        Log.i(TAG, "Close player");

        // The lock is released before exit, because exit ends the JVM and nothing after it runs.
        Utility.releaseLock();
        
        dispose();
        exit(0);
    }
    
    public void minimize()
    {
        setState(ICONIFIED);
    }      
    
    /**
     * Make sure to persist settings in preferences before exiting from the player.
     * 
     * @param status exit status
     */
    public void exit(int status)
    {
        // Settings are saved first because System.exit does not return.
        Preferences.saveSettings();
        System.exit(status);
    }    

    public static void main(String[] args)
    {
        // The screen size becomes the maximum window size; it is stored before construction so
        // loadUI reads the real value.
        Dimension scrnsize = Toolkit.getDefaultToolkit().getScreenSize();
        Skin.window.maxWidth = scrnsize.width;
        Skin.window.maxHeight = scrnsize.height;

        // Constructed on the main thread; everything that builds Swing components is deferred to
        // the event dispatch thread below.
        final DesktopPlayer player = new DesktopPlayer();
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                player.loadUI();

                // The pending-download check starts only after the UI has been built and shown.
                CheckPendingDownloadService s = new CheckPendingDownloadService();
                s.start();
            }
        });
    }
    
    private JButton createExitButton()
    {
        JButton exit = new ActiveJButton();
        exit.setBorder(null);
        exit.setBorderPainted(false);
        exit.setPreferredSize(new Dimension(
                Skin.exitButtonImage.getIconWidth(), Skin.exitButtonImage.getIconHeight()));
        exit.setIcon(Skin.exitButtonImage);
        exit.setPressedIcon(Skin.exitButtonPressedImage);
        // "Exit" goes to the play control, not to actionPerformed here, so the play control
        // decides how the player shuts down.
        exit.setActionCommand("Exit");
        // Removing before adding keeps a repeated call from registering the play control twice.
        exit.removeActionListener(playControl);
        exit.addActionListener(playControl);
        
        return exit;
    }    
    
    private JButton createMinimizeButton()
    {
        JButton minimize = new ActiveJButton();
        minimize.setBorder(null);
        minimize.setBorderPainted(false);
        minimize.setPreferredSize(new Dimension(
                Skin.minimizeButtonImage.getIconWidth(), Skin.minimizeButtonImage.getIconHeight()));
        minimize.setIcon(Skin.minimizeButtonImage);
        minimize.setPressedIcon(Skin.minimizeButtonPressedImage);
        // Wired like the exit button, with the "Minimize" command.
        minimize.setActionCommand("Minimize");
        minimize.removeActionListener(playControl);
        minimize.addActionListener(playControl);
        
        return minimize;
    }    

    private void installLookAndFeel()
    {
        try
        {
            UIManager.put("ScrollBar.minimumThumbSize", Skin.scrollBar.minimumThumbSize);
            UIManager.put("ScrollBar.foreground", Skin.scrollBar.mainColor);
            // Every scroll bar color key gets the same main color, so thumb, track and shadows
            // blend into one tone; only width, thumb size and gradient differ.
            UIManager.put("ScrollBar.background", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.highlight", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.width", Skin.scrollBar.width);
            
            UIManager.put("ScrollBar.thumb", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.track", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.thumbDarkShadow", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.thumbShadow", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.thumbHighlight", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.shadow", Skin.scrollBar.mainColor);

            UIManager.put("scrollbar", Skin.scrollBar.mainColor);                      
            
            UIManager.put("ScrollBar.darkShadow", Skin.scrollBar.mainColor);
            UIManager.put("ScrollBar.gradient", Skin.scrollBar.gradient);
           
            UIManager.put("MenuItem.selectionBackground", Skin.popupMenu.selectedColor);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Processed on the event dispatch thread, which changes the panels and toolbar, so two quick
     * actions run one after the other in the order they came.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        processActionEvent(e);
    }

    public void processActionEvent(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        // Logs whether the event arrived on the event dispatch thread.
        Log.d(TAG, "Action=" + cmd + " (EDT=" + SwingUtilities.isEventDispatchThread() + ")");

        // These are separate ifs rather than else-if. Since the command strings differ, at most
        // one branch runs, and an unknown command does nothing.
        if (cmd.equals("ShowPlayer"))
            activatePlayControl();

        if (cmd.equals("ShowLibrary"))
            activateLibrary();
                
        if (cmd.equals("ShowDownloads"))
            activateDownloads();    

        if (cmd.equals("ShowChapterSelection"))                
            activateChapterSelection();
        
        if (cmd.equals("ShowHistorySelection"))                
            activateHistoryBookmarkSelection();                
        
        if (cmd.equals("ShowSettings"))
            activateSettings();

        if (cmd.equals("ShowEditBookmark"))
        {
            // Outside the Pro edition an upgrade message is shown in the inherited dialog, sized
            // 450 by 290, and no panel is opened.
            if (BuildOptions.isProEdition())
            {
                activateEditBookmark();
            }
            else
            {
                String message =
                        "<html>"
                        + "The Ambling BookPlayer Lite edition supports<br>"
                        + "automatic bookmarking of your last 5 play<br>"
                        + "positions in each audiobook, but only the Pro<br>"
                        + "edition supports creating bookmarks with notes.<br><br>"
                        + "Please, upgrade to the Ambling BookPlayer Pro<br>"
                        + "edition for this functionality."
                        + "</html>";
                
                messageDialog.setTitle("Ambling BookPlayer Pro");
                messageDialog.setMessage(message);
                messageDialog.setDimension(450, 290);
                messageDialog.setVisible(true);
            }
        }

        if (cmd.equals("ShowSavedBookmarks"))
            activateSavedBookmarks();        
    }
  
    /**
     * History selection counts as part of the player, so the Player button is selected and enabled
     * even if it was disabled for lack of a book.
     */
    public void activateHistoryBookmarkSelection()
    {
        try
        {
            // Update Player History bookmarks
            HistoryBookmarkSelection.updateList();
            
            showPanel(historyBookmarkSelection);
            playerToolbar.setSelected(PlayerToolbarButton.PLAYER);
            playerToolbar.setEnabled(PlayerToolbarButton.PLAYER, true);
            setTitle(Skin.string.titletext + " - Play History");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }        
    }    
    
    /**
     * Follows the history pattern: refresh the list, show the panel, and keep the Player button
     * selected and enabled.
     */
    public void activateChapterSelection()
    {
        try
        {
            // Update chapters
            ChapterSelection.updateList();
            
            showPanel(chapterSelection);
            playerToolbar.setSelected(PlayerToolbarButton.PLAYER);
            playerToolbar.setEnabled(PlayerToolbarButton.PLAYER, true);
            setTitle(Skin.string.titletext + " - Chapter Selection");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }        
    }

    public void activatePlayControl()
    {
        try
        {
            showPanel(playControl);
            playerToolbar.setSelected(PlayerToolbarButton.PLAYER);
            playerToolbar.setEnabled(PlayerToolbarButton.PLAYER, true);
            setTitle(Skin.string.titletext);

        }
        catch (Exception e)
        {
           Trap.display(e);
        }
    }    
    
    /**
     * Switches to the library first so the Player button is no longer the selected one when it is
     * disabled.
     */
    public void disablePlayControl()
    {
        try
        {
            activateLibrary();
            playerToolbar.setEnabled(PlayerToolbarButton.PLAYER, false);
        }
        catch (Exception e)
        {
           Trap.display(e);
        }        
    }

    public void disableDownloads()
    {
        try
        {
            playerToolbar.setEnabled(PlayerToolbarButton.DOWNLOADS, false);            
        }
        catch (Exception e)
        {
           Trap.display(e);
        }        
    }
    
    public void disableSettings()
    {
        try
        {
            playerToolbar.setEnabled(PlayerToolbarButton.SETTINGS, false);
        }
        catch (Exception e)
        {
           Trap.display(e);
        }        
    }    
    
    /**
     * The library list is refreshed before the panel is shown, and the Library button is enabled
     * as well as selected.
     */
    public void activateLibrary()
    {
        try
        {
            // Update list of books in library
            Library.updateList();
            
            showPanel(library);
            playerToolbar.setSelected(PlayerToolbarButton.LIBRARY);            
            playerToolbar.setEnabled(PlayerToolbarButton.LIBRARY, true);
            setTitle(Skin.string.titletext + " - Library");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
        
    }    

    /**
     * Unlike the library, the downloads panel is shown without a refresh.
     */
    public void activateDownloads()
    {
        try
        {
            showPanel(downloadManager);
            playerToolbar.setSelected(PlayerToolbarButton.DOWNLOADS);            
            playerToolbar.setEnabled(PlayerToolbarButton.DOWNLOADS, true);
            setTitle(Skin.string.titletext + " - Downloads");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
        
    }    
    
    public void activateSettings()
    {
        try
        {
            showPanel(settings);
            playerToolbar.setSelected(PlayerToolbarButton.SETTINGS);            
            playerToolbar.setEnabled(PlayerToolbarButton.SETTINGS, true);
            setTitle(Skin.string.titletext + " - Settings");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
        
    }        

    /**
     * This method and activateSavedBookmarks leave the toolbar alone, so the previously selected
     * button stays highlighted.
     */
    public void activateEditBookmark()
    {
        try
        {
            showPanel(editSavedBookmark);
            setTitle(Skin.string.titletext + " - Edit Bookmark");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
        
    }
    
    public void activateSavedBookmarks()
    {
        try
        {            
            // Update saved bookmarks
            SavedBookmarkSelection.updateList();
            
            showPanel(savedBookmarkSelection);
            setTitle(Skin.string.titletext + " - Bookmarks");
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
        
    }    
    
    /**
     * A null component is ignored. A hidden panel is also removed from the window, so it no longer
     * takes part in layout.
     */
    private void hideComponent(JComponent c)
    {
        try
        {
            if (c == null)
                return;

            c.setVisible(false);
            remove(c);
        }
        catch (Exception e)
        {
           Trap.display(e);
        }          
    }

    /**
     * Adds the panel back, shows it and gives it focus; null is ignored.
     */
    private void showComponent(JComponent c)
    {
        try
        {
            if (c == null)
                return;

            add(c);
            c.setVisible(true);
            c.requestFocus();
        }
        catch (Exception e)
        {
           Trap.display(e);
        }             
    }    
    
    private void loadSkin()
    {
        try
        {
            ClassLoader cl = this.getClass().getClassLoader();
            // The skin is read from skin.zip on the class path under this package;
            // getResourceAsStream returns null when that entry is missing.
            InputStream sis = cl.getResourceAsStream("com/peldara/player/" + "skin.zip");

            Log.i(TAG, "Load default skin for JAR");
            Skin.loadSkin(sis);
        }
        catch (Exception e)
        {
            Trap.display(e);
        }

    }

    /**
     * Hides every other panel before showing p, so at most one panel from the list is visible at a
     * time.
     */
    private void showPanel(JPanel p)
    {
        for (JPanel panel : panels)
        {
            if (p != panel)
            {
                hideComponent(panel);
            }
        }

        showComponent(p);
    }

    /**
     * Uses the saved width, or the skin's default when the preference is -1; for example a saved
     * 800 gives 800, while -1 gives Skin.window.width.
     */
    private int getWindowWidth()
    {
        int pWidth = Preferences.getWidth();
        return pWidth == -1 ? Skin.window.width : pWidth;
    }

    /**
     * Same rule as the width, using the saved height or Skin.window.height.
     */
    private int getWindowHeight()
    {
        int pHeight = Preferences.getHeight();
        return pHeight == -1 ? Skin.window.height : pHeight;
    }    
}
