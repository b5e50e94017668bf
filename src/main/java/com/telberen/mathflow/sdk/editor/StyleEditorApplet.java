/*
 * Runs an equation style editor as a Swing applet. The constructors store a license key and a
 * style configuration. init checks the license, and only when that check passes does it create a
 * handler, read applet parameters into preference fields, build the editor panel and its menu, and
 * push those preferences into the panel. start shows the stored error if the license check failed;
 * otherwise it refreshes the panel once, clears undo history and disables paste when the clipboard
 * is empty. Most remaining public methods delegate to the editor panel, converting point sizes
 * between screen and internal units and encoding the panel's MathML document as strings, so they
 * need a successful init first.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.editor.BrowserControl;
import welmefen.editor.EditTopWindow;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionInfo;

/**
 * Keeps its own copies of the editing and line-break preferences, so the getters answer from these
 * fields without asking the panel; every setter updates the field and then pushes it to the panel.
 */
public class StyleEditorApplet extends javax.swing.JApplet implements EditTopWindow, BrowserControl,
				AttributeConstants, CommandIDConstants, LicenseConstants
{
	// member objects
	private Handler							handler;
	/**
	 * Stays null until initUI runs, which happens only after the license check passes; destroy and
	 * clearUndoStack check for null, but most delegating methods do not.
	 */
	private StyleEditorPanel				editorPanel;
	private StyleEditorJMenu				styleMenu;
	/**
	 * Created on the first showAboutBox call and reused afterwards.
	 */
	private StyleEditorAboutBox				aboutBox;
	/**
	 * Nearest Frame ancestor, found on the first about-box request; the walk can end at null when
	 * no ancestor is a Frame.
	 */
	private Component						hostFrame;
	/**
	 * Starts as "#standard", becomes "custom" when toolbarMarkup is accepted, and is compared in
	 * setToolbarPreferences to skip reapplying the current toolbar.
	 */
	private String							toolbarName = "#standard";
	private LicenseSource					licenseSource;

	/**
	 * These defaults apply when the matching applet parameter is absent or unparsable;
	 * loadPreferences, setEditingPreferences and setLinebreakPreferences overwrite them.
	 */
	private int								spacebarBehavior			= 0;
	private boolean							autoStretchy				= true;
	private boolean							autoItalics					= true;
	private boolean							autoFunctions				= true;
	private boolean							greekNormal					= true;
	private boolean							ddDoubleStruck				= false;

	private boolean							autoLinebreak				= true;
	private int								linebreakWidth				= 300;
	private boolean							dsiLinebreakOp				= false;

    /**
     * Filled by initApplet when the license check fails, and shown by start.
     */
    private String							errorString = "";

	/**
	 * Shared by every instance built with the two-argument constructor.
	 */
	private static final StyleConfigurationInfo DEFAULT_CONFIG = new StyleConfigurationInfo();
	private StyleConfigurationInfo			configInfo;

	/**
	 * Set true at the end of initApplet and cleared by the first start, so the notify, update and
	 * focus sequence runs once per init.
	 */
	private boolean							shouldCallNotify = true;
	/**
	 * Stays false until initApplet decides otherwise; start, setMathML and initApplet itself
	 * branch on it.
	 */
	private boolean							hasLicense = false;

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//	constructors

	public StyleEditorApplet(String key, int licenseNum) throws LicenseException
	{
		this(key,licenseNum,DEFAULT_CONFIG);
    }

	public StyleEditorApplet(String key, int licenseNum, StyleConfigurationInfo sci) throws LicenseException
    {
        // Sets the product version only while none is set (getProduct returns -1), so a value set
        // earlier is kept.
        if (DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);
		// Only records the key and number; the license status is first queried in initApplet.
		this.licenseSource = new LicenseSource(key,licenseNum);
		this.configInfo = sci;
    }

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//	Applet methods

	public void init()
	{
		initApplet();
	}

	public void start()
	{
		// With no license, start shows the error in a modal dialog each time it is called and
		// returns before touching editorPanel, which is still null.
		if (!this.hasLicense)
		{
			JOptionPane.showMessageDialog (this, this.errorString, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// this check prevents the notifyComponentShown method from being called twice
		// at applet bootup
		if (shouldCallNotify)
		{
			editorPanel.notifyComponentShown();
			editorPanel.updateAll();
			editorPanel.renewFocus();
			shouldCallNotify = false;
		}

		// Runs on every start, so edits made before the applet was stopped cannot be undone after
		// it restarts.
		clearUndoStack();

		// refresh paste contents
		Clipboard clipboard = editorPanel.getSystemClipboard();
		// Paste is disabled when there is no clipboard or it has no contents; this method never
		// re-enables it.
		if (clipboard == null || clipboard.getContents(null) == null)
			editorPanel.disablePasteMenu();

		editorPanel.renewFocus();
	}

	public void destroy()
	{
		// Checks the license back in under the same "StyleEditor" feature name that initApplet
		// queries.
		LicenseInterface licenseToken = licenseSource.getLicenseInstance();
		if (licenseToken != null)
			licenseToken.checkInLicense("StyleEditor");
		// the editor panel only exists when the license check succeeded
		if (editorPanel != null)
			closeErrorHandler();
	}

	/**
	 * Order matters: the license check comes first, and loadPreferences must run before initUI
	 * because updateEditorPanel pushes the fields it fills.
	 */
	private void initApplet()
	{
		UIManager.initMathFlowLookAndFeel();
		// The status is fetched before the placeholder-key test, so it is queried even on the
		// placeholder path that ignores it.
		int checkOut = licenseSource.getLicenseInstance().getLicenseStatus("StyleEditor");
		if (licenseSource.getLicenseString().equals("Your MathFlow SDK product key goes here")) {
			if (getCodeBase() != null && getCodeBase().toString() != null && !getCodeBase().toString().startsWith("file") && !getCodeBase().toString().startsWith("http://localhost")) {
				errorString = Messages.getString("The license for {0} can only be run locally", "Style Editor");
				errorString += "\n";
				hasLicense = false;
				return;
			}
			hasLicense = true;
		} else {
			// Status 3 is the only value that sets hasLicense to true; every other status leaves
			// it false with a message in errorString.
			switch (checkOut) {
				default:
					errorString = Messages.getString("The license for {0} has expired", "Style Editor");
					errorString += "\n";
					hasLicense = false;
				case 0:
					errorString = Messages.getString("The license for {0} is invalid", "Style Editor");
					errorString += "\n";
					hasLicense = false;
				case 2:
					errorString = Messages.getString("The license for {0} could not be checked out", "Style Editor");
					errorString += "\n";
					hasLicense = false;
					break;
				case 3:
					hasLicense = true;
					break;
			}
		}
		// Returning here leaves handler, editorPanel and styleMenu null, which is why start and
		// destroy guard against a failed check.
		if (!hasLicense)
			return;
		// special menu fonts/colors
		if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 && SystemInfo.OS_NAME.startsWith("windows"))
		{
			UIConstants.initWindowsMenuFont();
			UIConstants.initWindowsMenuColor();
		}

		// initialize handler
		handler = new Handler();
		handler.setParameters(this, null);

		// initialize the default status string
		String defaultStatus = VersionInfo.getProductAndVersion() + " (c) 2013 Example Software, Inc.";
		handler.setDefaultStatus (defaultStatus);

		// initialize font model
		String fontParam = getParameter("preferSystemFonts");
		// "true" in any case selects font model 2, any other present value selects 1, and an
		// absent parameter also selects 2, so absence behaves like "true".
		if (fontParam != null)
		{
			boolean bPreferSystemFonts = Boolean.valueOf(fontParam.toLowerCase()).booleanValue();
			if (bPreferSystemFonts)
				FontBroker.setFontModel(2);
			else
				FontBroker.setFontModel(1);
		}
		else
		{
			FontBroker.setFontModel(2);
		}

		// read the config parameters
		loadPreferences();

		// initialize and build the editor
		initUI();

		// for checking repaint
		shouldCallNotify = true;

	}

	private void initUI()
	{
		setFont(UIConstants.EDITOR_FONT);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// create the editor panel
		editorPanel = createEditorPanel();
		// The field then holds whatever getContentPane returns; the cast throws ClassCastException
		// if that is not a StyleEditorPanel, and the result is what gets added and used
		// afterwards.
		editorPanel = (StyleEditorPanel) editorPanel.getContentPane(this);

		// now update the applet parameters
		updateEditorPanel();
		contentPane.add(editorPanel, BorderLayout.CENTER);

		// make heavyweight popup menus
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		// create the applet menu
		styleMenu = createEditorMenu();
		styleMenu.initMenu(UIConstants.MENU_FONT);
		editorPanel.setEditorMenu(styleMenu);

		// Moving the pointer into the applet closes any open toolbar sub-menus.
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				editorPanel.hideToolbarSubMenus();
			}
		});

		// Regaining focus hands the keyboard focus to the editor panel.
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				editorPanel.renewFocus();
			}
		});

		addComponentListener(new EFCAdapter());
	}

	/**
	 * Overridable factory, called once from initUI after the handler exists; the default panel
	 * routes its about box back to this applet.
	 */
	protected StyleEditorPanel createEditorPanel()
	{
		return (new MyEditorPanel(handler, configInfo));
	}

	/**
	 * Reads the editorPanel field, so it must be called only after that field is set.
	 */
	protected StyleEditorJMenu createEditorMenu()
	{
		return (new MyStyleEditorMenu(this, editorPanel));
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// loadPreferences
	private void loadPreferences()
	{
		// A value that does not parse, such as "two", is ignored silently and the previous value
		// (default 0) is kept; "2" sets 2.
		String spacebarStr = getParameter("spacebarBehavior");
		if (spacebarStr != null && spacebarStr.length() > 0)
			try
			{
				spacebarBehavior = Integer.parseInt(spacebarStr);
			}
			catch (NumberFormatException ex)
			{
			}

		String stretchyStr = getParameter("autoStretchy");
		if (stretchyStr != null && stretchyStr.length() > 0)
			autoStretchy = Boolean.valueOf(stretchyStr.toLowerCase()).booleanValue();

		String italicsStr = getParameter("autoItalics");
		if (italicsStr != null && italicsStr.length() > 0)
			autoItalics = Boolean.valueOf(italicsStr.toLowerCase()).booleanValue();

		String funcStr = getParameter("recognizeCommonFunctions");
		if (funcStr != null && funcStr.length() > 0)
			autoFunctions = Boolean.valueOf(funcStr.toLowerCase()).booleanValue();

		String greekStr = getParameter("upperGreekNormal");
		if (greekStr != null && greekStr.length() > 0)
			greekNormal = Boolean.valueOf(greekStr.toLowerCase()).booleanValue();

		String dDStr = getParameter("ddDoubleStruck");
		if (dDStr != null && dDStr.length() > 0)
			ddDoubleStruck = Boolean.valueOf(dDStr.toLowerCase()).booleanValue();

		String cfStr = getParameter("commonFunctionsList");
		// An empty or absent list leaves the recognized functions unchanged.
		if (cfStr != null && cfStr.length() > 0)
			FunctionsRecognizedDialog.readFunctionsFromString(cfStr);

		// Unlike the flags above, this one is matched exactly and an empty value counts: "TRUE" or
		// "" both turn auto line breaking off.
		String linebreakStr = getParameter("autolinebreak");
		if (linebreakStr != null)
			autoLinebreak = linebreakStr.equals("true");

		String lwidthStr = getParameter("linebreakwidth");
		// An empty value is still parsed, fails, and keeps the current width (default 300).
		if (lwidthStr != null)
			try
			{
				linebreakWidth = Integer.parseInt(lwidthStr);
			}
			catch (NumberFormatException ex)
			{
			}

		String lbopStr = getParameter("dsilinebreakop");
		// Exact, case-sensitive match, as with autolinebreak.
		if (lbopStr != null)
			dsiLinebreakOp = lbopStr.equals("true");
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// updateEditorPanel
	private void updateEditorPanel()
	{
		// toolbarMarkup takes precedence: when it is present, usePredefinedToolbar is ignored even
		// if the markup is rejected, in which case toolbarName stays as it was and
		// setToolbarNameAndConfig is not called.
		String toolbarMarkupStr = getParameter("toolbarMarkup");
		if (toolbarMarkupStr != null)
		{
			// unescape the markup on Mac OS versions before 10
			if (SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
				toolbarMarkupStr = EquationUtilities.unescapeMathML(toolbarMarkupStr);

			if (editorPanel.setToolbarString(toolbarMarkupStr))
			{
				// The built palette is cached under "custom" so setToolbarPreferences can restore
				// it after another toolbar has been chosen.
				toolbarName = "custom";
				editorPanel.setCachedPalToolbar("custom", editorPanel.getPaletteToolbar());
			}
		}
		else
		{
			String toolbarStr = getParameter("usePredefinedToolbar");
			// Names outside the four predefined ones are ignored, and the current name (initially
			// "#standard") is used.
			if (toolbarStr != null && isPredefinedToolbarName(toolbarStr))
				toolbarName = toolbarStr;

			editorPanel.setToolbarNameAndConfig(toolbarName, null);
		}

		editorPanel.setSpacebarBehavior(spacebarBehavior);
		editorPanel.setAutoStretchy(autoStretchy);
		editorPanel.setAutoItalics(autoItalics);
		editorPanel.setAutoFunctions(autoFunctions);
		editorPanel.setUpperGreekNormal(greekNormal);
		// This goes through a static FontMapper call rather than the panel.
		FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

		editorPanel.setAutoLineBreakEnabled(autoLinebreak);
		editorPanel.setLineBreakWidth(linebreakWidth);
		editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);

		String ptSizeStr = getParameter("pointSize");
		if (ptSizeStr != null && ptSizeStr.length() > 0)
		{
			try
			{
				// For example, pointSize "14" is converted with screenToInternalDPI before being
				// set; a non-numeric value is skipped and the panel keeps its own size.
				editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(Integer.parseInt(ptSizeStr)));
			}
			catch (NumberFormatException ex)
			{
			}
		}
		String fgStr = getParameter("foreground");
		if (fgStr != null)
			editorPanel.setEquationForeground(fgStr);
		String bgStr = getParameter("background");
		if (bgStr != null)
			editorPanel.setEquationBackground(bgStr);
		String displayStr = getParameter("displayStyle");
		if (displayStr != null)
			editorPanel.setDisplayStyle(Boolean.valueOf(displayStr.toLowerCase()).booleanValue());

		String mathMLStr = getParameter("mathML");
		// urlEncodedMathML is consulted only when mathML is absent or empty.
		if (mathMLStr == null || mathMLStr.length() == 0)
			mathMLStr = EquationUtilities.getURLDecodedString(getParameter("urlEncodedMathML"));

		// When no MathML is available, the editor starts from an empty math element.
		if (mathMLStr == null)
			mathMLStr = "<math><mrow></mrow></math>";
		else
		{
			// unescape the MathML on Mac OS versions before 10
			if (SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10)
				mathMLStr = EquationUtilities.unescapeMathML(mathMLStr);
		}

		// Loads the starting equation after the toolbar, editing options and colours have been
		// applied.
		editorPanel.initDesignViewMathML(mathMLStr);

		// enable/disable unsigned clipboard text operations
		String clipboardStr = getParameter("enableUnsignedClipboard");
		// Only "true" in any case enables it; any other present value disables it.
		if (clipboardStr != null)
			editorPanel.setUnsignedClipboardEnabled(Boolean.valueOf(clipboardStr.toLowerCase()).booleanValue());

		// presentation-to-content conversion settings
		String context = getParameter("p2cConversionContext");
		if (context != null)
			editorPanel.setDefaultContentHints(context);

		String fnList = getParameter("p2cFunctionNames");
		if (fnList != null)
			editorPanel.setFunctionNameList(fnList);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//	EditTopWindow interface

	public void setEditingPreferences (int spacebar, boolean stretchy, boolean italics,
												boolean functions, boolean upperGreek, boolean dDoubleStruck)
	{
		// The fields are stored first so the getters below report the same values the panel
		// receives.
		spacebarBehavior = spacebar;
		autoStretchy = stretchy;
		autoItalics = italics;
		autoFunctions = functions;
		greekNormal = upperGreek;
		ddDoubleStruck = dDoubleStruck;

		editorPanel.setSpacebarBehavior(spacebarBehavior);
		editorPanel.setAutoStretchy(autoStretchy);
		editorPanel.setAutoItalics(autoItalics);
		editorPanel.setAutoFunctions(autoFunctions);
		editorPanel.setUpperGreekNormal(greekNormal);
		FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
	}

	public int getSpacebarBehavior()
	{
		return spacebarBehavior;
	}

	public boolean getAutoStretchy()
	{
		return autoStretchy;
	}

	public boolean getAutoItalics()
	{
		return autoItalics;
	}

	public boolean getAutoFunctions()
	{
		return autoFunctions;
	}

	public boolean getUpperGreekNormal()
	{
		return greekNormal;
	}

	public boolean getDifferentialDDoubleStruck()
	{
		return ddDoubleStruck;
	}

	public void setToolbarPreferences(String name, String cfgFile)
	{
		// Selecting the toolbar that is already current returns early and does not reload its
		// configuration.
		if (toolbarName.equals(name))
			return;
		// "custom" reuses the palette cached by updateEditorPanel instead of loading a
		// configuration file.
		if (name.equals("custom"))
			editorPanel.setPaletteToolbar(editorPanel.getCachedPalToolbar("custom"));
		else
			editorPanel.setToolbarNameAndConfig(name, cfgFile, true);
		toolbarName = name;
	}

	public String getToolbarName()
	{
		return toolbarName;
	}

	public String getToolbarConfigFile()
	{
		return "";
	}

	public String loadToolbarConfigFile(int id)
	{
		return "";
	}

	public Color getSchemeColor()
	{
		return UIConstants.MAIN_PANEL_BACKGROUND;
	}

	public Color getSchemeColorDark()
	{
		return UIConstants.BUTTON_PANEL_BACKGROUND;
	}

	public void repaintEquation()
	{
		// Forces a repaint of the current equation in the panel.
		editorPanel.forceRepaintEquation();
	}


/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  BrowserControl interface

	public void processCommandID (int commandID)
	{
		editorPanel.processCommandID(commandID);
	}
	
	public boolean isAutoLinebreakEnabled()
	{
		return autoLinebreak;
	}

	public int getLinebreakWidth()
	{
		return linebreakWidth;
	}

	public boolean isDSILinebreakOpEnabled()
	{
		return dsiLinebreakOp;
	}

	public void setLinebreakPreferences(boolean autolinebreak, int width, boolean dsiop)
	{
		// Mirrors setEditingPreferences for the three line-break settings.
		autoLinebreak = autolinebreak;
		linebreakWidth = width;
		dsiLinebreakOp = dsiop;
		editorPanel.setAutoLineBreakEnabled(autoLinebreak);
		editorPanel.setLineBreakWidth(linebreakWidth);
		editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//  BrowserControl interface

	public void closeErrorHandler() { editorPanel.closeErrorHandler(); }

	/**
	 * Each getter reads the panel's current document and encodes it anew on every call.
	 */
	public String getURLEncodedMathML() { return EquationUtilities.getURLEncodedMathML(editorPanel.getMathMLDocument()); }
	public String getURLEncodedContentMathML() { return EquationUtilities.getURLEncodedContentMathML(editorPanel.getMathMLDocument()); }

	public String getDoubleEscapedMathML() { return EquationUtilities.getDoubleEscapedMathML(editorPanel.getMathMLDocument()); }
	public String getDoubleEscapedContentMathML() { return EquationUtilities.getDoubleEscapedContentMathML(editorPanel.getMathMLDocument()); }

	public String getPackedMathML() { return EquationUtilities.getPackedMathML(editorPanel.getMathMLDocument()); }
	public String getPackedContentMathML() { return EquationUtilities.getPackedContentMathML(editorPanel.getMathMLDocument()); }

	public String getMathML() { return EquationUtilities.getMathML(editorPanel.getMathMLDocument()); }
	public String getContentMathML() { return EquationUtilities.getContentMathML(editorPanel.getMathMLDocument()); }

	public String getFormattedMathML(int nType, int nFormatOptions, boolean bDouble, String strIndentString, int nIndentLevel)
	{
		// The final false formats the whole document; getFormattedMathMLSelection passes true to
		// format only the selection.
		return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), nType, nFormatOptions, bDouble,
																			strIndentString, nIndentLevel, false);
	}

	public String getFormattedMathMLSelection(int nType, int nFormatOptions, boolean bDouble,
														String strIndentString, int nIndentLevel)
	{
		return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), nType, nFormatOptions, bDouble,
																			strIndentString, nIndentLevel, true);
	}

	public String getSelection()
	{
		// Uses no format options, single escaping and no indent on the selection;
		// getContentSelection differs only in passing type 2 instead of 0.
		return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), 0,
																				0, false, "", 0, true);
	}

	public String getContentSelection()
	{
		return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), 2,
																				0, false, "", 0, true);
	}

	/**
	 * Converts the panel's internal size back to screen points, the inverse of the conversion used
	 * in setPointSize.
	 */
	public int getPointSize () { return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());	}

	public void setPointSize(int ptSize)
	{
		editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(ptSize));
		// Repaints at once so the new size is visible without further input.
		editorPanel.repaintEquation();
	}

	public void highlightSyntax (boolean bSyntax) { editorPanel.highlightSyntax(bSyntax); }

	public void setPromptString (String str) { editorPanel.setPromptString(str); }

	public Image getEquationImage ()
	{
		return editorPanel.getEquationImage();
	}

	public Image getEquationImage (int type)
	{
		return editorPanel.getEquationImage(type);
	}

	public Image getEquationImage (int type, String param)
	{
		return editorPanel.getEquationImage(type,param);
	}

	public Image getEquationImage(int nType, int nTransparency, String strFG, String strBG,
														String strFontFamily, String strFontWeight, int nSpacing,
														int nLeadingFudge, int nPointSize, int nDPI)
	{
		return editorPanel.getEquationImage(nType, nTransparency, strFG, strBG, strFontFamily,
														strFontWeight, nSpacing, nLeadingFudge, nPointSize, nDPI);
	}

	public void clearEquation ()
	{
		// Clipboard and editing state are reset before the equation is cleared.
		editorPanel.resetClipboard();
		editorPanel.resetState();
		editorPanel.clearCurrentEquation();
	}

	public boolean isEquationEmpty()
	{
		return EquationUtilities.isEquationEmpty(editorPanel.getMathMLDocument());
	}

	public void setMathML (String str)
	{
		// Ignored without a license, because editorPanel was never created in that case.
		if (hasLicense)
			editorPanel.setMathML(str);
	}

	public void setURLEncodedMathML (String str)
	{
		editorPanel.setMathML(EquationUtilities.getURLDecodedString(str));
	}

	public void insertMathMLAtCursor(String str)
	{
		editorPanel.insertMathMLAtCursor(str);
	}

	public int getAppletHeight()
	{
		return editorPanel.getAppletHeight();
	}
	
	public int getAppletHeightAt(String applet_ptsizeStr)
	{
		int applet_ptsize;
		try
		{
			// Integer.parseInt throws for null as well as for text like "12pt"; either way the
			// message is printed and the height at the current size is returned.
			applet_ptsize = Integer.parseInt(applet_ptsizeStr);
		}
		catch (Exception ex)
		{
			System.out.println(Messages.getString("Number format is wrong, return applet height at current point size."));
			return editorPanel.getAppletHeight();
		}
		// For example, "12" is converted with screenToInternalDPI and the height is measured at
		// that internal size.
		return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(applet_ptsize));
	}

	public int getPreferredHeight()
	{
		return editorPanel.getPreferredHeight();
	}
	
	public int getPreferredHeightAt(String ptsizeStr)
	{
		int ptsize;
		// Same fallback as getAppletHeightAt: unparsable text prints a message and returns the
		// height at the current size.
		try
		{
			ptsize = Integer.parseInt(ptsizeStr);
		}
		catch (Exception ex)
		{
			System.out.println(Messages.getString("Number format is wrong, return equation height at current point size."));
			return editorPanel.getPreferredHeight();
		}
		return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(ptsize));
	}

	public int getPreferredWidth()
	{
		return editorPanel.getPreferredWidth();
	}

	public int getPreferredWidthAt(String ptsizeStr)
	{
		int ptsize;
		// Same fallback pattern, returning the width at the current size.
		try
		{
			ptsize = Integer.parseInt(ptsizeStr);
		}
		catch (Exception ex)
		{
			System.out.println(Messages.getString("Number format is wrong, return equation width at current point size."));
			return editorPanel.getPreferredWidth();
		}
		return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(ptsize));
	}

	public int getPreferredAscent()
	{
		return editorPanel.getPreferredAscent();
	}

	public int getPreferredAscentAt(String ptsizeStr)
	{
		int ptsize;
		// Same fallback pattern, returning the ascent at the current size.
		try
		{
			ptsize = Integer.parseInt(ptsizeStr);
		}
		catch (Exception ex)
		{
			System.out.println(Messages.getString("Number format is wrong, return equation ascent at current point size."));
			return editorPanel.getPreferredAscent();
		}
		return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(ptsize));
	}


	public String getForegroundColor()
	{
		return editorPanel.getEquationForeground();
	}

	public void setForegroundColor(String color)
	{
		editorPanel.setEquationForeground(color);
	}

	public String getBackgroundColor()
	{
		return editorPanel.getEquationBackground();
	}

	public void setBackgroundColor(String color)
	{
		editorPanel.setEquationBackground(color);
	}

	public boolean getDisplayStyle()
	{
		return editorPanel.getDisplayStyle();
	}

	public void setDisplayStyle(boolean style)
	{
		editorPanel.setDisplayStyle(style);
	}

	public String getVersion()
	{
		return VersionInfo.getVersion();
	}

	public String getCommonFunctionsList()
	{
		return FunctionsRecognizedDialog.getCommaSepList();
	}

	public void setCommonFunctionsList(String funcs)
	{
		FunctionsRecognizedDialog.readFunctionsFromString(funcs);
	}

	public void setToolbarMarkup(String markup)
	{
		editorPanel.setToolbarString(markup);
	}

	public void setHelp(int helpType, String helpURL)
	{
		HelpInfo.setHelpType(helpType, helpURL);
	}

	public void setDefaultStatus(String msg)
	{
		handler.setDefaultStatus(msg);
	}

	public void setDefaultEquationStyle(String textfontName, int textfontSize, String textfontStyle, String textfontVariant)
	{
		editorPanel.setDefaultEquationStyle(textfontName, textfontSize, textfontStyle, textfontVariant);
	}

	public void setDefaultEquationFont(Font font)
	{
		// The font's size also becomes the panel's point size, so an 18-point font sets an
		// internal size of screenToInternalDPI(18).
		FontBroker.setDefaultFont(font);
		editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(font.getSize()));
	}

	public int getScreenFontSize()
	{
		return (editorPanel.getScreenFontSize());
	}

