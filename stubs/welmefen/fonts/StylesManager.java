// Stand-in for the editor engine's styles manager: knows MathML's mathvariant values.
package welmefen.fonts;

import java.util.Arrays;
import java.util.List;

public class StylesManager
{
	private static final List<String> MATH_VARIANTS = Arrays.asList("normal", "bold", "italic",
		"bold-italic", "double-struck", "bold-fraktur", "script", "bold-script", "fraktur", "sans-serif",
		"bold-sans-serif", "sans-serif-italic", "sans-serif-bold-italic", "monospace");

	public static boolean isMathVariantLabel(String label)
	{
		return MATH_VARIANTS.contains(label);
	}
}
