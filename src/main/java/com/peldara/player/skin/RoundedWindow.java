/*
 * Builds an undecorated frame whose content sits in a layered pane, framed by thin resize strips
 * and topped by a draggable header that holds the window icon, the title and the iconify and close
 * components. The constructor builds the icon's popup menu and its dialogs. loadUI must then build
 * the main container, the header and the resize strips, in that order, because addHeader reads the
 * close and iconify components that loadUI stores first. Once mainContainer exists, the add,
 * remove and setLayout overrides send their work to it, so callers fill the content area rather
 * than the frame. Dragging the right, bottom or corner strip resizes the frame, refits every layer
 * and saves the new size to Preferences.
 */
package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RoundedWindow extends RoundedRectFrame
{
	private final static int        W                       = 4;					// Width of NESW bars
	/**
	 * The popup is MENU_ITEM_HEIGHT tall for each visible item, so with three items shown it
	 * measures 200 by 150.
	 */
	protected final static int      MENU_ITEM_WIDTH         = 200;
	protected final static int      MENU_ITEM_HEIGHT        = 50;

	private JLabel			        titleLabel;

	private JLayeredPane	        layeredPanel;
	private JPanel			        mainContainer;
	private JPanel			        container;

	private JLabel			        right;
	private JLabel			        left;
	private JLabel			        bottom;
	private JLabel			        top;
	private JLabel			        bottomright;

	private JComponent		        closeComponent;
	private JComponent		        iconifyComponent;

	private TransparentPopupMenu    menu;
	private AboutDialog             aboutDialog;
	private SleepTimerDialog        sleepTimerDialog;
	private ConfirmUpdateDialog     confirmUpdateDialog = null;
	private TransparentMenuItem     aboutMenuItem;
	private TransparentMenuItem     logoutMenuItem;
	private TransparentMenuItem     checkForUpdateMenuItem;
	private SleepTimerMenuItem      sleepTimerMenuItem;
	/**
	 * Counts the items the menu currently shows, so the popup can be sized to them; the title icon
	 * handler adds or drops the logout item before each show.
	 */
	private Set<TransparentMenuItem> visibleItems           = null;
	
	/**
	 * Shared by the sleep timer and update check actions, which set its title, message and height
	 * before showing it.
	 */
	protected MessageDialog         messageDialog           = null;

	public RoundedWindow()
	{
		// This calls super directly so the frame itself gets the BorderLayout that later holds the
		// header at NORTH and the resize panel at CENTER.
		super.setLayout(new BorderLayout());

		// The menu's listeners use aboutDialog, messageDialog and confirmUpdateDialog only when an
		// item is clicked, so those dialogs can be created after the menu.
		menu = createContextMenu();
		aboutDialog = new AboutDialog(this);
		confirmUpdateDialog = new ConfirmUpdateDialog();
		messageDialog = new MessageDialog();
	}

	/**
	 * Must run before the window is used: a null defaultPanel is replaced by an empty ActiveJPanel
	 * and a null topComponent is left out. The close and iconify components are stored first
	 * because addHeader places them in the header's button panel.
	 */
	public void loadUI(JPanel defaultPanel, JComponent topComponent, JComponent closeComponent, JComponent iconifyComponent)
	{
		this.closeComponent = closeComponent;
		this.iconifyComponent = iconifyComponent;

		layeredPanel = new JLayeredPane();
		layeredPanel.setBackground(Skin.color.background);

		mainContainer = new ActiveJPanel();
		mainContainer.setLayout(new BorderLayout());

		if (defaultPanel == null)
		{
			defaultPanel = new ActiveJPanel();
		}

		container = defaultPanel;
		container.setOpaque(false);
		container.setBackground(Skin.color.background);

		mainContainer.add(container, BorderLayout.CENTER);
		if (topComponent != null)
		{
			mainContainer.add(topComponent, BorderLayout.NORTH);
		}
		// The layer's bounds come from the window size at this moment; resize drags refit it
		// later.
		addLayer(mainContainer, JLayeredPane.DEFAULT_LAYER);
		// Both helpers add to the frame through super.add, the header at NORTH and the resize
		// panel, which holds the layered pane, at CENTER.
		addHeader();
		addResizable();
	}

	public void setCloseComponent(JComponent closeComponent)
	{
		this.closeComponent = closeComponent;
	}

	public JComponent getCloseComponent()
	{
		return closeComponent;
	}

	public void setIconifyComponent(JComponent iconifyComponent)
	{
		this.iconifyComponent = iconifyComponent;
	}

	public JComponent getIconifyComponent()
	{
		return iconifyComponent;
	}

	/**
	 * A JLayeredPane has no layout manager by default, so each layer gets explicit bounds covering
	 * the area inside the strips and header. For example, a 400 by 300 window with a 30-pixel
	 * header gives 392 (400 - 2*4) by 265 (300 - 30 - 4 - 1).
	 */
	public void addLayer(JComponent c, Integer l)
	{
		c.setBounds(new Rectangle(getLayeredWidth(), getLayeredHeight()));
		layeredPanel.add(c, l);
		layeredPanel.setLayer(c, l);
	}

	/**
	 * Used by SleepTimerDialog to take itself off the modal layer when it is hidden.
	 */
	public void removeLayer(JComponent c)
	{
		layeredPanel.remove(c);
	}

	@Override
	public void setTitle(String title)
	{
		// titleLabel exists only after loadUI has run addHeader, so the title can be set only
		// after that.
		titleLabel.setText(title);
		super.setTitle(title);
	}

	@Override
	public Component add(Component comp)
	{
		// Before loadUI, mainContainer is null and children go to the frame itself; after loadUI,
		// each added child goes into the content area. The other add, remove and setLayout
		// overrides route their calls the same way.
		if (mainContainer != null)
		{
			return (mainContainer.add(comp));
		}
		return super.add(comp);
	}

	@Override
	public void add(Component comp, Object constraints)
	{
		if (mainContainer != null)
		{
			mainContainer.add(comp, constraints);
		}
		else
		{
			super.add(comp, constraints);
		}
	}

	@Override
	public Component add(String name, Component comp)
	{
		if (mainContainer != null)
		{
			return (mainContainer.add(name, comp));
		}
		return super.add(name, comp);
	}

	@Override
	public Component add(Component comp, int index)
	{
		if (mainContainer != null)
		{
			return (mainContainer.add(comp, index));
		}
		return super.add(comp, index);
	}

	@Override
	public void setLayout(LayoutManager manager)
	{
		if (mainContainer != null)
		{
			// After loadUI this changes the content area's layout and leaves the frame's
			// BorderLayout, which holds the header and resize panel, as it is.
			mainContainer.setLayout(manager);
		}
		else
		{
			super.setLayout(manager);
		}
	}

	@Override
	public void remove(Component comp)
	{
		if (mainContainer != null)
		{
			mainContainer.remove(comp);
		}
		else
		{
			super.remove(comp);
		}
	}

	@Override
	public void remove(int index)
	{
		if (mainContainer != null)
		{
			mainContainer.remove(index);
		}
		else
		{
			super.remove(index);
		}
	}

	/**
	 * One instance serves the right, bottom and corner strips. A press records the frame bounds,
	 * and each drag adds the pointer's offset inside the strip to the recorded size. Because the
	 * strip moves with the frame edge, the size is written back into startSide, so the next offset
	 * is measured from the new edge. For example, a 400-wide frame dragged to x=10 in the right
	 * strip becomes 410 wide.
	 */
	class ResizeWindowListener implements MouseListener, MouseMotionListener
	{
		private Rectangle		startSide	= null;
		private final JFrame	frame;

		public ResizeWindowListener(JFrame frame)
		{
			this.frame = frame;
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			startSide = frame.getBounds();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			// Ignores drags that had no press on this listener first.
			if (startSide == null)
			{
				return;
			}

			Component c = e.getComponent();

			int width = startSide.width;
			int height = startSide.height;

			// Each strip changes only its own axis: right changes the width, bottom the height,
			// and the corner both. The left and top strips have no listener.
			if (c == right)
			{
				width += e.getX();
			}
			else if (c == bottom)
			{
				height += e.getY();
			}
			else if (c == bottomright)
			{
				height += e.getY();
				width += e.getX();
			}

			int minWidth = (int) frame.getMinimumSize().getWidth();
			int minHeight = (int) frame.getMinimumSize().getHeight();

			int maxWidth = (int) frame.getMaximumSize().getWidth();
			int maxHeight = (int) frame.getMaximumSize().getHeight();

			// Writing the clamped size back into startSide makes it the base for the next drag
			// event.
			startSide.width = clamp(width, minWidth, maxWidth);
			startSide.height = clamp(height, minHeight, maxHeight);

			frame.setBounds(startSide);

			// The layered pane does not lay out its children, so each layer is refit to the new
			// inner size.
			for (int i = 0; i < layeredPanel.getComponentCount(); i++)
			{
				layeredPanel.getComponent(i).setBounds(new Rectangle(getLayeredWidth(), getLayeredHeight()));
			}

			// Saved on every drag step, so the stored size ends as the last size dragged to.
			Preferences.setWidth(getWidth());
			Preferences.setHeight(getHeight());
		}

		/**
		 * The minimum is applied last, so low wins if it exceeds high. clamp(500, 200, 450) gives
		 * 450 and clamp(100, 200, 450) gives 200.
		 */
		private int clamp(int i, int low, int high)
		{
			return Math.max(Math.min(i, high), low);
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
		}
	}

	/**
	 * Opens the popup menu when a press on the title icon is released inside the icon.
	 */
	private class TitleIconMouseHandler implements MouseListener
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			// A release outside the icon means the press was dragged off it, so the menu does not
			// open.
			if (!e.getComponent().contains(e.getPoint()))
			{
				return;
			}

			// Logout is offered only to an authenticated session that is not locked for editing.
			// visibleItems is updated to match, so the menu height counts only the items shown.
			if (Preferences.isAuthenticated() && !Preferences.isLockedForEditing())
			{
				logoutMenuItem.setVisible(true);
				visibleItems.add(logoutMenuItem);
			}
			else
			{
				logoutMenuItem.setVisible(false);
				visibleItems.remove(logoutMenuItem);
			}

			// With all four items visible this gives 4 * 50 = 200 pixels. visibleItems is a set,
			// so adding logout twice still counts it once.
			menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT * visibleItems.size()));
			menu.show(mainContainer, 0, 0);
		}
	}

	/**
	 * Builds four items, stores each in a field and counts all four in visibleItems. The starting
	 * height of one item is replaced each time the icon handler shows the menu.
	 */
	private TransparentPopupMenu createContextMenu()
	{
		TransparentPopupMenu menu = new TransparentPopupMenu();
    	menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT));
    	visibleItems = new HashSet<TransparentMenuItem>();
    	
		aboutMenuItem = new TransparentMenuItem("About");
    	aboutMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
		aboutMenuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event)
			{
				aboutDialog.setVisible(true);
			}});
		visibleItems.add(aboutMenuItem);
		menu.add(aboutMenuItem);

    	sleepTimerMenuItem = new SleepTimerMenuItem("Sleep Timer");
    	sleepTimerMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
    	sleepTimerMenuItem.addActionListener(new ActionListener(){
    		@Override
    		public void actionPerformed(ActionEvent event)
    		{
    			// Builds other than the pro edition show a message instead. The dialog is created
    			// on first use and reused after that.
    			if(BuildOptions.isProEdition())
    			{
    				if(sleepTimerDialog == null)
    				{
    					sleepTimerDialog = new SleepTimerDialog();
    				}
    				sleepTimerDialog.setVisible(true);
    			}
    			else
    			{
    				messageDialog.setTitle("Ambling BookPlayer Pro");
    				messageDialog.setMessage("<html>The sleep timer is only available in the<br>Ambling BookPlayer Pro edition.<br><br>Please, upgrade to the Ambling BookPlayer<br>Pro edition for this functionality</html>");
    				// Set taller than the skin default that the update check uses, to fit this
    				// longer five-line message.
    				messageDialog.setHeight(250);
    				messageDialog.setVisible(true);
    			}
    		}});
		visibleItems.add(sleepTimerMenuItem);
    	menu.add(sleepTimerMenuItem);

    	checkForUpdateMenuItem = new TransparentMenuItem("Check for update");
		checkForUpdateMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
    	checkForUpdateMenuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event)
			{
				Toast.showMsg("Checking for update...");
				
				// The update check runs on a new thread, so the menu action returns at once; its
				// answer is shown on the event dispatch thread.
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						final boolean newVersion = Utility.newVersionAvailable();
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run()
							{
								if (newVersion) 
								{
									confirmUpdateDialog.setVisible(true);
								}
								else 
								{
									messageDialog.setMessage("<html>Your version of the Ambling BookPlayer <br>is the latest.");
									messageDialog.setHeight(Skin.messageDialog.height);
									messageDialog.setVisible(true);
								}
							}});
					}}).start();
			}});
    	visibleItems.add(checkForUpdateMenuItem);
		menu.add(checkForUpdateMenuItem);
		
		logoutMenuItem = new TransparentMenuItem("Logout");
		logoutMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
		logoutMenuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Logout only clears the stored OAuth token and secret. The icon handler checks
				// Preferences again on the next show to decide whether the item appears.
				Preferences.setOAuthTokenAndSecret(null, null);
			}});
		visibleItems.add(logoutMenuItem);
		menu.add(logoutMenuItem);

    	return menu;
	}
	
	/**
	 * Wraps the layered pane in a panel with 4-pixel strips on the left, right and bottom and a
	 * 1-pixel strip on top. Only the right, bottom and bottom-right strips get the resize listener
	 * and resize cursors.
	 */
	private void addResizable()
	{
		ResizeWindowListener rwl = new ResizeWindowListener(this);

		// The fields are assigned inside the list so the listener's identity checks against right,
		// bottom and bottomright compare with these same labels.
		for (JLabel l : Arrays.asList(right = new JLabel(), bottom = new JLabel(), bottomright = new JLabel()))
		{
			l.addMouseListener(rwl);
			l.addMouseMotionListener(rwl);
		}

		left = new JLabel();
		// A zero length on a strip's long axis is enough, because BorderLayout stretches side
		// strips to the panel height and top and bottom strips to its width.
		Dimension d = new Dimension(W, 0);
		left.setPreferredSize(d);
		left.setMinimumSize(d);

		d = new Dimension(W, 0);
		right.setPreferredSize(d);
		right.setMinimumSize(d);

		top = new JLabel();
		d = new Dimension(0, 1);
		top.setPreferredSize(d);
		top.setMinimumSize(d);

		d = new Dimension(0, W);
		bottom.setPreferredSize(d);
		bottom.setMinimumSize(d);

		d = new Dimension(W, W);
		bottomright.setPreferredSize(d);
		bottomright.setMinimumSize(d);

		right.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		bottom.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
		bottomright.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));

		JPanel southPanel = new BackgroundPanel();
		southPanel.setOpaque(false);
		southPanel.setBackground(Skin.color.background);
		southPanel.add(bottom, BorderLayout.CENTER);
		southPanel.add(bottomright, BorderLayout.EAST);

		JPanel resizePanel = new BackgroundPanel();
		resizePanel.setOpaque(false);
		resizePanel.setBackground(Skin.color.background);

		resizePanel.add(left, BorderLayout.WEST);
		resizePanel.add(right, BorderLayout.EAST);
		resizePanel.add(top, BorderLayout.NORTH);
		resizePanel.add(southPanel, BorderLayout.SOUTH);
		resizePanel.add(layeredPanel, BorderLayout.CENTER);

		// Uses super.add because the overridden add would otherwise nest this panel inside the
		// content area.
		super.add(resizePanel, BorderLayout.CENTER);
	}

	private void addHeader()
	{
		// The header strip lets the user drag the window. It holds the menu-opening icon on the
		// west, the title in the centre and the iconify and close components right-aligned on the
		// east.
		VisualDragHandle dragHandle = new VisualDragHandle(this);
		
		titleLabel = new JLabel(getTitle());

		JLabel lGap = new JLabel();
		lGap.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		lGap.setFont(Skin.font.title);
		lGap.setForeground(Skin.color.title);
		// The icon is scaled to 4 pixels less than the header height; a width of -1 keeps its
		// aspect ratio.
		lGap.setIcon(new ImageIcon(getIconImage().getScaledInstance(-1, Skin.window.headerHeight - 4, Image.SCALE_DEFAULT)));
		lGap.addMouseListener(new TitleIconMouseHandler());

		titleLabel.setFont(Skin.font.title);
		titleLabel.setForeground(Skin.color.title);

		dragHandle.add(lGap, BorderLayout.WEST);
		dragHandle.add(titleLabel, BorderLayout.CENTER);

		JPanel buttonsPanel = new ActiveJPanel();
		buttonsPanel.setBorder(null);
		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(getIconifyComponent());
		buttonsPanel.add(getCloseComponent());

		dragHandle.add(buttonsPanel, BorderLayout.EAST);

		super.add(dragHandle, BorderLayout.NORTH);
	}

	private int getLayeredWidth()
	{
		// Subtracts the left and right strips, each W wide.
		return getWidth() - (2 * W);
	}

	private int getLayeredHeight()
	{
		// Subtracts the header, the W-high bottom strip and the 1-pixel top strip.
		return getHeight() - Skin.window.headerHeight - W - 1;
	}
}
