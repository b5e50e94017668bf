// Stand-in for the editor engine's message catalogue: every key is its own English text.
package welmefen.resources;

public class Messages
{
	public static String getString(String key)
	{
		return key;
	}

	/** The key with "{0}" replaced by arg. */
	public static String getString(String key, String arg)
	{
		return key.replace("{0}", arg);
	}
}
