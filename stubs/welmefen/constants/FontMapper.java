// Stand-in for the editor engine's font mapper: keeps the one setting the windows give it.
package welmefen.constants;

public class FontMapper
{
	private static boolean differentialDDoubleStruck;

	public static void setDifferentialDDoubleStruck(boolean on)
	{
		differentialDDoubleStruck = on;
	}
}
