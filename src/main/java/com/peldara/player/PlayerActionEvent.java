/*
 * Defines AWT action events for the player, along with the command strings they can carry, so that
 * listeners can tell actions apart by command text. The three constructors only pass their
 * arguments through to ActionEvent and add no state.
 */
package com.peldara.player;

import java.awt.event.ActionEvent;

public class PlayerActionEvent extends ActionEvent
{
	// Action names

	public static final String MINIMIZE = "Minimize";

	/**
	 * Each value is a distinct literal, so a command read back from the event can be compared for
	 * equality against these constants.
	 */
	public static final String	EXIT = "Exit";
	public static final String	NEXT_CHAPTER = "NextChapter";
	public static final String	PREV_CHAPTER = "PrevChapter";
	public static final String	JUMP_FORWARD_SHORT = "JumpForwardShort";
	public static final String	JUMP_BACKWARD_SHORT = "JumpBackwardShort";
	public static final String	JUMP_FORWARD_LONG = "JumpForwardLong";
	public static final String	JUMP_BACKWARD_LONG = "JumpBackwardLong";
	public static final String	PLAY_PAUSE = "PlayPause";
	public static final String	UNDO = "Undo";
	public static final String	REDO = "Redo";

	/**
	 * Login commands, grouped apart from the playback and navigation commands above.
	 */
	public static final String LOGIN = "Login";
	public static final String SKIP_LOGIN = "SkipLogin";

	// Main form panels
	public static final String SHOW_PLAYER = "ShowPlayer";
	public static final String SHOW_LIBRARY = "ShowLibrary";
	public static final String SHOW_DOWNLOADS = "ShowDownloads";
	public static final String SHOW_SETTINGS = "ShowSettings";

	// Child dialogs
	public static final String SHOW_CHAPTER_SELECTION = "ShowChapterSelection";
	public static final String SHOW_HISTORY_SELECTION = "ShowHistorySelection";
	public static final String SHOW_EDIT_BOOKMARK = "ShowEditBookmark";
	public static final String SHOW_SAVED_BOOKMARKS = "ShowSavedBookmarks";
	/**
	 * The dialog group has both show and hide commands.
	 */
	public static final String HIDE_ABOUT_DIALOG = "HideAboutDialog";
	public static final String HIDE_MESSAGE_DIALOG = "HideMessageDialog";


	//////////////////////////////////////////////////////////////////////////////////////
	// Constructors

	public PlayerActionEvent(Object source, int id, String command)
	{
		// The command string given here is the one getActionCommand returns.
		super(source, id, command);
	}

	public PlayerActionEvent(Object source, int id, String command, int modifiers)
	{
		super(source, id, command, modifiers);
	}

	/**
	 * The when argument is the event timestamp and modifiers is the key mask, both handled as
	 * ActionEvent defines them.
	 */
	public PlayerActionEvent(Object source, int id, String command, long when, int modifiers)
	{
		super(source, id, command, when, modifiers);
	}
}
