// Stand-in for the editor engine's menu bar of the style editor: File, Edit and Help menus whose items run the panel's commands.
package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.RootPaneContainer;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.resources.Messages;

public class StyleEditorJMenu extends JMenuBar implements CommandIDConstants
{
	private static final int[] FILE_COMMANDS = {QUIT};
	private static final int[] EDIT_COMMANDS = {UNDO, CUT, COPY, PASTE, SELECT_ALL};
	private static final int[] HELP_COMMANDS = {HELP, ABOUT};

	private final RootPaneContainer window;
	private final StyleEditorPanel panel;
	private final JMenu fileMenu = new JMenu(Messages.getString("File"));
	protected JMenu editMenu = new JMenu(Messages.getString("Edit"));
	protected JMenu helpMenu = new JMenu(Messages.getString("Help"));
	private final Map<Integer, JMenuItem> commandItems = new HashMap<>();

	/** The window is a JFrame, a JDialog or a JApplet. */
	public StyleEditorJMenu(RootPaneContainer window, StyleEditorPanel panel)
	{
		this.window = window;
		this.panel = panel;
	}

	/** Builds the menus and makes this the window's menu bar. */
	public void initMenu(Font font)
	{
		if (makeFileMenu(font))
			setupTopMenu(fileMenu, font);
		makeEditMenu(font);
		makeHelpMenu(font);
		window.getRootPane().setJMenuBar(this);
	}

	/** Fills the File menu; false leaves it out of the bar. */
	protected boolean makeFileMenu(Font font)
	{
		fileMenu.add(new JMenuItem(Messages.getString("Quit")));
		setupSubMenu(fileMenu, font, 1);
		return true;
	}

	protected void makeEditMenu(Font font)
	{
		setupTopMenu(editMenu, font);
		for (String name : new String[] {"Undo", "Cut", "Copy", "Paste", "Select All"})
			editMenu.add(new JMenuItem(Messages.getString(name)));
		setupSubMenu(editMenu, font, editMenu.getItemCount());
	}

	protected void makeHelpMenu(Font font)
	{
		setupTopMenu(helpMenu, font);
		helpMenu.add(new JMenuItem(Messages.getString("Help")));
		helpMenu.add(new JMenuItem(Messages.getString("About")));
		setupSubMenu(helpMenu, font, helpMenu.getItemCount());
	}

	protected void setupTopMenu(JMenu menu, Font font)
	{
		menu.setFont(font);
		add(menu);
	}

	/** Styles the first count items and joins each, in order, to its menu's commands; separators are passed over. */
	protected void setupSubMenu(JMenu menu, Font font, int count)
	{
		int[] commands = menu == editMenu ? EDIT_COMMANDS : menu == helpMenu ? HELP_COMMANDS : FILE_COMMANDS;
		for (int i = 0, next = 0; i < count && next < commands.length; i++)
		{
			JMenuItem item = menu.getItem(i);
			if (item == null)
				continue;
			final int command = commands[next++];
			item.setFont(font);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					panel.processCommandID(command);
				}
			});
			commandItems.put(command, item);
		}
	}

	/** The item that runs the command, or null. */
	public JMenuItem getCommandItem(int command)
	{
		return commandItems.get(command);
	}
}
