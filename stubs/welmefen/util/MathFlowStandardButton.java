// Stand-in for the editor engine's standard button.
package welmefen.util;

import javax.swing.JButton;

public class MathFlowStandardButton extends JButton
{
	public MathFlowStandardButton(String text)
	{
		super(text);
	}
}
