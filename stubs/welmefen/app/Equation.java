// Stand-in for the editor engine's equation: the parsed MathML and the selected part of it as MathML text.
package welmefen.app;

import org.w3c.dom.Document;

public class Equation
{
	private final Document document;
	private final String selection;

	public Equation(Document document, String selection)
	{
		this.document = document;
		this.selection = selection;
	}

	public Document getDocument()
	{
		return document;
	}

	/** The selected MathML, "" when nothing is selected. */
	public String getSelection()
	{
		return selection;
	}
}
