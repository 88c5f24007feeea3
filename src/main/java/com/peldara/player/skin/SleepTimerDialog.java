/*
 * Provides a modal-layer panel for choosing a sleep timer length and turning the timer on or off,
 * acting on the BookPlayer from BookPlayer.getBookPlayer(). Showing the panel adds it to
 * DesktopPlayer's modal layer and sets the checkbox from whether a timer is active; hiding it
 * removes the layer. Picking a new length starts the timer at once and ticks the checkbox, while
 * toggling the checkbox starts or stops the timer on a new thread. The last instance constructed
 * is kept in a static field.
 */
package com.peldara.player.skin;

import com.peldara.player.BookPlayer;
import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public class SleepTimerDialog extends TransparentPanel implements ItemListener
{
	private final static String ACTION_SLEEP_TIMER_ENABLED = "actionSleepTimerEnabled";

	private PopupPanel mPopup = null;

	private ActiveJComboBox mSleepTimerValues = null;
	private ActiveJCheckBox mSleepTimerEnabled = null;

	/**
	 * Matches sSleepTimerValues index for index, so the combo box's selected index picks the
	 * minutes from here.
	 */
	final static private int[] sSleepTimerValuesInMinutes = new int[]{1, 2, 5, 10, 15, 20, 30, 45, 60};

	static private SleepTimerDialog sSleepTimerDialog = null;

	static private String[] sSleepTimerValues = new String[sSleepTimerValuesInMinutes.length];

	static
	{
		for (int i = 0; i < sSleepTimerValues.length; i++)
		{
			// Only index 0 gets the singular, giving labels from "1 minute" and "2 minutes" up to
			// "60 minutes".
			sSleepTimerValues[i] = sSleepTimerValuesInMinutes[i] + (i > 0 ? " minutes" : " minute");
		}
	}

	
	/**
	 * Returns the most recently constructed dialog, or null if none has been built yet.
	 */
	public static SleepTimerDialog getLastInstance()
	{
		return sSleepTimerDialog;
	}
	
	public SleepTimerDialog()
	{
		sSleepTimerDialog = this;

		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(60, 50, 50, 50));
		setBackground(Skin.color.background);
		
		Dimension d = new Dimension(Skin.sleepTimerDialog.width, Skin.sleepTimerDialog.height);

		mPopup = new PopupPanel();
		mPopup.setBackground(Skin.sleepTimerDialog.backgroundColor);
		mPopup.setPreferredSize(d);
		mPopup.setMaximumSize(d);
		mPopup.setMinimumSize(d);
		mPopup.setLayout(new AbsoluteLayout());
		add(mPopup);
		
		ActiveJLabel titleText = new ActiveJLabel();
		titleText.setConstraints(new AbsoluteConstraints(20, 20));
		titleText.setFont(Skin.sleepTimerDialog.font);
		titleText.setForeground(Skin.sleepTimerDialog.titleColor);
		titleText.setText("Sleep Timer");
		mPopup.add(titleText, titleText.getConstraints());
		
		mSleepTimerValues = new ActiveJComboBox(sSleepTimerValues);
		// Index 2 preselects 5 minutes. It is set before the item listener is added, so this
		// default does not start a timer.
		mSleepTimerValues.setSelectedIndex(2);
		mSleepTimerValues.setConstraints(new AbsoluteConstraints(40, 70));
		mSleepTimerValues.addItemListener(this);
		mPopup.add(mSleepTimerValues, mSleepTimerValues.getConstraints());
		
		mSleepTimerEnabled = new ActiveJCheckBox();
		mSleepTimerEnabled.setConstraints(new AbsoluteConstraints(40, 120));
		mSleepTimerEnabled.setFont(Skin.sleepTimerDialog.textFont);
		mSleepTimerEnabled.setForeground(Skin.sleepTimerDialog.textColor);
		mSleepTimerEnabled.setText("Enable Sleep Timer");
		mSleepTimerEnabled.setActionCommand(ACTION_SLEEP_TIMER_ENABLED);
		mSleepTimerEnabled.addActionListener(new SleepTimerEnabledListener());
		mPopup.add(mSleepTimerEnabled, mSleepTimerEnabled.getConstraints());
		
		Button closeButton = new Button();
		closeButton.setConstraints(new AbsoluteConstraints(100, 165));
		closeButton.setText("Close");
		closeButton.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent evt)
			{
				if (!evt.getComponent().contains(evt.getPoint()))
				{
                    return;
                }
				
				try
				{
					setVisible(false);
				}
				catch (Exception e)
				{
					Trap.display(e);
				}
			}
		});
		mPopup.add(closeButton, closeButton.getConstraints());
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		super.setVisible(isVisible);

		DesktopPlayer player = DesktopPlayer.getInstance();

		if(isVisible)
		{
			// The checkbox is refreshed from the player each time the dialog opens, not kept from
			// its last showing.
			mSleepTimerEnabled.setSelected(BookPlayer.getBookPlayer().isSleepTimerActive());

			player.addLayer(this, JLayeredPane.MODAL_LAYER);
		}
		else
		{
			player.removeLayer(this);
		}
	}

	/**
	 * Any item change, deselection included, restarts the timer with the length now selected.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		startSleepTimer();
	}

	private void startSleepTimer()
	{
		// Ticks the box to match the timer being started. setSelected does not fire the checkbox's
		// action listener, so the two do not call each other in a loop.
		mSleepTimerEnabled.setSelected(true);
		int index = mSleepTimerValues.getSelectedIndex();
		// For example, index 3 gives 10 minutes.
		int timeInMinutes = sSleepTimerValuesInMinutes[index];
		BookPlayer.getBookPlayer().startSleepTimer(timeInMinutes, true);
	}

	private class SleepTimerEnabledListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (ACTION_SLEEP_TIMER_ENABLED.equals(e.getActionCommand()))
	         {
				// The checkbox state is read on the new thread, and the timer is started or
				// stopped from there.
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						if (mSleepTimerEnabled.isSelected())
			            {
			               startSleepTimer();
			            }
			            else
			            {
			               BookPlayer.getBookPlayer().stopSleepTimer();
			            }
					}}).start();
	         }
		}
	}
}
