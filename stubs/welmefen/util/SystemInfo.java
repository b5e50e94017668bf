// Stand-in for the editor engine's system facts.
package welmefen.util;

public class SystemInfo
{
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	public static final String OS_VERSION = System.getProperty("os.version");
	public static final int OS_MAJOR_NUMERICAL_VERSION = leadingNumber(OS_VERSION);
	/** "1.8" gives 1.8, "17" gives 17. */
	public static final double JAVA_NUMERICAL_VERSION
		= Double.parseDouble(System.getProperty("java.specification.version"));

	private static int leadingNumber(String version)
	{
		String digits = version.replaceFirst("^(\\d*).*", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
