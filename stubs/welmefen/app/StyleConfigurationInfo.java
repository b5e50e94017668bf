// Stand-in for the editor engine's style editor configuration: the default look.
package welmefen.app;

public class StyleConfigurationInfo
{
	public boolean includeButtons()
	{
		return true;
	}

	public boolean treatWindowClosingAsOK()
	{
		return false;
	}

	/** No mathvariant is put on a new equation. */
	public String getDefaultStyle()
	{
		return null;
	}
}
