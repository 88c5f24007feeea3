/*
 * Builds a fixed-size popup with a title, a two-line HTML message, and Yes and No buttons, laid
 * out north, centre and south. Both buttons reach actionPerformed, which tells them apart by their
 * action commands: Yes opens the download page and then hides the dialog, while No only hides it.
 * setVisible both shows the panel and puts it on the player's popup layer, and hiding removes it,
 * so callers only need to call setVisible.
 */
package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Tells that a new version is available and offers to open the site's download page, on the
 * player's popup layer while visible.
 */
public class ConfirmUpdateDialog extends TransparentPanel implements ActionListener {

  /**
   * Action commands that let actionPerformed tell the two buttons apart.
   */
  private static final String ACTION_YES = "ActionYes";
  private static final String ACTION_NO = "ActionNo";

  private PopupPanel mPopup = null;

  public ConfirmUpdateDialog() {
    setOpaque(false);
    // The empty border keeps the popup 40 px from the top and 50 px from the other sides of this
    // panel.
    setBorder(BorderFactory.createEmptyBorder(40, 50, 50, 50));
    setBackground(Skin.color.background);

    // Preferred, minimum and maximum are set to the same size so the layout cannot stretch or
    // shrink the popup.
    Dimension d = new Dimension(Skin.confirmUpdateDialog.width, Skin.confirmUpdateDialog.height);
    mPopup = new PopupPanel();
    mPopup.setBackground(Skin.confirmUpdateDialog.backgroundColor);
    mPopup.setPreferredSize(d);
    mPopup.setMaximumSize(d);
    mPopup.setMinimumSize(d);
    mPopup.setLayout(new BorderLayout());
    add(mPopup);

    ActiveJLabel titleText = new ActiveJLabel();
    titleText.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 0));
    titleText.setFont(Skin.confirmUpdateDialog.font);
    titleText.setForeground(Skin.confirmUpdateDialog.titleColor);
    titleText.setText("New Version Available");
    mPopup.add(titleText, BorderLayout.NORTH);

    ActiveJPanel msgPanel = new ActiveJPanel();
    msgPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    msgPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 0));

    ActiveJLabel msgText = new ActiveJLabel();
    msgText.setFont(Skin.confirmUpdateDialog.font);
    msgText.setForeground(Skin.confirmUpdateDialog.textColor);
    // The HTML break forces the message onto two lines.
    msgText.setText("<html>A new version of the Ambling BookPlayer<br>is available. Download it now?</html>");
    msgPanel.add(msgText);

    mPopup.add(msgPanel, BorderLayout.CENTER);

    ActiveJPanel btnPanel = new ActiveJPanel();
    // Bottom padding keeps the buttons clear of the lower edge of the popup.
    btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    Button yesButton = new Button();
    yesButton.setText("Yes");
    yesButton.setActionCommand(ACTION_YES);
    // This dialog is the listener for both buttons.
    yesButton.addActionListener(this);
    btnPanel.add(yesButton);

    Button noButton = new Button();
    noButton.setText("No");
    noButton.setActionCommand(ACTION_NO);
    noButton.addActionListener(this);
    btnPanel.add(noButton);

    mPopup.add(btnPanel, BorderLayout.SOUTH);
  }

  /*
   * Overriden to make sure the layer is added correctly
   * @see java.awt.Component#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean isVisible) {
    super.setVisible(isVisible);

    DesktopPlayer player = DesktopPlayer.getInstance();
    if (isVisible) {
      // Hides the "Checking for update..." toast.
      Toast.hideMsg();
      player.addLayer(this, JLayeredPane.POPUP_LAYER);
    }
    else {
      // Hiding takes the panel off the popup layer, so a later show adds it again.
      player.removeLayer(this);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // A command other than the two constants falls through and leaves the dialog open.
    String cmd = event.getActionCommand();

    if (cmd.equals(ACTION_YES)) {
      // The download page of the site is opened in the browser.
      Utility.openURL("http://" + BuildOptions.getNewWebSiteName() + "/download");
      setVisible(false);
    }
    else if (cmd.equals(ACTION_NO)) {
      setVisible(false);
    }
  }
}
