// Stand-in for the editor engine's fonts and colours of its windows.
package welmefen.constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

public class UIConstants
{
	public static final Font EDITOR_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static Font MENU_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static final Color MAIN_PANEL_BACKGROUND = new Color(0xeeeeee);
	public static final Color BUTTON_PANEL_BACKGROUND = new Color(0xcccccc);

	/** Takes the Windows desktop's menu font, where the desktop gives one. */
	public static void initWindowsMenuFont()
	{
		Object font = Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
		if (font instanceof Font)
			MENU_FONT = (Font) font;
	}

	/** Takes the Windows desktop's menu colour for the menus, where the desktop gives one. */
	public static void initWindowsMenuColor()
	{
		Object color = Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.backgroundColor");
		if (color instanceof Color)
		{
			javax.swing.UIManager.put("MenuBar.background", color);
			javax.swing.UIManager.put("Menu.background", color);
			javax.swing.UIManager.put("MenuItem.background", color);
		}
	}
}
