// Stand-in for the editor engine's style editor panel: not an equation editor, but a text view of the equation's MathML.
//
// Layout: the palette toolbar on top, the design view (the MathML text, editable, with undo) in the
// middle, the Handler's status line at the bottom.
//
// getEquationImage: type 1 leaves the background transparent, any other type paints it; param is a
// point size in screen points (not a number: the current size). The ten-argument form takes fg and bg
// as "#rrggbb" (null or not a colour: the panel's), a font family (null: the equation font's), a weight
// ("bold" or not), spacing in pixels around the text, leading in pixels added below it, a point size
// (0 or less: the current one) and a dpi (0 or less: the screen's; else the size is scaled by dpi/72);
// a transparency other than 0 leaves the background transparent too.
package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import welmefen.constants.CommandIDConstants;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;

public class StyleEditorPanel extends JPanel implements CommandIDConstants
{
	private static final String EMPTY_EQUATION = "<math><mrow></mrow></math>";
	private static final int[] ZOOM_PERCENT = {50, 75, 100, 150, 200, 300, 400};
	private static final Map<String, String> PREDEFINED_TOOLBARS = Map.of(
		"#basic", "<math><mo>+</mo></math><math><mo>-</mo></math><math><mo>=</mo></math>",
		"#standard", "<math><mo>+</mo></math><math><mo>-</mo></math><math><mo>=</mo></math>"
			+ "<math alttext=\"a/b\"><mfrac><mi>a</mi><mi>b</mi></mfrac></math>"
			+ "<math alttext=\"x^n\"><msup><mi>x</mi><mi>n</mi></msup></math>",
		"#extrasymbols", "<math><mi>\u03b1</mi></math><math><mi>\u03b2</mi></math><math><mi>\u03c0</mi></math>"
			+ "<math><mi>\u221e</mi></math><math><mo>\u2264</mo></math>",
		"#websafe", "<math><mo>\u00d7</mo></math><math><mo>\u00f7</mo></math><math><mo>\u00b1</mo></math>");

	private final Handler handler;
	private final JTextArea view = new JTextArea();
	private final JScrollPane viewScroller = new JScrollPane(view);
	private final Border viewBorder = viewScroller.getBorder();
	private final UndoManager undo = new UndoManager();
	private Document document;
	private JToolBar paletteToolbar;
	private final Map<String, JToolBar> cachedToolbars = new HashMap<>();
	private StyleEditorJMenu editorMenu;
	private JDialog errorWindow;
	private Clipboard ownClipboard = new Clipboard("StyleEditorPanel");
	private Object host;

	// settings
	private int zoomIndex = 2;
	private int pointSize = BoxUtilities.screenToInternalDPI(18);
	private Color foreground = Color.BLACK;
	private Color background = Color.WHITE;
	private boolean displayStyle;
	private boolean unsignedClipboard = true;
	private String promptString;
	private int spacebarBehavior, lineBreakWidth;
	private boolean autoStretchy, autoItalics, autoFunctions, upperGreekNormal, dsiLinebreakOp, syntaxHighlighting;
	private String defaultContentHints, functionNameList;

	public StyleEditorPanel(Handler handler, StyleConfigurationInfo config)
	{
		this(handler, config, null);
	}

