// Stand-in for the editor engine's handler: it keeps the window and holds the status line shown under the editor panel.
package welmefen.app;

import javax.swing.JLabel;

import welmefen.editor.EditTopWindow;

public class Handler
{
	private EditTopWindow window;
	private Object other;
	final JLabel statusLine = new JLabel(" ");

	public void setParameters(EditTopWindow window, Object other)
	{
		this.window = window;
		this.other = other;
	}

	public void setDefaultStatus(String status)
	{
		statusLine.setText(status);
	}
}
