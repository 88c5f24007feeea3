/*
 * Builds a scrollable settings list: an ActiveJList painted by PreferencesListUI, placed in an
 * ActiveJScrollPane at the panel's center.
 */
package com.peldara.player.skin;

import java.awt.BorderLayout;

import javax.swing.JList;

public class PreferencesPanel extends ActiveJPanel {
    
    protected JList list = null;

    public PreferencesPanel() {
        setLayout(new BorderLayout());
        
        list = new ActiveJList();
        list.setDoubleBuffered(true);
        list.setUI(new PreferencesListUI());
        
        add(new ActiveJScrollPane(list), BorderLayout.CENTER);
    }
}
