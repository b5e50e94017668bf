// Stand-in for the editor engine's application folders.
package welmefen.util;

import java.io.File;

public class ApplicationInfo
{
	public static final String USER_HOME = System.getProperty("user.home");

	/** The engine's preference folder in the user's home, ending in the separator. */
	public static String getPrefDir()
	{
		return USER_HOME + File.separator + ".welmefen" + File.separator;
	}
}
