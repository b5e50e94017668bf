// Stand-in for the maker's update server client: it keeps what it is given and sends nothing.
package welmefen.util;

public class VersionCheck
{
	private static String product, productVersion, os, osVersion, userTime, lastSend, sendInterval;

	public static void setDS_Product(String value) { product = value; }
	public static void setDS_ProdVer(String value) { productVersion = value; }
	public static void setDS_OS(String value) { os = value; }
	public static void setDS_OSVer(String value) { osVersion = value; }
	public static void setDS_UserTime(String value) { userTime = value; }
	public static void setLastSend(String value) { lastSend = value; }
	public static void setSendInterval(String value) { sendInterval = value; }

	/** No update server is reached: nothing is sent, and there is no new last-send date. */
	public static String versionCheck(String lastSend, String sendInterval)
	{
		return null;
	}
}
