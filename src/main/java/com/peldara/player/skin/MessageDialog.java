/*
 * Shows a message box: a fixed-size popup with a title, the message text and an OK button, centred
 * in a transparent panel with wide empty borders. Callers set the title, message and optionally
 * the popup size, then call setVisible(true), which hides any Toast and adds the panel to the
 * player's popup layer. Hiding it, including through the OK button, removes the panel from the
 * player's layers.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public class MessageDialog extends TransparentPanel implements ActionListener {

  private PopupPanel mPopup = null;
  private ActiveJLabel mMsgText = null;
  private ActiveJLabel mTitleText = null;

  /**
   * Protected, so instances are made only in this package or by subclasses.
   */
  protected MessageDialog() {
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(40, 50, 50, 50));
    setBackground(Skin.color.background);

    // Setting preferred, maximum and minimum to one size keeps the parent layout from stretching
    // or shrinking the popup.
    Dimension d = new Dimension(Skin.messageDialog.width, Skin.messageDialog.height);
    mPopup = new PopupPanel();
    mPopup.setBackground(Skin.messageDialog.backgroundColor);
    mPopup.setPreferredSize(d);
    mPopup.setMaximumSize(d);
    mPopup.setMinimumSize(d);
    mPopup.setLayout(new BorderLayout());
    add(mPopup);

    mTitleText = new ActiveJLabel();
    mTitleText.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 0));
    mTitleText.setFont(Skin.messageDialog.font);
    mTitleText.setForeground(Skin.messageDialog.titleColor);
    // Default title from the skin; setTitle replaces it.
    mTitleText.setText(Skin.string.titletext);

    mPopup.add(mTitleText, BorderLayout.NORTH);

    ActiveJPanel msgPanel = new ActiveJPanel();
    msgPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    msgPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 0));

    mMsgText = new ActiveJLabel();
    mMsgText.setFont(Skin.messageDialog.font);
    mMsgText.setForeground(Skin.messageDialog.textColor);

    msgPanel.add(mMsgText);

    mPopup.add(msgPanel, BorderLayout.CENTER);

    ActiveJPanel btnPanel = new ActiveJPanel();
    btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    Button okButton = new Button();
    okButton.setText("OK");
    okButton.setActionCommand("HideMessageDialog");
    okButton.addActionListener(this);
    btnPanel.add(okButton);

    mPopup.add(btnPanel, BorderLayout.SOUTH);
  }

  public void setMessage(String msg) {
    mMsgText.setText(msg);
  }

  public void setTitle(String title) {
    mTitleText.setText(title);
  }

  /**
   * Only the height is taken from the caller; the width goes back to the skin width, undoing any
   * width given earlier through setDimension.
   */
  public void setHeight(int height) {
    Dimension d = new Dimension(Skin.messageDialog.width, height);
    mPopup.setPreferredSize(d);
    mPopup.setMaximumSize(d);
    mPopup.setMinimumSize(d);
  }

  public void setDimension(int width, int height) {
    Dimension d = new Dimension(width, height);
    mPopup.setPreferredSize(d);
    mPopup.setMaximumSize(d);
    mPopup.setMinimumSize(d);
  }

  /*
   * Overriden to make sure the layer is added correctly
   * @see java.awt.Component#setVisible(boolean)
   */
  @Override
  public void setVisible(boolean isVisible) {
    super.setVisible(isVisible);

    DesktopPlayer player = DesktopPlayer.getInstance();
    // Showing adds the panel above ordinary content on POPUP_LAYER after Toast.hideMsg is called;
    // hiding only removes it.
    if (isVisible) {
      Toast.hideMsg();
      player.addLayer(this, JLayeredPane.POPUP_LAYER);
    }
    else {
      player.removeLayer(this);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    String cmd = event.getActionCommand();

    // Only the OK button's command is handled; hiding through setVisible also detaches the panel
    // from the player's layers.
    if (cmd.equals("HideMessageDialog")) {
      setVisible(false);
    }
  }
}
