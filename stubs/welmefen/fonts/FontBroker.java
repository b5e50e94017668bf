// Stand-in for the editor engine's font broker: keeps the font settings; the equation font follows the default font.
package welmefen.fonts;

import java.awt.Font;

public class FontBroker
{
	private static int fontModel = 2;
	private static String fontMappingFile;
	private static Font defaultFont = new Font(Font.SERIF, Font.PLAIN, 18);

	/** 2 prefers the system's fonts, 1 the engine's own. */
	public static void setFontModel(int model)
	{
		fontModel = model;
	}

	public static void setFontMappingFile(String path)
	{
		fontMappingFile = path;
	}

	public static void setDefaultFont(Font font)
	{
		defaultFont = font;
	}

	public static Font getDefaultFont()
	{
		return defaultFont;
	}
}
