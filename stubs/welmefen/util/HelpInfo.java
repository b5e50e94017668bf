// Stand-in for the editor engine's help settings: where the help is.
package welmefen.util;

public class HelpInfo
{
	private static String helpExecutable = "";
	private static String helpURL;

	public static String getHelpExecutable()
	{
		return helpExecutable;
	}

	public static void setHelpExecutable(String path)
	{
		helpExecutable = path;
	}

	public static void setHelpType(int helpType, String url)
	{
		helpURL = url;
	}

	/** The help URL if one is set, else the help executable. */
	public static String getHelpLocation()
	{
		return helpURL != null ? helpURL : helpExecutable;
	}
}
