// Stand-in for the editor engine's unit conversions between the screen's resolution and its internal one.
package welmefen.util;

import java.awt.HeadlessException;
import java.awt.Toolkit;

public class BoxUtilities
{
	/** Above any screen's resolution, so that a screen value survives the round trip. */
	private static final int INTERNAL_DPI = 2880;

	public static int screenToInternalDPI(int value)
	{
		return Math.round(value * (float) INTERNAL_DPI / screenDPI());
	}

	public static int internalToScreenDPI(int value)
	{
		return Math.round(value * (float) screenDPI() / INTERNAL_DPI);
	}

	private static int screenDPI()
	{
		try
		{
			return Toolkit.getDefaultToolkit().getScreenResolution();
		}
		catch (HeadlessException ex)
		{
			return 96;
		}
	}
}
