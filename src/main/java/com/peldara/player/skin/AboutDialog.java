package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.Skin;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

// -------------------------------------------------------------------
// Class displays basic information in the about dialog, e.g. the
// version number.
// -------------------------------------------------------------------

public class AboutDialog extends TransparentPanel 
                         implements ActionListener
{
    // -----------------
    // Private variables
    // -----------------

    private RoundedWindow window = null;
    /**
     * The popup holds every label and the button; the outer panel only supplies the transparent
     * background and border.
     */
    private PopupPanel popup = null;

    // ----------
    // Public API
    // ----------

    // This constructor makes the about dialog
    protected AboutDialog (RoundedWindow dialogWindow)
    {
        // Save parameters
        window = dialogWindow;

        // Make background transparent and put an empty border around the dialog
        setOpaque (false);
        // A 50-pixel empty border on every side keeps the popup inset from the panel's edges.
        setBorder (BorderFactory.createEmptyBorder(50, 50, 50, 50));
        setBackground (Skin.color.background);

        // Create popup panel to hold dialog
        Dimension popupSize = new Dimension (Skin.aboutDialog.width, Skin.aboutDialog.height);
        // Preferred, minimum and maximum sizes all equal the skin's dimensions, so the popup does
        // not resize, and AbsoluteLayout places each child by explicit coordinates.
        popup = new PopupPanel();
        popup.setBackground (Skin.aboutDialog.backgroundColor);
        popup.setPreferredSize (popupSize);
        popup.setMaximumSize (popupSize);
        popup.setMinimumSize (popupSize);
        popup.setLayout (new AbsoluteLayout());
        add (popup);

        // Title
        ActiveJLabel titleText = new ActiveJLabel();
        // Coordinates are x and y from the popup's top-left corner; labels sit at y 10, 45, 80 and
        // 140, and the button at (155, 205).
        titleText.setConstraints (new AbsoluteConstraints (15, 10));
        titleText.setFont (Skin.aboutDialog.font);
        titleText.setForeground (Skin.aboutDialog.titleColor);
        titleText.setText (Skin.string.titletext);
        popup.add (titleText, titleText.getConstraints());

        // Version
        ActiveJLabel versionText = new ActiveJLabel();
        versionText.setConstraints (new AbsoluteConstraints (15, 45));
        versionText.setFont (Skin.aboutDialog.font);
        versionText.setForeground (Skin.aboutDialog.textColor);
        versionText.setText ("Version " + BuildOptions.getVersionString());
        popup.add (versionText, versionText.getConstraints());

        // What edition
        ActiveJLabel descText = new ActiveJLabel();
        descText.setConstraints (new AbsoluteConstraints (15, 80));
        descText.setFont (Skin.aboutDialog.font);
        descText.setForeground (Skin.aboutDialog.textColor);
        // Wrapping the text in html tags lets Swing honour the br line break inside a single
        // label.
        descText.setText ("<html>This is the " + BuildOptions.getEditionString() +
                          " version of the <br>Meadow Player</html>");
        popup.add (descText, descText.getConstraints());

        // Copyright notice
        ActiveJLabel copyrightText = new ActiveJLabel();
        copyrightText.setConstraints (new AbsoluteConstraints (15, 140));
        copyrightText.setFont (Skin.aboutDialog.font);
        copyrightText.setForeground (Skin.aboutDialog.textColor);
        copyrightText.setText ("<html>Copyright (c) 2009-2011 by Meadow Audio.<br>All rights reserved.</html>");
        popup.add (copyrightText, copyrightText.getConstraints());
 
        // OK Button
        Button okButton = new Button();
        okButton.setConstraints (new AbsoluteConstraints (155, 205));
        okButton.setText ("OK");
        // This string must match the command tested in actionPerformed, or the button will not
        // close the dialog.
        okButton.setActionCommand ("HideAboutDialog");
        okButton.addActionListener (this);
        popup.add (okButton, okButton.getConstraints());
    }


    // Public API - display dialog box
    @Override
    public void setVisible (boolean isVisible)
    {
        // The panel's own visibility is updated before it is added to or removed from the window's
        // layers.
        super.setVisible (isVisible);
        if (isVisible)
        {
            // MODAL_LAYER sits above JLayeredPane's default and palette layers, so the dialog
            // appears over the normal window content.
            window.addLayer (this, JLayeredPane.MODAL_LAYER);
        }
        else
        {
            window.removeLayer (this);
        }
    }

    // --------------
    // Event handling
    // --------------

    public void actionPerformed (ActionEvent event)
    {
        String cmd = event.getActionCommand();
        // Any other action command is ignored.
        if (cmd.equals ("HideAboutDialog"))
        {
            setVisible (false);
        }
    }
}
