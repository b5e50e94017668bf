// Stand-in for the editor engine's version information.
package welmefen.util;

public class VersionInfo
{
	static String version = "";

	public static String getVersion()
	{
		return version;
	}

	public static String getProductAndVersion()
	{
		return "MathFlow SDK " + version;
	}
}
