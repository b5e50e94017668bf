// Stand-in for the editor engine's product registry.
package welmefen.util;

public class DSIProductInfo
{
	private static int product = -1;

	/** -1 while no product is set. */
	public static int getProduct()
	{
		return product;
	}

	public static void setVersionInfo(int major, int minor)
	{
		VersionInfo.version = major + "." + minor;
	}
}