/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//	non public API

	public Equation getMathMLDocument()
	{
		return editorPanel.getMathMLDocument();
	}

	public void refresh()
	{
		// Clears the selection before repainting, then returns focus to the panel.
		editorPanel.clearSelection();
		editorPanel.repaintAll();
		editorPanel.renewFocus();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// clearUndoStack

	protected void clearUndoStack ()
	{
		// Skipped when the panel was never built; otherwise the undo history and the undo menu
		// item are cleared together.
		if (editorPanel != null)
		{
			editorPanel.eqClearUndoInfo();
			editorPanel.disableUndoMenu();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// showAboutBox

	protected void showAboutBox ()
	{
		if (aboutBox == null)
		{
			// find the host frame
			hostFrame = getParent();
			// Walks up the parent chain until it finds a Frame or runs out of parents.
			while (!(hostFrame instanceof Frame) && hostFrame != null)
				hostFrame = hostFrame.getParent();
			aboutBox = new StyleEditorAboutBox((Frame)hostFrame);
		}

		// center on the host frame
		Rectangle frameRect = hostFrame.getBounds();
		Rectangle boxRect = aboutBox.getBounds();
		// The host frame's bounds are already on the screen. With frame x 100, frame width 800
		// and box width 400, x is 100 + 200 = 300.
		aboutBox.setLocation(frameRect.x + (frameRect.width - boxRect.width) / 2,
			frameRect.y + (frameRect.height - boxRect.height) / 2);

		aboutBox.setVisible(true);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean isPredefinedToolbarName (String name)
	{
		// Only these four names count as predefined; matching is exact and case-sensitive.
		if (name.equals("#standard") || name.equals("#extrasymbols")
					|| name.equals("#basic") || name.equals("#websafe"))
			return true;
		else
			return false;
	}


///////////////////////////////////////////////////////////////////////////////////////////////////////////
//  MyEditorPanel

	private class MyEditorPanel extends StyleEditorPanel
	{
		/**
		 * Panel subclass whose about-box request opens this applet's about box.
		 */
		MyEditorPanel(Handler handler, StyleConfigurationInfo config)
		{
			super(handler, config);
		}

		protected void showAboutBox ()
		{
			StyleEditorApplet.this.showAboutBox();
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////
//  MyStyleEditorMenu

	private class MyStyleEditorMenu extends StyleEditorMenu
	{
		public MyStyleEditorMenu (JApplet applet, StyleEditorPanel editor)
		{
			super(applet, editor);
		}

		protected boolean makeFileMenu (Font font)
		{
			// no file menu
			return false;
		}

		/**
		 * Adds "Clear Current Equation" after the inherited edit items; it calls eqNew, unlike
		 * clearEquation, which also resets the clipboard and editing state.
		 */
		protected void makeEditMenu (Font font)
		{
			super.makeEditMenu(font);
			JMenuItem menuItem = new JMenuItem(Messages.getString("Clear Current Equation"));
			menuItem.setMnemonic('N');
			menuItem.setFont(font);
			menuItem.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					editorPanel.eqNew();
				}
			});
			// editMenu is the inherited menu that super.makeEditMenu has just filled.
			editMenu.add(menuItem);
		}
	}


///////////////////////////////////////////////////////////////////////////////////////////////////////////
//  EFCAdapter

	private class EFCAdapter extends ComponentAdapter
	{
		/**
		 * On a resize the panel is repainted only while it is visible.
		 */
		public void componentResized (ComponentEvent e)
		{
			// repaint over the editor panel
			if (editorPanel.isVisible())
				editorPanel.repaintAll();
		}

		/**
		 * On a move, open toolbar sub-menus are closed, but only while the panel is visible.
		 */
		public void componentMoved (ComponentEvent e)
		{
			// remove any sub-menus
			if (editorPanel.isVisible())
				editorPanel.hideToolbarSubMenus();
		}
	}

}
