/*
 * Provides the shared library view: a wrapping bar of sort controls above a scrollable list drawn
 * by LibraryListUI, whose model a caller supplies through setListAdapter. Each sort choice or
 * series toggle updates Preferences and then calls updateLibraryList, which subclasses implement
 * to reload the list in the new order. The three radio buttons share one ButtonGroup, so only one
 * sort is selected at a time. The series check box is created only in the pro edition and
 * otherwise stays null.
 */
package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.layout.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JList;

public abstract class LibraryPanel extends ActiveJPanel {
    /**
     * Action commands that RadioListener compares against to tell which control fired; each must
     * match the command set on its control in buildPanel.
     */
    private static final String ACTION_SORT_BY_PLAY_TIME = "sortByPlayTime";
    private static final String ACTION_SORT_BY_ADD_TIME = "sortByAddTime";
    private static final String ACTION_SORT_BY_TITLE = "sortByTitle";
    private static final String ACTION_GROUP_BY_SERIES = "groupBySeries";

    protected ActiveJRadioButton mSortByAddedTime = null;
    protected ActiveJRadioButton mSortByPlayTime = null;
    protected ActiveJRadioButton mSortByTitle = null;
    /**
     * Null outside the pro edition, so any use of it needs a null check there.
     */
    protected ActiveJCheckBox mGroupBySeries = null;

    protected Button mSeriesNameButton = null;
    protected LibraryAdapter mSeriesAdapter = null;
    protected JList list = null;

    public LibraryPanel() {
        setLayout(new BorderLayout());
        list = new ActiveJList();
        list.setDoubleBuffered(true);
        list.setUI(new LibraryListUI());
        add(buildPanel(), BorderLayout.NORTH);
        add(new ActiveJScrollPane(list), BorderLayout.CENTER);

    }

    /**
     * Replaces the list's model with the adapter, so LibraryListUI draws whatever the adapter
     * holds from then on.
     */
    public void setListAdapter(LibraryAdapter libraryAdapter) {
        list.setModel(libraryAdapter);
    }

    public abstract void updateLibraryList();

    private ActiveJPanel buildPanel() {
        ActiveJPanel panel = new ActiveJPanel();
        panel.setLayout(new WrapLayout(FlowLayout.LEFT));
        panel.setBackground(Skin.collapsablePanel.contentBackgroundColor);

        ActiveJLabel label = new ActiveJLabel();
        label.setForeground(Skin.collapsablePanel.labelColor);
        label.setFont(Skin.collapsablePanel.labelFont);
        label.setPreferredSize(new Dimension(70, 25));
        label.setText("Sort by:");

        mSortByTitle = new ActiveJRadioButton("Title");
        mSortByTitle.setWidth(90);
        mSortByTitle.setActionCommand(ACTION_SORT_BY_TITLE);
        // Title starts selected regardless of the stored preference; setSelected fires no
        // ActionEvent, so this neither changes Preferences nor triggers a reload.
        mSortByTitle.setSelected(true);

        mSortByPlayTime = new ActiveJRadioButton("Recently played");
        mSortByPlayTime.setActionCommand(ACTION_SORT_BY_PLAY_TIME);
        mSortByPlayTime.setBackground(Skin.collapsablePanel.contentBackgroundColor);

        mSortByAddedTime = new ActiveJRadioButton("Newest books");
        mSortByAddedTime.setActionCommand(ACTION_SORT_BY_ADD_TIME);
        mSortByAddedTime.setBackground(Skin.collapsablePanel.contentBackgroundColor);

        RadioListener actionListener = new RadioListener();
        mSortByTitle.addActionListener(actionListener);
        mSortByAddedTime.addActionListener(actionListener);
        mSortByPlayTime.addActionListener(actionListener);

        // The group deselects the other two radio buttons whenever one is chosen; the check box is
        // outside it and toggles on its own.
        ButtonGroup group = new ButtonGroup();
        group.add(mSortByPlayTime);
        group.add(mSortByAddedTime);
        group.add(mSortByTitle);

        panel.add(label);
        panel.add(mSortByPlayTime);
        panel.add(mSortByAddedTime);
        panel.add(mSortByTitle);

        /* Display group by series in professional version. */
        if (BuildOptions.isProEdition()) {
            mGroupBySeries = new ActiveJCheckBox("Group by Series");
            mGroupBySeries.setFont(Skin.collapsablePanel.labelFont);
            mGroupBySeries.setForeground(Skin.collapsablePanel.labelColor);
            mGroupBySeries.setActionCommand(ACTION_GROUP_BY_SERIES);
            mGroupBySeries.addActionListener(actionListener);
            panel.add(mGroupBySeries);
        }
        return panel;
    }

    /**
     * Action listener for Sort by button group
     */
    private class RadioListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (ACTION_SORT_BY_TITLE.equals(e.getActionCommand())) {
                // Each sort branch checks the current preference first, so clicking the sort that
                // is already active causes no preference write and no reload.
                if (!Preferences.sortByTitle()) {
                    Preferences.setSortByTitle();
                    updateLibraryList();
                }
            }
            else if (ACTION_SORT_BY_ADD_TIME.equals(e.getActionCommand())) {
                if (!Preferences.sortByNewestBooks()) {
                    Preferences.setSortByNewestBooks();
                    updateLibraryList();
                }
            }
            else if (ACTION_SORT_BY_PLAY_TIME.equals(e.getActionCommand())) {
                if (!Preferences.sortByLastPlayed()) {
                    Preferences.setSortByLastPlayed(true);
                    updateLibraryList();
                }
            }
            else if (ACTION_GROUP_BY_SERIES.equals(e.getActionCommand())) {
                // The stored flag is inverted on every click, independent of the check box's own
                // selected state, and the list is always reloaded.
                boolean prevValue = Preferences.displayLibraryBySeries();
                Preferences.setDisplayLibraryBySeries(!prevValue);
                updateLibraryList();
            }
        }
    }
}
