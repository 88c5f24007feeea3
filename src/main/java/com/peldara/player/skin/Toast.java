/*
 * Shows short HTML-wrapped text messages as an overlay. A single shared instance, created by
 * initialize, serves the static showMsg and hideMsg calls. It sits in the player window's popup
 * layer and can be hidden by one shared timer. Separate instances from getNewInstance are shown
 * over a given dialog instead: their instance methods add and remove the dialog layer themselves.
 * A timeout there uses its own one-shot timer. initialize must run before any static call, because
 * those calls use the shared instance.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class Toast extends TransparentPanel
{

    /**
     * Set only by initialize; the static methods and the layer handling in setVisible depend on
     * it.
     */
    private static Toast instance = null;
    // Hides the shared message; a newer timed message restarts it.
    private static final Timer hideTimer = new Timer(0, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            hideMsg();
        }
    });
    private ActiveJLabel text = null;

    public static void initialize()
    {
        instance = new Toast();
        instance.setEnabled(false);
    }

    public static Toast getNewInstance()
    {
        return new Toast();
    }

    /**
     * Shows the shared message with no timeout; a pending hideTimer from an earlier timed message
     * still fires and hides it.
     */
    public static void showMsg(String msg)
    {
        instance.setMsg(msg);
        instance.setVisible(true);
    }

    /**
     * timeOut is in seconds, so 3 schedules hideMsg after 3000 ms, on the event dispatch thread.
     * Zero or less keeps the message until hideMsg is called. A later timed message restarts the
     * one timer, so an earlier timeout does not hide it.
     */
    public static void showMsg(String msg, int timeOut)
    {
        showMsg(msg);

        if (timeOut > 0)
        {
            hideTimer.setRepeats(false);
            hideTimer.setInitialDelay(timeOut * 1000);
            hideTimer.restart();
        }
    }

    public static void hideMsg()
    {
        instance.setVisible(false);
    }

    public void setMsg(String msg)
    {
        // Wrapping the text in html tags makes the label render HTML markup, so the message can
        // carry its own tags and line breaks.
        text.setText(new StringBuilder("<html>").append(msg).append("</html>").toString());
    }

    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);

        // Only the shared instance joins the player window's layer here; other instances are
        // layered onto a dialog by the dialog overloads of showMsg and hideMsg.
        if (equals(instance))
        {
            DesktopPlayer player = DesktopPlayer.getInstance();

            if (isVisible)
            {
                player.addLayer(this, JLayeredPane.POPUP_LAYER);
            } else
            {
                player.removeLayer(this);
            }
        }
    }

    public void showMsg(final ActiveJDialog dialog, String msg, int timeOut)
    {
        setMsg(msg);
        setVisible(true);
        dialog.addLayer(this, JLayeredPane.POPUP_LAYER);

        if (timeOut > 0)
        {
            final Toast toast = this;
            // A new one-shot timer is created on each call, so 2 seconds gives a 2000 ms delay
            // before this toast is hidden and detached from that dialog.
            Timer t = new Timer(timeOut * 1000, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    toast.setVisible(false);
                    dialog.removeLayer(toast);
                }
            });
            t.setRepeats(false);
            t.start();
        }
    }

    public void showMsg(final ActiveJDialog dialog, String msg)
    {
        setMsg(msg);
        setVisible(true);
        dialog.addLayer(this, JLayeredPane.POPUP_LAYER);
    }

    public void hideMsg(final ActiveJDialog dialog)
    {
        setVisible(false);
        dialog.removeLayer(this);
    }

    /**
     * Private, so instances come only from initialize and getNewInstance.
     */
    private Toast()
    {
        setLayout(new BorderLayout());
        setBackground(Skin.color.background);
        setOpaque(false);

        text = new ActiveJLabel();
        text.setForeground(Skin.toast.textColor);
        text.setFont(Skin.toast.font);
        text.setHorizontalAlignment(SwingConstants.CENTER);

        add(text, BorderLayout.CENTER);
    }

}
