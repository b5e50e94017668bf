/*
 * Builds a window that wraps a style editor panel, with optional OK and Cancel buttons, after a
 * license check that throws from the constructor on failure. Construction runs in a fixed order:
 * check the license, read saved preferences from an options file into fields, then build the UI
 * and push those fields into the panel. Closing through OK, Cancel, the window's close box or the
 * panel's quit command sets callbackInfo, checks the license back in, writes the current
 * preferences and window bounds back to the options file, and disposes the frame. Callers read the
 * result through getCallbackInfo and the equation accessors.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.EditTopWindow;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.symfonts.GIFData;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.MathFlowStandardButton;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * A class implementing a Style Editor SDK component: a frame holding a
 * style editor panel, with optional OK and Cancel buttons, whose
 * preferences are read from and written to an options file.
 *
 * @see #StyleEditorFrame(Object,String,int)
 * @see #StyleEditorFrame(Object,String,int,OptionsInfo)
 */

public class StyleEditorFrame
	extends JFrame
	implements EditTopWindow, AttributeConstants, CommandIDConstants, LicenseConstants
{

    static {UIManager.initMathFlowLookAndFeel();}

	/**
	 * Created in init() and given this frame; stays null if init() returns early, so
	 * setDefaultStatus relies on init() having completed.
	 */
	private Handler                    handler = null;
	/**
	 * Passed unchanged to the editor panel through setHost in initUI().
	 */
	private Object                     host;
	/**
	 * Kept after the constructor so closeEditorWindow can check the license back in through the
	 * same instance.
	 */
	private LicenseSource              licenseSource;

	private StyleEditorPanel     		editorPanel;
	private StyleEditorJMenu     		styleMenu;
	private StyleEditorAboutBox     	aboutBox;

	/**
	 * Defaults below apply when no options file is given or a key is missing; readExportOptions
	 * overwrites them and writeExportOptions saves them back.
	 */
	private String              toolbarName = "#standard";
	private String              toolbarConfigFile = "";
	private String              toolbarDirectory = PreferenceConstants.DEFAULT_PAL_TOOLBAR_DIRECTORY;
	private final String default_backcolor_str = "#ffffff";
	private final String default_forecolor_str = "#000000";
	/**
	 * initialSize refers to this same Dimension object, so the width and height clamps in
	 * readExportOptions also change default_size.
	 */
	private final Dimension default_size = new Dimension( 700, 400);
	/**
	 * initialPosition starts as this same Point object, so the xpos and ypos assignments in
	 * readExportOptions also change default_position.
	 */
	private final Point default_position = new Point( 10, 10);
	private String              bgcolorString = default_backcolor_str;
	private String              fgcolorString = default_forecolor_str;
	private Dimension           initialSize = default_size;
	private Point               initialPosition = default_position;

	/**
	 * Editing preferences mirrored into the panel by updateEditorPanel at startup and by
	 * setEditingPreferences later; the getters report these fields, not the panel.
	 */
	private int                 spacebarBehavior = 0;
	private boolean             autoStretchy = true;
	private boolean             autoItalics = true;
	private boolean             autoFunctions = true;
	private boolean             greekNormal = true;
	private boolean             ddDoubleStruck = false;
	/**
	 * Zoom used only at startup; on close the panel's current zoom is saved instead of this field.
	 */
	private int					zoomIndex = 2;

	/**
	 * Line-break settings, applied to the panel the same way as the editing preferences.
	 */
	private boolean    			autoLinebreak = true;
	private int    				linebreakWidth = 300;
	private boolean    			dsiLinebreakOp = false;

	/**
	 * Starts equal to NO_LICENSE, so every guarded method acts unlicensed until checkLicense sets
	 * -1 on a valid license; OK and Cancel later set COMPLETED or CANCELED.
	 */
	private int                 callbackInfo = 2;

    /**
     * Result codes reported through getCallbackInfo.
     */
    public static final int     CANCELED = 0;
    public static final int     COMPLETED = 1;
    public static final int     NO_LICENSE =  2;

    /**
     * Message kept for show(), which displays it when the license failed; empty while the license
     * is valid.
     */
    private String              errorString = "";


	// option loading parameters
	private     OptionsInfo                 optionsInfo;
	/**
	 * Supplies the button, window-closing and default-style choices read in initUI, show and
	 * EFWAdapter.
	 */
	private     StyleConfigurationInfo		configInfo;

    // preference locations
    private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
    /**
     * Default options file in the user's home directory, used by DEFAULT_OPTIONS.
     */
    private static final String PREF_FILENAME = ".stylerc1";

    // version check state
    private String lastSend;
    /**
     * Values read from and written back to the options file; when absent, writeExportOptions
     * writes fallbacks instead.
     */
    private String sendInterval;
    /**
     * Seconds since the epoch, read from the "userTime" option or set to the current time when the
     * option is missing.
     */
    private Long userTime;

	// default options and configuration
	private static final OptionsInfo  DEFAULT_OPTIONS
		= new OptionsInfo(PREF_FILEDIR+File.separatorChar+PREF_FILENAME);

	/**
	 * One static instance shared by every frame built without its own configuration;
	 * DEFAULT_OPTIONS is shared the same way, so such frames read and write the same file.
	 */
	private static final StyleConfigurationInfo  DEFAULT_CONFIG = new StyleConfigurationInfo();

    // send notify message the first time the window is shown
	private boolean				shouldCallNotify = true;

	/**
	 * Passed with imageData to GIFData in loadImageFromData to build the frame's icon.
	 */
	private int				numBytes = 1525;
	/**
	 * Encoded icon data consumed only by loadImageFromData.
	 */
	private int[] imageData =
		{-943077704, -1176395648, -1602193536, -2139062144,
		-2147292288, 217612293, -291894533, -1526071936, 99848705, -206758901,
	 	-1710162511, 285454347, 9177082, -1408631128, 66831907, 383330591,
 		-1206384453, 369668109, 45353218, -1190459935, 690153004, 651503131,
	 	-1190066520, 167622927, 79827722, -937946431, 235403315, 787099175,
	 	-786163777, 403356949, 179179012, -904589860, 589156640, 432214285,
	 	-836363774, 909242161, 768418069, -1038479183, 235321102, 63443466,
	 	-483974451, 504873513, 454311997, 171784685, 757718567, 549525518,
	 	-1156379939, 521795886, 717494288, -1205266148, 1161950512, 753544232,
	 	-904063817, 268807434, 47783191, -433840132, 841856791, 237324358,
	 	-113954361, 437435666, 166011678, -299293433, 926158908, 951388676,
	 	-1239346887, 1414725947, 938881839, -231789386, 218539529, 15279650,
	 	-232184320, 841884743, 1126778692, -1105719366, 554836547, 1077367120,
	 	272973762, 353358358, 267463978, 306002238, 1380986186, 1210992197,
	 	843729169, 1060903233, 1040529973, -231658062, 168143113, 19022143,
	 	1297635641, 1330497049, 304760131, 1230329547, 403699249, 770189860,
	 	-517792487, 1010455898, 1529825349, -147904087, 335750720, 1078089045,
	 	-214749469, 707120411, 380504836, -954855412, 892554838, 1497519186,
	 	843597769, 470843401, -175306246, -1190328555, 909465438, 1598576472,
	 	-450156847, 488025613, 15346469, -1054927717, 251896337, 95490314,
	 	53752119, 1229571350, 210701569, -148364199, 1583302229, 1455429386,
	 	188298997, 841855772, 210768640, -2146566975, 571753297, 1367345146,
	 	53357582, 993561363, -22343161, -1123219650, 1313710096, 130423571,
	 	1448828406, 875536406, 68696633, 1381521935, 1077707796, 5002325,
	 	-786097871, 1111692352, 1005597740, -1508243321, 201111571, 212471302,
	 	-1105916670, 707202608, 787361575, -903669888, 318406666, -79736753,
	 	1028344978, 234811428, 569912105, -937422022, 1212786190, 78910475,
	 	-433577283, 487532353, 1052448525, -2146964835, 268718678, 1461665338,
	 	-954264658, 285573375, -324726268, 709050808, 403547417, 118503476,
	 	558121490, 1111426365, 941375293, -1425079936, 233817122, 330174985,
	 	-1340864096, 251850280, 521748029, 356334580, 740811297, 429589495,
	 	-753002243, 757710106, 296096002, -1240200064, -2139062144, -2139062144,
	 	-2139062144, -2139062144, -2139062144, -2139062144, -2139062144,
	 	-2136901244, -2122284928, -2136178560, -2139053952, -1602191224,
	 	2139128708, -1066385278, 110408698, 1946706469, 566481808,
	 	-211426735, -866506513, 195854680, -1476345726, -2003321304,
	 	543261577, 313518290, -1504512950, 1428756297, 483214214, -837077491,
	 	-1685346296, 8471562, -1699409720, -2129459570, -1614875532, 685394676,
	 	-1927810988, 1348557880, -1073609584, -1762886456, -1297757043,
	 	-1778543379, 1242661779, 652197070, -1730567378, -986044005,
	 	-1478193087, 1652986016, -735696719, 1659326882, -738164309, 1002622277,
	 	950933344, 1184715042, -1374639415, 1445765442, -927884577, 858917154,
	 	651063750, -1834749820, 971056010, 465239962, -244175668, -619908534,
	 	-1125124927, -704029258, -1268598766, 613510690, -310167911, 278779656,
	 	-1868650816, -1535019992, 1394399216, 734599118, -60616543, -700180360,
	 	-1991650390, -665834537, 2134871749, 201703658, -1090949230, -566465365,
	 	-681816943, 75420588, -623050695, -1476467448, 465637840, 830907445,
	 	613551358, 2079946310, -1680815982, -1980891032, -1563652529,
	 	-1540841311, 219738113, -1405732686, 1286622164, -392045329, -455030900,
	 	-1750847093, -1320435485, 1292372541, 805930400, 809618353, -557546589,
	 	-595211134, -905066216, 37792955, -836419196, -1026547190, -1399884574,
	 	-871253783, -1601927404, 79857035, -2010348955, -963802911, -945837560,
	 	40218075, -2102377326, -1519619903, -1683911511, 465142436, -1608323957,
	 	-1397635437, -144907967, -1462092247, 8662160, -676885287, 273794700,
	 	353423901, -1318370141, 367496164, -2134666780, 2080376728, 1028253260,
	 	-1190770477, 266833212, 1619104216, 2087764894, -1361259958, 707098866,
	 	1286671480, 1229114760, -852454451, -1140193862, -1433151080, -507208187,
	 	407177945, -411209013, -1340947229, -994348188, -2129164645, 1075889041,
	 	-840380026, -1661298670, -911811988, 818124505, -1327298402, -99585212,
	 	-1760184309, -1820222700, -524120901, -1204746855, -244518584,
	 	-1591778293, 1262418796, -242372868, 73535159, -743329663, -2022740256,
	 	1150540828, -1593337592, -1058240864, 4719052, -1695989679, 1303705660,
	 	-1013985658, -1262435961, -1488437181, -1849166767, 1167895651,
	 	1622322224, 882914124, 1580764367, -444560144, 8623608, 165790,
	 	-729791152, -997237430, 1372052449, -2053010626, -2125487461,
	 	-2054913861, -2139062144, -2139062144, -2139062144};

	/**
	 * Creates a Style Editor with the given SDK license key and
	 * license type preference with default visual appearance.
	 *
	 * @param	host	host object handed to the editor panel
	 * @param	licenseKey	SDK license key
	 * @param	licenseType	SDK license type preference
	 * @exception LicenseException	thrown if no license is found
	 */

    public StyleEditorFrame(  Object host,
                                    String licenseKey,
                                    int licenseType )
        throws LicenseException
        {
        // Every shorter constructor delegates to the five-argument one, filling in the shared
        // static defaults.
        this( host, licenseKey, licenseType,
              DEFAULT_CONFIG, DEFAULT_OPTIONS );
        }

	/**
	 * Creates a Style Editor with the given SDK license key and
	 * license type preference with the given visual appearance.
	 *
	 * @param	host	host object handed to the editor panel
	 * @param	licenseKey	SDK license key
	 * @param	licenseType	SDK license type preference
	 * @param	configInfo	configuration information for custom look
	 * @exception LicenseException	thrown if no license is found
	 */

    public StyleEditorFrame( Object host,
                                    String licenseKey,
                                    int licenseType,
                                    StyleConfigurationInfo configInfo )
        throws LicenseException
        {
        // Uses the shared default options file.
        this( host, licenseKey, licenseType, configInfo, DEFAULT_OPTIONS );
        }

	/**
	 * Creates a Style Editor with the given SDK license key and
	 * license type preference with the given visual appearance.
	 *
	 * @param	host	host object handed to the editor panel
	 * @param	licenseKey	SDK license key
	 * @param	licenseType	SDK license type preference
	 * @param	optionsInfo	various parameters and options
	 * @exception LicenseException	thrown if no license is found
	 */

    public StyleEditorFrame(  Object host,
                                    String licenseKey,
                                    int licenseType,
                                    OptionsInfo optionsInfo )
        throws LicenseException
        {
        // Uses the shared default configuration.
        this( host, licenseKey, licenseType, DEFAULT_CONFIG, optionsInfo );
        }

	/**
	 * Creates a Style Editor with the given SDK license key and
	 * license type preference with the given visual appearance.
	 *
	 * @param	host	host object handed to the editor panel
	 * @param	licenseKey	SDK license key
	 * @param	licenseType	SDK license type preference
	 * @param	configInfo	configuration information for custom look
	 * @param	optionsInfo	various parameters and options
	 * @exception LicenseException	thrown if no license is found
	 */

    public StyleEditorFrame(  Object host,
                                    String licenseKey,
                                    int licenseType,
                                    StyleConfigurationInfo configInfo,
                                    OptionsInfo optionsInfo )
        throws LicenseException
        {
        // Version info is set only when getProduct reports -1, so a value registered earlier in
        // the process is left in place.
        if( DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);

        // The fields must be set before init(), because readExportOptions, createEditorPanel and
        // initUI read them.
        this.host = host;
        this.configInfo = configInfo;
        this.optionsInfo = optionsInfo;

        // The license is checked before any UI exists; on failure the constructor throws and
        // init() never runs.
        licenseSource = new LicenseSource( licenseKey, licenseType);
        checkLicense( licenseSource);

        // Runs only after a successful license check.
        init();
        }

	/**
	 * Maps the status for "StyleEditor": only 3 lets construction continue and sets callbackInfo
	 * to -1. 0 reports an invalid license and 2 one that could not be checked out, both throwing
	 * with code 0. Any other status, 1 included, reports expiry and throws with code 1. Each
	 * failure sets callbackInfo to NO_LICENSE and errorString first.
	 */
	private void checkLicense( LicenseSource source)
        throws LicenseException
		{
		// The default branch comes first in source but is taken only for statuses not matched by a
		// case label.
		switch( source.getLicenseInstance().getLicenseStatus( "StyleEditor") )
			{
			default:
                callbackInfo = StyleEditorFrame.NO_LICENSE;
                errorString = Messages.getString( "The license for {0} has expired",
                                                    "Style Editor") + "\n";
                throw new LicenseException( errorString, 1);

			case 0:
                callbackInfo = StyleEditorFrame.NO_LICENSE;
                errorString = Messages.getString( "The license for {0} is invalid",
                                                    "Style Editor") + "\n";
                throw new LicenseException( errorString, 0);

			case 2:
                callbackInfo = StyleEditorFrame.NO_LICENSE;
                errorString = Messages.getString( "The license for {0} could not be checked out",
                                                    "Style Editor") + "\n";
                throw new LicenseException( errorString, 0);

			// The only path that returns normally.
			case 3:
                callbackInfo = -1;
                return;
			}
        }

	/**
	 * Runs the setup steps in the order the UI needs: platform menu styling, font mapping, the
	 * handler, then preferences before the UI, so the loaded values reach updateEditorPanel and
	 * setSize in initUI.
	 */
	private void init()
        {
        // Guard for an unlicensed state; no UI is built, so editorPanel and handler stay null.
        if( callbackInfo == StyleEditorFrame.NO_LICENSE) return;

		// Windows-specific menu font and color are set only on a Java 1.2 or later runtime whose
		// OS name starts with "windows".
		if( SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2
			&& SystemInfo.OS_NAME.startsWith( "windows"))
			{
			// Windows menu font
			UIConstants.initWindowsMenuFont();

			// Windows menu colour
			UIConstants.initWindowsMenuColor();
			}

    	// set the font mapping for the symfonts
        FontBroker.setFontMappingFile( ApplicationInfo.getPrefDir()+"FontMapping.opt");
        // Font mapping must be configured before the panel is built, since the panel renders with
        // these fonts.
        FontBroker.setFontModel( 2);

        // The handler must exist before createEditorPanel, which passes it to the panel.
        handler = new Handler();
        handler.setParameters( this, null);

		// Fills the preference fields before initUI reads them.
		readExportOptions();
		// Builds the content, menus and listeners, then applies the saved size and position.
		initUI();
        }

    /* initialize the UI of the editor */
	private void initUI() {
		// The frame icon comes from the embedded image data; this blocks until the image loads or
		// the wait is interrupted.
		setTitle( "MathFlow SDK");
        setIconImage( loadImageFromData());

        // set the editor font
        setFont( UIConstants.EDITOR_FONT);

		// The panel goes in the center and the optional button row in the south of a BorderLayout.
		Container contentPane = getContentPane();
	    contentPane.setLayout( new BorderLayout());

		// insert the editor panel
        editorPanel = createEditorPanel();
        // The panel hands back the component to embed and the field is replaced with it; it must
        // be a StyleEditorPanel or the cast throws.
        editorPanel = (StyleEditorPanel)
            editorPanel.getContentPane( this);
        // Host and preferences are applied to the returned panel, not the one built first.
        editorPanel.setHost( host);

        // Pushes the preferences read by readExportOptions into the panel.
        updateEditorPanel();

		contentPane.add( editorPanel, BorderLayout.CENTER);

		// insert the OK and Cancel buttons on the bottom of the panel
		if( configInfo.includeButtons())
			{
			// Added only when the configuration asks for buttons; without them the window closes
			// through the close box or the panel's quit command.
			JPanel panel = createButtonPanel();
			panel.setBackground( UIConstants.MAIN_PANEL_BACKGROUND);
			contentPane.add( panel, BorderLayout.SOUTH);
			}

		// turn off lightweight popups
		JPopupMenu.setDefaultLightWeightPopupEnabled( false);

		// initialize the menus
		styleMenu = createEditorMenu();
        styleMenu.initMenu( UIConstants.MENU_FONT);
		editorPanel.setEditorMenu( styleMenu);

		// initialize the window
		setSize( initialSize);
		setLocation( initialPosition);

		// Toolbar submenus close when the pointer enters the frame.
		addMouseListener( new MouseAdapter() {
                public void mouseEntered( MouseEvent e) {
                    editorPanel.hideToolbarSubMenus();
                    }
                });
		// Regaining focus passes it back to the editor panel.
		addFocusListener( new FocusAdapter() {
				public void focusGained( FocusEvent e) {
					editorPanel.renewFocus();
					}
				});
		addWindowListener( new EFWAdapter());
		addComponentListener( new EFCAdapter());
        // Closing is left to EFWAdapter so it always runs the OK or Cancel path, which disposes
        // the frame.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		
    /**
     * Overridable factory called during construction, after handler, configInfo and optionsInfo
     * are set but before editorPanel is assigned; the default routes quit and about requests back
     * to this frame.
     */
    protected StyleEditorPanel createEditorPanel() {
        return new MyEditorPanel( handler, configInfo, optionsInfo);
    	}

    /**
     * Overridable factory called in initUI after editorPanel holds its final value.
     */
    protected StyleEditorJMenu createEditorMenu() {
        return new StyleEditorMenu( this, editorPanel);
    	}

	/**
	 * Copies every preference field to the panel; the double-struck differential flag is set on
	 * the static FontMapper, so it affects every editor in the process.
	 */
	private void updateEditorPanel()
		{
        editorPanel.setToolbarNameAndConfig( toolbarName, toolbarConfigFile);
        editorPanel.setZoomIndex( zoomIndex);

		editorPanel.setSpacebarBehavior( spacebarBehavior);
        editorPanel.setAutoStretchy( autoStretchy);
        editorPanel.setAutoItalics( autoItalics);
        editorPanel.setAutoFunctions( autoFunctions);
        editorPanel.setUpperGreekNormal( greekNormal);
        FontMapper.setDifferentialDDoubleStruck( ddDoubleStruck);

        editorPanel.setAutoLineBreakEnabled( autoLinebreak);
        editorPanel.setLineBreakWidth( linebreakWidth);
        editorPanel.setDSILinebreakOpEnabled( dsiLinebreakOp);
		}

	/**
	 * Builds the OK and Cancel buttons, whose listeners call the same methods used by window
	 * closing and the panel's quit command.
	 */
	private JPanel createButtonPanel()
		{
		JPanel panel = new JPanel();

		JButton OKButton = new MathFlowStandardButton( Messages.getString( "OK"));
        JButton cancelButton = new MathFlowStandardButton( Messages.getString( "Cancel"));

		panel.add( OKButton);
		panel.add( cancelButton);

		OKButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e) {
                    okButtonActionPerformed();
                    }
                });

		cancelButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e) {
                    cancelButtonActionPerformed();
                    }
                });
		return panel;
		}

	// override JFrame.show() to report a missing license and prepare the editor
	public void show()
		{
        // If the license failed, shows errorString in an error dialog and returns without making
        // the frame visible.
        if( callbackInfo == StyleEditorFrame.NO_LICENSE)
            {
            JOptionPane.showMessageDialog( this, errorString,
		                                   Messages.getString( "Error"),
		                                   JOptionPane.ERROR_MESSAGE);
            return;
            }

		// Shows the frame and brings it to the front.
		super.show();
		toFront();

		// Notifying the panel, refreshing and taking focus happen only on the first show; later
		// shows skip this block.
		if( shouldCallNotify)
			{
			editorPanel.notifyComponentShown();
			editorPanel.updateAll();
			editorPanel.renewFocus();

			shouldCallNotify = false;
			}

		// Runs on every show: a configured default style is inserted only if StylesManager
		// recognizes it as a math-variant label.
		String defaultStyle = configInfo.getDefaultStyle();
		if( defaultStyle != null && StylesManager.isMathVariantLabel( defaultStyle))
			editorPanel.insertDefaultStyle( defaultStyle);

		// Each show starts with an empty undo history.
		clearUndoStack();

		// Paste is disabled when there is no system clipboard or it holds no contents.
		Clipboard clipboard = editorPanel.getSystemClipboard();
		if( clipboard == null || clipboard.getContents( null) == null)
			editorPanel.disablePasteMenu();

		}

	/**
	 * Leaves any special editing mode first, then records CANCELED and closes.
	 */
	void cancelButtonActionPerformed()
		{
		editorPanel.returnToNormalMode();
        callbackInfo = CANCELED;
        closeEditorWindow();
		}

	/**
	 * OK with an empty equation still reports CANCELED; only a non-empty document reports
	 * COMPLETED.
	 */
	void okButtonActionPerformed()
		{
        editorPanel.returnToNormalMode();
		if( EquationUtilities.isEquationEmpty( editorPanel.getMathMLDocument()))
			callbackInfo = CANCELED;
		else
            callbackInfo = COMPLETED;
        closeEditorWindow();
		}

    /**
     * Checks the license back in when an instance exists, then saves preferences; saving must come
     * before dispose() because writeExportOptions reads the frame's current size and location.
     */
    protected void closeEditorWindow()
        {
        LicenseInterface licenseInstance = licenseSource.getLicenseInstance();
        if( licenseInstance != null)
            licenseInstance.checkInLicense( "StyleEditor");
        writeExportOptions();
        dispose();
        }

	/**
	 * Stores each value, so the getters and the next save see it, and applies it to the panel at
	 * once; the double-struck flag is set globally on FontMapper.
	 */
	public void setEditingPreferences( int spacebarBehavior,
									boolean autoStretchy,
									boolean autoItalics,
                                    boolean autoFunctions,
                                    boolean greekNormal,
                                    boolean ddDoubleStruck)
		{
		this.spacebarBehavior = spacebarBehavior;
		this.autoStretchy = autoStretchy;
		this.autoItalics = autoItalics;
		this.autoFunctions = autoFunctions;
		this.greekNormal = greekNormal;
		this.ddDoubleStruck = ddDoubleStruck;

        editorPanel.setSpacebarBehavior( spacebarBehavior);
        editorPanel.setAutoStretchy( autoStretchy);
        editorPanel.setAutoItalics( autoItalics);
        editorPanel.setAutoFunctions( autoFunctions);
        editorPanel.setUpperGreekNormal( greekNormal);
        FontMapper.setDifferentialDDoubleStruck( ddDoubleStruck);
		}

	public int getSpacebarBehavior()
		{ return spacebarBehavior; }

	public boolean getAutoStretchy()
		{ return autoStretchy; }

	public boolean getAutoItalics()
		{ return autoItalics; }

    public boolean getAutoFunctions()
        { return autoFunctions; }

	public boolean getUpperGreekNormal()
		{ return greekNormal; }

	public boolean getDifferentialDDoubleStruck()
		{ return ddDoubleStruck; }

	// other interface EditTopWindow functions
	public void setToolbarPreferences( String toolBarName, String toolbarConfigFilename)
		{
        // A request for the current name is ignored unless that name is "custom", whose
        // configuration file can change; for example "#standard" while already on "#standard"
        // returns at once.
        if( this.toolbarName.equals( toolBarName)
            && !this.toolbarName.equals( "custom")) return;
		// The fields change only when the panel accepts the new toolbar, so a failed load leaves
		// the previous name and file to be saved.
		if( editorPanel.setToolbarNameAndConfig(
                toolBarName, toolbarConfigFilename, true))
            {
            this.toolbarName = toolBarName;
            this.toolbarConfigFile = toolbarConfigFilename;
            }
		}

	public String getToolbarName()
		{
		return toolbarName;
		}
	public String getToolbarConfigFile()
		{
		return toolbarConfigFile;
		}
	/**
	 * Opens a chooser in the last toolbar directory; on approval it remembers the chosen directory
	 * for the next call and the next save, and returns the file's absolute path, otherwise null.
	 */
	public String loadToolbarConfigFile( int index)
		{
        // open a file chooser
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory( new File( toolbarDirectory));
        int returnVal = fc.showOpenDialog( this);
        if( returnVal == JFileChooser.APPROVE_OPTION)
            {
        	toolbarDirectory = fc.getCurrentDirectory().getAbsolutePath();
        	return fc.getSelectedFile().getAbsolutePath();
        	}
        else // canceled
            return null;
		}

	/**
	 * The scheme colors come from UIConstants, not from bgcolorString or fgcolorString.
	 */
	public Color getSchemeColor()
		{ return UIConstants.MAIN_PANEL_BACKGROUND; }

	public Color getSchemeColorDark()
		{ return UIConstants.BUTTON_PANEL_BACKGROUND; }

	public void repaintEquation()
		{ editorPanel.forceRepaintEquation(); }

	public void processCommandID( int cmdID)
		{ editorPanel.processCommandID( cmdID); }

    public boolean isAutoLinebreakEnabled()
        { return autoLinebreak; }

    public int getLinebreakWidth()
        { return linebreakWidth; }

    public boolean isDSILinebreakOpEnabled()
        { return dsiLinebreakOp; }


	// interface methods for setting the preferences
    public void setLinebreakPreferences( boolean autoLineBreak, int linebreakWidth, boolean dsiLinebreakOp)
		{
        // Stores the values for the getters and the next save, then applies them to the panel.
        this.autoLinebreak = autoLineBreak;
        this.linebreakWidth = linebreakWidth;
        this.dsiLinebreakOp = dsiLinebreakOp;

		editorPanel.setAutoLineBreakEnabled( autoLineBreak);
		editorPanel.setLineBreakWidth( linebreakWidth);
		editorPanel.setDSILinebreakOpEnabled( dsiLinebreakOp);
		}

    /**
     * Forwards to the panel; also called by EFWAdapter after the window has been closed.
     */
    public void closeErrorHandler()
        {
        editorPanel.closeErrorHandler();
        }

	/**
	 * With no options file, only the recognized-functions file is read and all fields keep their
	 * defaults.
	 */
	protected void readExportOptions()
		{
		// read the options file
		if( optionsInfo == null)
			{
			FunctionsRecognizedDialog.readFunctionsFromFile();
			return;
			}

		// Each key below overrides its field only when present; boolean options are true only for
		// the exact lowercase string "true", so "TRUE" or "yes" gives false.
		optionsInfo.readOptions();

		String value;
		if( (value = optionsInfo.getOption( "bgcolor")) != null)
			bgcolorString = value;

		if( (value = optionsInfo.getOption( "fgcolor")) != null)
			fgcolorString = value;

		if( (value = optionsInfo.getOption( "toolbarname")) != null)
			toolbarName = value;

		if( (value = optionsInfo.getOption( "toolbardir")) != null)
			toolbarDirectory = value;

		if( (value = optionsInfo.getOption( "toolbarfile")) != null)
			toolbarConfigFile = value;

		// The integer options spacebar, zoomIndex, width, height, xpos and ypos use
		// Integer.parseInt without a catch, so a malformed value throws out of the constructor;
		// only linebreakwidth falls back to its current value.
		if( (value = optionsInfo.getOption( "spacebar")) != null)
			spacebarBehavior = Integer.parseInt( value);

		if( (value = optionsInfo.getOption( "autostretchy")) != null)
			autoStretchy = value.equals( "true");

		if( (value = optionsInfo.getOption( "autoitalics")) != null)
			autoItalics = value.equals( "true");

        if( (value = optionsInfo.getOption( "autofunctions")) != null)
            autoFunctions = value.equals( "true");

		if( (value = optionsInfo.getOption( "upperGreekNormal")) != null)
			greekNormal = value.equals( "true");

		if( (value = optionsInfo.getOption( "ddDoubleStruck")) != null)
			ddDoubleStruck = value.equals( "true");

		if( (value = optionsInfo.getOption( "autolinebreak")) != null)
			autoLinebreak = value.equals( "true");

		if( (value = optionsInfo.getOption( "linebreakwidth")) != null)
            try
    			{ linebreakWidth = Integer.parseInt( value); }
            catch( NumberFormatException e)
                {} // default to current value

		if( (value = optionsInfo.getOption( "dsilinebreakop")) != null)
			dsiLinebreakOp = value.equals( "true");

        if( (value = optionsInfo.getOption( "zoomIndex")) != null)
			zoomIndex = Integer.parseInt( value);

		if( (value = optionsInfo.getOption( "helpExe")) != null)
			HelpInfo.setHelpExecutable( value);

		if( (value = optionsInfo.getOption( "width")) != null)
			{
			int initialWidth = Integer.parseInt( value);
			// Width is raised to at least 350 and height to at least 250; a stored width of 200
			// becomes 350. These write into the Dimension shared with default_size.
			initialSize.width = initialWidth < 350 ? 350 : initialWidth;
			}

		if( (value = optionsInfo.getOption( "height")) != null)
			{
			int initialHeight = Integer.parseInt( value);
			initialSize.height = initialHeight < 250 ? 250 : initialHeight;
			}

		if( (value = optionsInfo.getOption( "xpos")) != null)
			{
			initialPosition.x = Integer.parseInt( value);
			}

		if( (value = optionsInfo.getOption( "ypos")) != null)
			{
			initialPosition.y = Integer.parseInt( value);
			}

		// check that the initial position is on screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		if( initialPosition.x >= screenSize.width || initialPosition.x < 0)
			initialPosition.x = (screenSize.width-initialSize.width)/2;
		if( initialPosition.y >= screenSize.height || initialPosition.y < 0)
			initialPosition.y = (screenSize.height-initialSize.height)/2;
		// If the window is larger than the screen the centered value goes negative, for example
		// (1280 - 1500) / 2 = -110, and the position falls back to
		// PreferenceConstants.DEFAULT_POSITION.
		if( initialPosition.x < 0 || initialPosition.y < 0)
			initialPosition = PreferenceConstants.DEFAULT_POSITION;

        // Stored as read; a missing userTime becomes the current time in seconds since the epoch.
        if( (value = optionsInfo.getOption( "lastSend")) != null)
            lastSend = value;
        if( (value = optionsInfo.getOption( "sendInterval")) != null)
            sendInterval = value;
        if( (value = optionsInfo.getOption( "userTime")) != null)
            userTime = new Long( Long.parseLong( value));
        else
            userTime = new Long( Calendar.getInstance().getTimeInMillis() / 1000);

        // The recognized-functions file is read whether or not an options file is given.
        FunctionsRecognizedDialog.readFunctionsFromFile();
		} // readExportOptions()

	// write out the options file
	protected void writeExportOptions()
		{
		// clearOptions comes first, so the saved file holds only the keys written below and drops
		// any others read earlier.
		if( optionsInfo != null)
			{
			optionsInfo.clearOptions();
			optionsInfo.setOption( "bgcolor", bgcolorString);
			optionsInfo.setOption( "fgcolor", fgcolorString);

			optionsInfo.setOption( "toolbarname", toolbarName);
			optionsInfo.setOption( "toolbardir", toolbarDirectory);
			optionsInfo.setOption( "toolbarfile", toolbarConfigFile);
			optionsInfo.setOption( "spacebar", ""+spacebarBehavior);

			optionsInfo.setOption( "autostretchy", ""+autoStretchy);
			optionsInfo.setOption( "autoitalics", ""+autoItalics);
            optionsInfo.setOption( "autofunctions", ""+autoFunctions);
			optionsInfo.setOption( "upperGreekNormal", ""+greekNormal);
			optionsInfo.setOption( "ddDoubleStruck", ""+ddDoubleStruck);
			optionsInfo.setOption( "autolinebreak", ""+autoLinebreak);
			optionsInfo.setOption( "linebreakwidth", linebreakWidth+"");
			optionsInfo.setOption( "dsilinebreakop", ""+dsiLinebreakOp);
			// Zoom is taken from the panel, so changes made while editing are saved even though
			// the zoomIndex field is not updated.
			optionsInfo.setOption( "zoomIndex", ""+editorPanel.getZoomIndex());

			optionsInfo.setOption( "helpExe", HelpInfo.getHelpExecutable());

			// Size and position are saved from the frame's current bounds, so the next start
			// opens the window where the user left it.
			initialSize = getSize();
			initialPosition = getLocation();
			optionsInfo.setOption( "width", ""+initialSize.width);
			optionsInfo.setOption( "height", ""+initialSize.height);
			optionsInfo.setOption( "xpos", ""+initialPosition.x);
			optionsInfo.setOption( "ypos", ""+initialPosition.y);

            // A missing lastSend is saved as today's date, formatted year-month-day.
            if( lastSend != null)
                optionsInfo.setOption( "lastSend", lastSend);
            else {
                SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");
                optionsInfo.setOption( "lastSend", format.format( Calendar.getInstance().getTime()));
                }
            // Fallbacks so these keys are always written: sendInterval "30", and userTime as the
            // current epoch seconds.
            if( sendInterval != null)
                optionsInfo.setOption( "sendInterval", sendInterval);
            else
                optionsInfo.setOption( "sendInterval", "30");
            if( userTime != null)
                optionsInfo.setOption( "userTime", userTime.toString());
            else
                optionsInfo.setOption( "userTime", new Long( Calendar.getInstance().getTimeInMillis() / 1000).toString());

            // A failed write is reported in an error dialog and closing continues.
            if( !optionsInfo.writeOptions())
                JOptionPane.showMessageDialog( this,
			        Messages.getString( "Can't save preference file: {0}", optionsInfo.getFile()),
			        Messages.getString( "Error"),
			        JOptionPane.ERROR_MESSAGE);
			}

        // The functions file is written even when there is no options file.
        if( !FunctionsRecognizedDialog.writeFunctions( this))
            JOptionPane.showMessageDialog( this,
		        Messages.getString( "Can't save functions file: {0}", FunctionsRecognizedDialog.getFunctionsFilePath()),
		        Messages.getString( "Error"),
		        JOptionPane.ERROR_MESSAGE);
		}

    /**
     * Returns null without a license; otherwise the panel renders the image from the arguments as
     * given.
     */
    public Image getEquationImage( int nType, int nTransparency,
                                    String strFG, String strBG,
                                    String strFontFamily, String strFontWeight,
                                    int nSpacing, int nLeadingFudge,
                                    int nPointSize, int nDPI) {
        if( callbackInfo == StyleEditorFrame.NO_LICENSE) return null;

        return editorPanel.getEquationImage( nType, nTransparency,
                strFG, strBG, strFontFamily, strFontWeight,
                nSpacing, nLeadingFudge, nPointSize, nDPI);
    }

	/**
	 * Returns an empty string without a license; nDouble is true only when it equals 1, and the
	 * final argument is always false.
	 */
	public String getFormattedMathML(	int nType,
										int nFormatOptions,
										int nDouble,
										String strIndentString,
										int nIndentLevel )
		{
        if( callbackInfo == StyleEditorFrame.NO_LICENSE) return "";

		return EquationUtilities.getFormattedMathML(
			editorPanel.getMathMLDocument(), nType, nFormatOptions,
			nDouble == 1, strIndentString, nIndentLevel, false);
		}

	public void setMathML( String mathmlString)
		{
        // Ignored without a license.
        if( callbackInfo == StyleEditorFrame.NO_LICENSE) return;

		editorPanel.setMathML( mathmlString);
		}

    /**
     * -1 while a licensed editor is open, then COMPLETED (1) or CANCELED (0) after closing;
     * NO_LICENSE (2) before or after a failed check.
     */
    public int getCallbackInfo () { return callbackInfo; }

	/**
	 * The dpi is converted to the panel's internal scale first; the height and ascent methods
	 * below do the same.
	 */
	public int getPreferredWidthAt( int dpi)
		{
		return editorPanel.getPreferredWidth(
			BoxUtilities.screenToInternalDPI( dpi));
		}

	public int getPreferredHeightAt( int dpi)
		{
		return editorPanel.getPreferredHeight(
			BoxUtilities.screenToInternalDPI( dpi));
		}

	public int getPreferredAscentAt( int dpi)
		{
		return editorPanel.getPreferredAscent(
			BoxUtilities.screenToInternalDPI( dpi));
		}

	// retrieve the background color
	public String getBackgroundColor()
		{ return bgcolorString; }

	// retrieve the foreground color
	public String getForegroundColor()
		{ return fgcolorString; }

	/**
	 * Returns the live object, not a copy, so changing it changes the field and can change
	 * default_size.
	 */
	public Dimension getInitialSize()
		{ return initialSize; }

	/**
	 * Used only by setSize in initUI and replaced by the frame's real size on close, so setting it
	 * after construction does not resize the window.
	 */
	public void setInitialSize( Dimension d)
		{ initialSize = d; }

	public Point getInitialPosition()
		{ return initialPosition; }

	/**
	 * Likewise replaced on close by the frame's actual location.
	 */
	public void setInitialPosition( Point p)
		{ initialPosition = p; }

	/**
	 * Null check because editorPanel is never created when init() returns early.
	 */
	protected void clearUndoStack()
		{
		if( editorPanel != null)
			{
			editorPanel.eqClearUndoInfo();
			editorPanel.disableUndoMenu();
			}
		}

	/**
	 editor panel that routes quit and about box requests to this frame
	 */

	private class MyEditorPanel extends StyleEditorPanel
		{
		/**
		 * Passes construction straight to StyleEditorPanel.
		 */
		MyEditorPanel( Handler handler, StyleConfigurationInfo config, OptionsInfo opt)
			{ super( handler, config, opt); }

        /**
         * Quitting from the panel takes the OK path, so the result is COMPLETED or CANCELED
         * depending on whether the equation is empty.
         */
        @Override
        public void eqQuit() { okButtonActionPerformed(); }
        
        /**
         * Calls the frame's overridable method so subclasses of the frame control the about box.
         */
        @Override
        protected void showAboutBox() { StyleEditorFrame.this.showAboutBox(); }
		}

	/**
	 * The about box is created once and reused, then centered over the frame; a frame at (100,100)
	 * of size 700x400 and a box of 300x200 puts the box at (300,200).
	 */
	protected void showAboutBox()
		{
		if( aboutBox == null)
			aboutBox = new StyleEditorAboutBox( this);

		Rectangle outerBounds = this.getBounds();
		Rectangle innerBounds = aboutBox.getBounds();
		aboutBox.setLocation(
			outerBounds.x + (outerBounds.width - innerBounds.width) / 2,
			outerBounds.y + (outerBounds.height - innerBounds.height) / 2);

		aboutBox.setVisible( true);
		}

	/**
		WindowAdapter for the frame
	*/
	private class EFWAdapter
		extends WindowAdapter
		{
		/**
		 * The configuration chooses whether the close box acts as OK or as Cancel; both paths
		 * dispose the frame, and the panel's error handler is closed afterwards.
		 */
		public void windowClosing( WindowEvent e)
			{
            if( configInfo.treatWindowClosingAsOK())
                okButtonActionPerformed();
            else
			    cancelButtonActionPerformed();
            closeErrorHandler();
			}
		/**
		 * Each activation gives focus back to the editor panel.
		 */
		public void windowActivated( WindowEvent e)
			{
			editorPanel.renewFocus();
			}
		}

	/**	
		ComponentAdapter to handle resizing of component
	*/
	private class EFCAdapter
		extends ComponentAdapter
		{
		/**
		 * Reacts only while the panel is visible: resizing repaints everything and moving closes
		 * toolbar submenus.
		 */
		public void componentResized( ComponentEvent e) {
			if( editorPanel.isVisible()) editorPanel.repaintAll();
			}
		public void componentMoved( ComponentEvent e) {
			if( editorPanel.isVisible()) editorPanel.hideToolbarSubMenus();
			}
		}


    /**
     * Waits on a MediaTracker so the icon is fully loaded before setIconImage; an interruption is
     * swallowed and the image is returned as far as it got.
     */
    private Image loadImageFromData() {
		GIFData gd = new GIFData();
        gd.setInts( imageData, numBytes);
		Image img = gd.getImage();
		try
			{
			MediaTracker mt = new MediaTracker( this);
			mt.addImage( img, 0);
			mt.waitForID( 0);
			}
		catch( InterruptedException e) {} // interrupted while loading
		return img;
	    }

    // pass the product and timing data to VersionCheck and run the check
    private void versionCheck() {
        // set the VersionCheck vars
        VersionCheck.setDS_Product( "MATHFLOWSDK");
        VersionCheck.setDS_ProdVer( VersionInfo.getVersion());
        VersionCheck.setDS_OS( SystemInfo.OS_NAME.toUpperCase().substring( 0, 3));
        VersionCheck.setDS_OSVer( SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime( userTime.toString());
        VersionCheck.setLastSend( lastSend);
        VersionCheck.setSendInterval( sendInterval);

        // make call
        String result = VersionCheck.versionCheck( lastSend, sendInterval);
        if( result != null) lastSend = result;
        }

    /**
     * Forwards to the handler built in init().
     */
    public void setDefaultStatus( String status) {
        handler.setDefaultStatus( status);
    }

    public void setDefaultEquationStyle( String textfontName, int textfontSize, String textfontStyle, String textfontVariant) {
        editorPanel.setDefaultEquationStyle( textfontName, textfontSize, textfontStyle, textfontVariant);
    }
    
    /**
     * Sets the process-wide default font in FontBroker, then sets the panel's point size from the
     * font size converted to the internal scale.
     */
    public void setDefaultEquationFont( Font font) {
        FontBroker.setDefaultFont(font);
        editorPanel.setPointSize( BoxUtilities.screenToInternalDPI( font.getSize()));
    }

    /**
     * Reports the panel's value without conversion.
     */
    public int getScreenFontSize() {
        return editorPanel.getScreenFontSize();
    }

}  // end StyleEditorFrame