	public StyleEditorPanel(Handler handler, StyleConfigurationInfo config, OptionsInfo options)
	{
		super(new BorderLayout());
		this.handler = handler;
		add(viewScroller, BorderLayout.CENTER);
		add(handler.statusLine, BorderLayout.SOUTH);
		view.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			public void undoableEditHappened(UndoableEditEvent e)
			{
				undo.addEdit(e.getEdit());
				setMenuItemEnabled(UNDO, true);
				showPrompt();
			}
		});
		setToolbarNameAndConfig("#standard", null);
		setMathML(EMPTY_EQUATION);
		updateAll();
	}

	public Object getContentPane(Object window)
	{
		return this;
	}

	public void setHost(Object host)
	{
		this.host = host;
	}

	public void setEditorMenu(StyleEditorJMenu menu)
	{
		editorMenu = menu;
	}

	/** Closes the panel's window as its close box would. */
	public void eqQuit()
	{
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}

	protected void showAboutBox()
	{
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// the equation

	public void initDesignViewMathML(String mathML)
	{
		setMathML(mathML);
	}

	/** Markup that does not parse is refused through the error handler, and the equation stays. */
	public void setMathML(String mathML)
	{
		try
		{
			show(EquationUtilities.parseMathML(mathML));
		}
		catch (SAXException ex)
		{
			showError(ex.getMessage());
		}
	}

	/** Puts the given math's content at the caret, inside the root element and outside any tag. */
	public void insertMathMLAtCursor(String mathML)
	{
		String markup;
		try
		{
			markup = EquationUtilities.getMathML(EquationUtilities.parseMathML(mathML).getDocumentElement());
		}
		catch (SAXException ex)
		{
			showError(ex.getMessage());
			return;
		}
		String content = markup.substring(markup.indexOf('>') + 1, markup.lastIndexOf('<'));
		String text = view.getText();
		int pos = Math.max(text.indexOf('>') + 1, Math.min(view.getCaretPosition(), text.lastIndexOf("</")));
		if (text.lastIndexOf('<', pos - 1) > text.lastIndexOf('>', pos - 1))
			pos = text.indexOf('>', pos) + 1;
		view.insert(content, pos);
		view.setCaretPosition(pos + content.length());
	}

	/** The equation the view holds (the last one that parsed, while its text does not) and its selection. */
	public Equation getMathMLDocument()
	{
		try
		{
			document = EquationUtilities.parseMathML(view.getText());
		}
		catch (SAXException ex)
		{
			// the last equation that parsed
		}
		String selection = view.getSelectedText();
		return new Equation(document, selection == null ? "" : selection);
	}

	public void eqNew()
	{
		setMathML(EMPTY_EQUATION);
	}

	public void clearCurrentEquation()
	{
		setMathML(EMPTY_EQUATION);
	}

	public void insertDefaultStyle(String variant)
	{
		Document doc = getMathMLDocument().getDocument();
		doc.getDocumentElement().setAttribute("mathvariant", variant);
		show(doc);
	}

	public void clearSelection()
	{
		view.setCaretPosition(view.getCaretPosition());
	}

	public void resetState()
	{
		returnToNormalMode();
	}

	public void returnToNormalMode()
	{
		hideToolbarSubMenus();
		clearSelection();
	}

	/** A newly set equation starts a new undo history. */
	private void show(Document doc)
	{
		document = doc;
		view.setText(EquationUtilities.getMathML(doc.getDocumentElement()));
		view.setCaretPosition(view.getDocument().getLength());
		eqClearUndoInfo();
		disableUndoMenu();
		showPrompt();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// the error handler

	private void showError(String message)
	{
		closeErrorHandler();
		errorWindow = new JDialog(SwingUtilities.getWindowAncestor(this), Messages.getString("Error"));
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		errorWindow.add(text);
		errorWindow.pack();
		errorWindow.setLocationRelativeTo(this);
		errorWindow.setVisible(true);
	}

	public void closeErrorHandler()
	{
		if (errorWindow != null)
			errorWindow.dispose();
		errorWindow = null;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// undo, clipboard and commands

	public void eqClearUndoInfo()
	{
		undo.discardAllEdits();
	}

	public void disableUndoMenu()
	{
		setMenuItemEnabled(UNDO, false);
	}

	public void disablePasteMenu()
	{
		setMenuItemEnabled(PASTE, false);
	}

	private void setMenuItemEnabled(int command, boolean enabled)
	{
		JMenuItem item = editorMenu == null ? null : editorMenu.getCommandItem(command);
		if (item != null)
			item.setEnabled(enabled);
	}

	/** The system clipboard while unsigned clipboard use is enabled, else the panel's own. */
	public Clipboard getSystemClipboard()
	{
		return unsignedClipboard ? Toolkit.getDefaultToolkit().getSystemClipboard() : ownClipboard;
	}

	public void resetClipboard()
	{
		ownClipboard = new Clipboard("StyleEditorPanel");
	}

	public void setUnsignedClipboardEnabled(boolean enabled)
	{
		unsignedClipboard = enabled;
	}

	/** Runs the commands of CommandIDConstants; other ids do nothing. */
	public void processCommandID(int commandID)
	{
		switch (commandID)
		{
			case UNDO:
				if (undo.canUndo())
					undo.undo();
				setMenuItemEnabled(UNDO, undo.canUndo());
				break;
			case CUT:
			case COPY:
				String selection = view.getSelectedText();
				if (selection == null)
					break;
				getSystemClipboard().setContents(new StringSelection(selection), null);
				setMenuItemEnabled(PASTE, true);
				if (commandID == CUT)
					view.replaceSelection("");
				break;
			case PASTE:
				try
				{
					view.replaceSelection((String) getSystemClipboard().getData(DataFlavor.stringFlavor));
				}
				catch (UnsupportedFlavorException | IOException ex)
				{
					// nothing to paste
				}
				break;
			case SELECT_ALL:
				view.selectAll();
				break;
			case QUIT:
				eqQuit();
				break;
			case HELP:
				String location = HelpInfo.getHelpLocation();
				JOptionPane.showMessageDialog(this, location.isEmpty() ? Messages.getString("No help location is set")
					: Messages.getString("Help is at {0}", location), Messages.getString("Help"),
					JOptionPane.INFORMATION_MESSAGE);
				break;
			case ABOUT:
				showAboutBox();
				break;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// display

	public void notifyComponentShown()
	{
		revalidate();
	}

	/** Shows the equation in its font, size and colours. */
	public void updateAll()
	{
		view.setFont(equationFont(getScreenFontSize()));
		view.setForeground(foreground);
		view.setCaretColor(foreground);
		view.setBackground(background);
		showPrompt();
		repaint();
	}

	private void showPrompt()
	{
		boolean prompt = promptString != null && EquationUtilities.isEquationEmpty(getMathMLDocument());
		viewScroller.setBorder(prompt ? BorderFactory.createTitledBorder(promptString) : viewBorder);
	}

	public void renewFocus()
	{
		view.requestFocusInWindow();
	}

	public void repaintAll()
	{
		repaint();
	}

	public void repaintEquation()
	{
		view.repaint();
	}

	public void forceRepaintEquation()
	{
		view.revalidate();
		view.repaint();
	}

	public void hideToolbarSubMenus()
	{
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// toolbar

	/** The four predefined names, or "custom" with a readable file of toolbar markup; reload: the stand-in always reads it anew. */
	public boolean setToolbarNameAndConfig(String name, String cfgFile, boolean reload)
	{
		String markup = PREDEFINED_TOOLBARS.containsKey(name) ? "<toolbar>" + PREDEFINED_TOOLBARS.get(name) + "</toolbar>" : null;
		if (name.equals("custom") && cfgFile != null)
			try
			{
				markup = Files.readString(Paths.get(cfgFile));
			}
			catch (IOException ex)
			{
				return false;
			}
		return markup != null && setToolbarString(markup);
	}

	public boolean setToolbarNameAndConfig(String name, String cfgFile)
	{
		return setToolbarNameAndConfig(name, cfgFile, false);
	}

	/** A button for each math element of the markup, inserting that math at the cursor. */
	public boolean setToolbarString(String markup)
	{
		Document doc;
		try
		{
			doc = EquationUtilities.parseMathML(markup);
		}
		catch (SAXException ex)
		{
			return false;
		}
		JToolBar toolbar = new JToolBar();
		NodeList maths = doc.getElementsByTagName("math");
		for (int i = 0; i < maths.getLength(); i++)
		{
			Element math = (Element) maths.item(i);
			final String mathML = EquationUtilities.getMathML(math);
			String label = math.getAttribute("alttext");
			JButton button = new JButton(label.isEmpty() ? math.getTextContent().trim() : label);
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					insertMathMLAtCursor(mathML);
				}
			});
			toolbar.add(button);
		}
		setPaletteToolbar(toolbar);
		return true;
	}

	public JToolBar getPaletteToolbar()
	{
		return paletteToolbar;
	}

	public void setPaletteToolbar(JToolBar toolbar)
	{
		if (paletteToolbar != null)
			remove(paletteToolbar);
		paletteToolbar = toolbar;
		if (toolbar != null)
			add(toolbar, BorderLayout.NORTH);
		revalidate();
		repaint();
	}

	public void setCachedPalToolbar(String name, JToolBar toolbar)
	{
		cachedToolbars.put(name, toolbar);
	}

	public JToolBar getCachedPalToolbar(String name)
	{
		return cachedToolbars.get(name);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// settings

	public void setZoomIndex(int index)
	{
		zoomIndex = index;
		updateAll();
	}

	public int getZoomIndex()
	{
		return zoomIndex;
	}

	public void setSpacebarBehavior(int behavior) { spacebarBehavior = behavior; }
	public void setAutoStretchy(boolean on) { autoStretchy = on; }
	public void setAutoItalics(boolean on) { autoItalics = on; }
	public void setAutoFunctions(boolean on) { autoFunctions = on; }
	public void setUpperGreekNormal(boolean on) { upperGreekNormal = on; }
	public void setLineBreakWidth(int width) { lineBreakWidth = width; }
	public void setDSILinebreakOpEnabled(boolean on) { dsiLinebreakOp = on; }
	public void setDefaultContentHints(String hints) { defaultContentHints = hints; }
	public void setFunctionNameList(String names) { functionNameList = names; }
	public void highlightSyntax(boolean on) { syntaxHighlighting = on; }

	public void setAutoLineBreakEnabled(boolean on)
	{
		view.setLineWrap(on);
	}

	/** Shown over the view while the equation is empty. */
	public void setPromptString(String prompt)
	{
		promptString = prompt;
		showPrompt();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// size and style

	/** In internal units (see BoxUtilities). */
	public void setPointSize(int size)
	{
		pointSize = size;
		updateAll();
	}

	public int getPointSize()
	{
		return pointSize;
	}

	/** The point size on screen times the zoom. */
	public int getScreenFontSize()
	{
		return BoxUtilities.internalToScreenDPI(pointSize) * ZOOM_PERCENT[zoomIndex] / 100;
	}

	public void setEquationForeground(String color)
	{
		foreground = decode(color, foreground);
		updateAll();
	}

	public String getEquationForeground()
	{
		return encode(foreground);
	}

	public void setEquationBackground(String color)
	{
		background = decode(color, background);
		updateAll();
	}

	public String getEquationBackground()
	{
		return encode(background);
	}

	private static Color decode(String color, Color otherwise)
	{
		try
		{
			return color == null ? otherwise : Color.decode(color);
		}
		catch (NumberFormatException ex)
		{
			return otherwise;
		}
	}

	private static String encode(Color color)
	{
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	public void setDisplayStyle(boolean display)
	{
		displayStyle = display;
	}

	public boolean getDisplayStyle()
	{
		return displayStyle;
	}

	/** Sets the equation font; size is in screen points. */
	public void setDefaultEquationStyle(String font, int size, String style, String weight)
	{
		int fontStyle = ("bold".equalsIgnoreCase(weight) ? Font.BOLD : 0) | ("italic".equalsIgnoreCase(style) ? Font.ITALIC : 0);
		FontBroker.setDefaultFont(new Font(font, fontStyle, size));
		setPointSize(BoxUtilities.screenToInternalDPI(size));
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// measures, from the equation's text in the equation font

	private String equationText()
	{
		return getMathMLDocument().getDocument().getDocumentElement().getTextContent().replaceAll("\\s+", "");
	}

	/** The equation font at a size in screen points. */
	private static Font equationFont(int size)
	{
		return FontBroker.getDefaultFont().deriveFont((float) size);
	}

	private FontMetrics metrics(int internalSize)
	{
		return getFontMetrics(equationFont(BoxUtilities.internalToScreenDPI(internalSize)));
	}

	public int getPreferredWidth() { return getPreferredWidth(pointSize); }
	public int getPreferredHeight() { return getPreferredHeight(pointSize); }
	public int getPreferredAscent() { return getPreferredAscent(pointSize); }
	public int getAppletHeight() { return getAppletHeight(pointSize); }

	/** The sizes take a point size in internal units. */
	public int getPreferredWidth(int size)
	{
		return metrics(size).stringWidth(equationText());
	}

	public int getPreferredHeight(int size)
	{
		FontMetrics metrics = metrics(size);
		return metrics.getAscent() + metrics.getDescent();
	}

	public int getPreferredAscent(int size)
	{
		return metrics(size).getAscent();
	}

	/** The equation's height with the toolbar and the status line. */
	public int getAppletHeight(int size)
	{
		int toolbarHeight = paletteToolbar == null ? 0 : paletteToolbar.getPreferredSize().height;
		return getPreferredHeight(size) + toolbarHeight + handler.statusLine.getPreferredSize().height;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	// images

	public Image getEquationImage()
	{
		return getEquationImage(0);
	}

	public Image getEquationImage(int type)
	{
		return getEquationImage(type, null);
	}

	public Image getEquationImage(int type, String param)
	{
		int size = BoxUtilities.internalToScreenDPI(pointSize);
		try
		{
			size = Integer.parseInt(param);
		}
		catch (NumberFormatException ex)
		{
			// the current size
		}
		return paintEquation(equationFont(size), foreground, background, type == 1, 0, 0);
	}

	public Image getEquationImage(int type, int transparency, String fg, String bg, String fontFamily, String fontWeight,
								  int spacing, int leading, int pointSize, int dpi)
	{
		Font equationFont = FontBroker.getDefaultFont();
		int size = pointSize > 0 ? pointSize : BoxUtilities.internalToScreenDPI(this.pointSize);
		Font font = new Font(fontFamily != null ? fontFamily : equationFont.getName(),
			"bold".equalsIgnoreCase(fontWeight) ? Font.BOLD : equationFont.getStyle(), dpi > 0 ? size * dpi / 72 : size);
		return paintEquation(font, decode(fg, foreground), decode(bg, background), type == 1 || transparency != 0,
			Math.max(0, spacing), Math.max(0, leading));
	}

	private BufferedImage paintEquation(Font font, Color fg, Color bg, boolean transparent, int margin, int leading)
	{
		String text = equationText();
		FontMetrics metrics = getFontMetrics(font);
		int width = Math.max(1, metrics.stringWidth(text) + 2 * margin);
		int height = metrics.getAscent() + metrics.getDescent() + 2 * margin + leading;
		BufferedImage image = new BufferedImage(width, height, transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (!transparent)
		{
			g.setColor(bg);
			g.fillRect(0, 0, width, height);
		}
		g.setFont(font);
		g.setColor(fg);
		g.drawString(text, margin, margin + metrics.getAscent());
		g.dispose();
		return image;
	}
}
