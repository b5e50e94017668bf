// Stand-in for the editor engine's look and feel set-up.
package welmefen.util;

public class UIManager
{
	public static void initMathFlowLookAndFeel()
	{
		try
		{
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception ex)
		{
			// the default look and feel stays
		}
	}
}
