// Stand-in for the editor engine's equation utilities: MathML markup in its several forms, and a plain presentation-to-content conversion.
//
// getFormattedMathML's formatOptions: 1 puts the XML declaration on the first line; other values add nothing.
package welmefen.util;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import welmefen.app.Equation;

public class EquationUtilities
{
	private static final Map<String, String> INFIX_OPERATORS
		= Map.of("+", "plus", "-", "minus", "=", "eq", "*", "times", "/", "divide");

	/////////////////////////////////////////////////////////////////////////////////////////////
	// presentation MathML

	public static String getMathML(Equation eq)
	{
		return getMathML(eq.getDocument().getDocumentElement());
	}

	/** The markup of one element. */
	public static String getMathML(Element element)
	{
		return write(element, false);
	}

	/** The markup with no white space between tags. */
	public static String getPackedMathML(Equation eq)
	{
		return write(eq.getDocument().getDocumentElement(), true);
	}

	public static String getDoubleEscapedMathML(Equation eq)
	{
		return escape(escape(getMathML(eq)));
	}

	public static String getURLEncodedMathML(Equation eq)
	{
		return URLEncoder.encode(getMathML(eq), StandardCharsets.UTF_8);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// content MathML

	public static String getContentMathML(Equation eq)
	{
		return write(toContent(eq.getDocument()), false);
	}

	public static String getPackedContentMathML(Equation eq)
	{
		return write(toContent(eq.getDocument()), true);
	}

	public static String getDoubleEscapedContentMathML(Equation eq)
	{
		return escape(escape(getContentMathML(eq)));
	}

	public static String getURLEncodedContentMathML(Equation eq)
	{
		return URLEncoder.encode(getContentMathML(eq), StandardCharsets.UTF_8);
	}

	/**
	 * One element a line, indented by indent for each level below indentLevel. type 2 gives
	 * content MathML, any other presentation. With selectionOnly the selection is formatted, ""
	 * when there is none.
	 */
	public static String getFormattedMathML(Equation eq, int type, int formatOptions, boolean doubleEscaped,
											String indent, int indentLevel, boolean selectionOnly)
	{
		Document doc = eq.getDocument();
		if (selectionOnly)
		{
			String selection = eq.getSelection();
			if (selection.isEmpty())
				return "";
			try
			{
				doc = parseMathML(selection.startsWith("<math") ? selection : "<math>" + selection + "</math>");
			}
			catch (SAXException ex)
			{
				return "";
			}
		}
		StringBuilder out = new StringBuilder((formatOptions & 1) != 0 ? "<?xml version=\"1.0\"?>\n" : "");
		write(type == 2 ? toContent(doc) : doc.getDocumentElement(), out, true, indent, indentLevel);
		return doubleEscaped ? escape(escape(out.toString())) : out.toString();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// other

	/** True when no token element holds text. */
	public static boolean isEquationEmpty(Equation eq)
	{
		return eq.getDocument().getDocumentElement().getTextContent().trim().isEmpty();
	}

	/** Replaces the five XML entities by their characters. */
	public static String unescapeMathML(String str)
	{
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
			.replace("&amp;", "&");
	}

	public static String getURLDecodedString(String str)
	{
		return str == null ? null : URLDecoder.decode(str, StandardCharsets.UTF_8);
	}

	/** Parses MathML markup; SAXException carries the parser's message when it does not parse. */
	public static Document parseMathML(String markup) throws SAXException
	{
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler()
			{
				public void fatalError(SAXParseException ex) throws SAXException
				{
					throw ex;
				}
			});
			return builder.parse(new InputSource(new StringReader(markup)));
		}
		catch (IOException | ParserConfigurationException ex)
		{
			throw new SAXException(ex);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// writing markup

	private static String write(Element element, boolean packed)
	{
		StringBuilder out = new StringBuilder();
		write(element, out, packed, null, 0);
		return out.toString();
	}

	/** packed drops white space between tags; an indent (not null) puts each element on a line. */
	private static void write(Node node, StringBuilder out, boolean packed, String indent, int depth)
	{
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
		{
			String text = node.getNodeValue();
			if (!packed || !text.trim().isEmpty())
				out.append(escape(indent != null ? text.trim() : text));
			return;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return;
		boolean lines = indent != null && !elements(node).isEmpty();
		if (indent != null)
			out.append(indent.repeat(depth));
		out.append('<').append(node.getNodeName());
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			out.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
				.append(escape(attributes.item(i).getNodeValue())).append('"');
		out.append('>');
		if (lines)
			out.append('\n');
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			write(child, out, packed, indent, depth + 1);
		if (lines)
			out.append(indent.repeat(depth));
		out.append("</").append(node.getNodeName()).append('>');
		if (indent != null)
			out.append('\n');
	}

	private static String escape(String str)
	{
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Element> elements(Node node)
	{
		List<Element> list = new ArrayList<>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				list.add((Element) child);
		return list;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// presentation to content

	private static Element toContent(Document presentation)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element math = doc.createElement("math");
			doc.appendChild(math);
			convertRow(elements(presentation.getDocumentElement()), math);
			return math;
		}
		catch (ParserConfigurationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** Operands joined by one infix operator become an apply; other rows convert item by item. */
	private static void convertRow(List<Element> items, Element parent)
	{
		String operator = items.size() >= 3 && items.size() % 2 == 1 ? infixOperator(items.get(1)) : null;
		for (int i = 3; operator != null && i < items.size(); i += 2)
			if (!operator.equals(infixOperator(items.get(i))))
				operator = null;
		if (operator == null)
		{
			for (Element item : items)
				convert(item, parent);
			return;
		}
		List<Element> operands = new ArrayList<>();
		for (int i = 0; i < items.size(); i += 2)
			operands.add(items.get(i));
		apply(operator, operands, parent);
	}

	private static String infixOperator(Element element)
	{
		return element.getNodeName().equals("mo") ? INFIX_OPERATORS.get(element.getTextContent().trim()) : null;
	}

	private static void convert(Element element, Element parent)
	{
		switch (element.getNodeName())
		{
			case "mi":
			case "mn":
				Element token = parent.getOwnerDocument().createElement(element.getNodeName().equals("mi") ? "ci" : "cn");
				token.setTextContent(element.getTextContent().trim());
				parent.appendChild(token);
				break;
			case "mrow":
				convertRow(elements(element), parent);
				break;
			case "mfrac":
				apply("divide", elements(element), parent);
				break;
			case "msup":
				apply("power", elements(element), parent);
				break;
			default:
				for (Element child : elements(element))
					convert(child, parent);
		}
	}

	private static void apply(String operator, List<Element> operands, Element parent)
	{
		Element apply = parent.getOwnerDocument().createElement("apply");
		apply.appendChild(parent.getOwnerDocument().createElement(operator));
		for (Element operand : operands)
			convert(operand, apply);
		parent.appendChild(apply);
	}
}
