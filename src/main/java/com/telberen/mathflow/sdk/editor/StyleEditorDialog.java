package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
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
import javax.swing.JDialog;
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
 * Main dialog box for the Style Editor.
 *   This class implements several simple convenience methods
 * which allow other applications to communicate with the equation editor.
 * These include:
 *<UL>
 *<LI>  setMathML - sets the edited equation to have the MathML
 * given as its argument
 *<LI>  getFormattedMathML - returns a String that contains the MathML
 * that represents the equation
 *<LI>  processCommandID - takes an integer command id and passes it on
 * to the editor panel
 *</UL>
 *   The class constructors take the following arguments:
 *<UL>
 *<LI>  A <B><TT>JFrame</TT></B> or <B><TT>JDialog</TT></B> object that is
 * the parent of the dialog window.
 *<LI>  A host <B><TT>Object</TT></B> that represents the calling application.
 *<LI>  The license string
 *<LI>  The license level (integer)
 *<LI>  Optionally, a <B><TT>StyleConfigurationInfo</TT></B> object, which configures the
 * Style Editor (for example whether OK/Cancel buttons are shown).
 *<LI>  Optionally, an <B><TT>OptionsInfo</TT></B> object, where the editor's preferences are stored.
 *</UL>
 */
public class StyleEditorDialog
    extends JDialog
    implements EditTopWindow, AttributeConstants, CommandIDConstants, LicenseConstants {

  static { UIManager.initMathFlowLookAndFeel(); }

  ////////////////////////////////////////////////////////////

  private Handler handler;

  private Object host;
  private LicenseSource licenseSource;
  private StyleEditorPanel editorPanel;
  private StyleEditorJMenu styleMenu;
  private StyleEditorAboutBox aboutBox;

  /**
   * A custom toolbar is named "custom" and also needs toolbarConfigFile.
   */
  private String toolbarName = "#standard";
  private String toolbarConfigFile = "";
  private String toolbarDirectory = PreferenceConstants.DEFAULT_PAL_TOOLBAR_DIRECTORY;
  private final String default_backcolor_str = "#ffffff";
  private final String default_forecolor_str = "#000000";
  private final Dimension default_size = new Dimension(700, 400); 
  private final Point default_position = new Point(10, 10); 
  private String bgcolorString = default_backcolor_str;
  private String fgcolorString = default_forecolor_str;

  /**
   * This refers to default_size and default_position themselves, so readExportOptions changes
   * those objects in place. writeExportOptions sets both from the dialog's bounds and saves them.
   */
  private Dimension initialSize = default_size;
  private Point initialPosition = default_position;

  private int spacebarBehavior = 0;
  private boolean autoStretchy = true;		// StyleEditor enables autoStretchy by default
  private boolean autoItalics = true;		// ... and autoItalics ...
  private boolean autoFunctions = true;		// ... and autoFunctions ...
  private boolean greekNormal = true;		// ... and uppercaseGreekNormal ...
  private boolean ddDoubleStruck = false;  // ... and ddDoubleStruck off
  private int zoomIndex = 2;			// default zoomIndex is 2
  private boolean autoLinebreak = true;
  private int linebreakWidth = 300;
  private boolean dsiLinebreakOp = false;

  /**
   * Starts as NO_LICENSE. A passing license check sets it to -1, and OK or Cancel replaces that,
   * so getCallbackInfo returns -1 while the dialog has not yet been closed.
   */
  private int callbackInfo = 2;
  public final static int CANCELED = 0;
  public final static int COMPLETED = 1;
  public final static int NO_LICENSE = 2;

  private String errorString = "";

  private OptionsInfo optionsInfo;
  private StyleConfigurationInfo configInfo;

  private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
  private static final String PREF_FILENAME = ".stylerc2";

  ////////////////////////////////////////////////////////////
  private String lastSend;
  private String sendInterval;
  /**
   * Seconds since the epoch, not milliseconds.
   */
  private Long userTime; // time of first use, in seconds since the epoch

  /**
   * Shared by every dialog built without its own OptionsInfo. The file is ".stylerc2" in the
   * user's home directory.
   */
  private static final OptionsInfo DEFAULT_OPTIONS =
  new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);

  private static final StyleConfigurationInfo DEFAULT_CONFIG =
  new StyleConfigurationInfo();

  public StyleEditorDialog(JFrame parent, Object host,
                           String licensestr, int product) throws LicenseException {
    this(parent, host, licensestr, product, DEFAULT_CONFIG, DEFAULT_OPTIONS);
  }

  public StyleEditorDialog(JFrame parent, Object host,
                           String licenseStr, int product, StyleConfigurationInfo configInfo) throws LicenseException {
    this(parent, host, licenseStr, product, configInfo, DEFAULT_OPTIONS);
  }

  public StyleEditorDialog(JFrame parent, Object host,
                           String licenseStr, int product, OptionsInfo optionsInfo) throws LicenseException {
    this(parent, host, licenseStr, product, DEFAULT_CONFIG, optionsInfo);
  }

  public StyleEditorDialog(JFrame parent, Object host,
                           String licenseStr, int product, StyleConfigurationInfo configInfo, OptionsInfo optionsInfo) throws LicenseException {
    // DOCUMENT_MODAL blocks only the windows of the parent's document, not every window in the
    // application.
    super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL);
    // The version info is set only when no product has been set yet, so a value set earlier by the
    // host is kept.
    if (DSIProductInfo.getProduct() == -1) {
      DSIProductInfo.setVersionInfo(6, 0);
    }
    this.host = host;
    this.configInfo = configInfo;
    this.optionsInfo = optionsInfo;
    licenseSource = new LicenseSource(licenseStr, product);
    checkLicense(licenseSource);
    init();
  }

  public StyleEditorDialog(JDialog parent, Object host,
                           String licenseStr, int product) throws LicenseException {
    this(parent, host, licenseStr, product, DEFAULT_CONFIG, DEFAULT_OPTIONS);
  }

  public StyleEditorDialog(JDialog parent, Object host,
                           String licenseStr, int product, StyleConfigurationInfo configInfo) throws LicenseException {
    this(parent, host, licenseStr, product, configInfo, DEFAULT_OPTIONS);
  }

  public StyleEditorDialog(JDialog parent, Object host,
                           String licenseStr, int product, OptionsInfo optionsInfo) throws LicenseException {
    this(parent, host, licenseStr, product, DEFAULT_CONFIG, optionsInfo);
  }

  public StyleEditorDialog(JDialog parent, Object host,
                           String licenseStr, int product, StyleConfigurationInfo configInfo, OptionsInfo optionsInfo) throws LicenseException {
    super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL);
    if (DSIProductInfo.getProduct() == -1) {
      DSIProductInfo.setVersionInfo(6, 0);
    }
    this.host = host;
    this.configInfo = configInfo;
    this.optionsInfo = optionsInfo;
    licenseSource = new LicenseSource(licenseStr, product);
    checkLicense(licenseSource);
    init();
  }

  private void checkLicense(LicenseSource licenseSource) throws LicenseException {
    LicenseInterface licenseAdapter = licenseSource.getLicenseInstance();
    int status = licenseAdapter.getLicenseStatus("StyleEditor");

    // Only status 3 lets construction continue. Every other status sets NO_LICENSE and throws. The
    // exception code is 1 only in the default branch and 0 otherwise.
    switch (status) {
      case 3:
	callbackInfo = -1;
	break;
      case 0:
	callbackInfo = NO_LICENSE;
	errorString = Messages.getString("The license for {0} is invalid", "Style Editor") + "\n";
	throw new LicenseException(errorString, 0);

      case 2:
	callbackInfo = NO_LICENSE;
	errorString = Messages.getString("The license for {0} could not be checked out", "Style Editor") + "\n";
	throw new LicenseException(errorString, 0);
      default:
	callbackInfo = NO_LICENSE;
	errorString = Messages.getString("The license for {0} has expired", "Style Editor") + "\n";
	throw new LicenseException(errorString, 1);
    }
  }

  /**
   * The handler must exist before initUI, because createEditorPanel passes it to the panel.
   * Options are read first so that updateEditorPanel and setSize see the stored values.
   */
  private void init() {
    if (callbackInfo == NO_LICENSE) return;

    if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2) {
      if (SystemInfo.OS_NAME.startsWith("windows")) {
	UIConstants.initWindowsMenuFont();
	UIConstants.initWindowsMenuColor();
      }
    }

    FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
    FontBroker.setFontModel(2);

    handler = new Handler();
    handler.setParameters(this, null);

    readExportOptions();
    initUI();
  }

  private void initUI() {
    setTitle("MathFlow SDK");
    setFont(UIConstants.EDITOR_FONT);
    // Set layout manager:
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    editorPanel = createEditorPanel();
    // The created panel is replaced by the content pane it returns for this window, and every
    // later call uses that returned panel.
    editorPanel = (StyleEditorPanel) editorPanel.getContentPane(this);

    editorPanel.setHost(host);
    updateEditorPanel();
    contentPane.add(editorPanel, BorderLayout.CENTER);

    if (configInfo.includeButtons()) {
      JPanel buttonPanel = createButtonPanel();
      buttonPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    // Popups become heavyweight for the whole application, so menus are not hidden beneath
    // heavyweight AWT components.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);

    // Must follow the panel assignment, because createEditorMenu passes editorPanel to the menu.
    styleMenu = createEditorMenu();
    styleMenu.initMenu(UIConstants.MENU_FONT);
    editorPanel.setEditorMenu(styleMenu);

    setSize(initialSize);
    setLocation(initialPosition);

    // Entering the dialog with the mouse closes any open toolbar submenus.
    addMouseListener(
		     new MouseAdapter() {
		     public void mouseEntered(MouseEvent evt) {
		     editorPanel.hideToolbarSubMenus();
		     }
		     }
                     );

    // Focus on the dialog is handed on to the editor panel.
    addFocusListener(
		     new FocusAdapter() {
		     public void focusGained(FocusEvent evt) {
		     editorPanel.renewFocus();
		     }
		     }
                     );

    addWindowListener(new EFWAdapter());
    addComponentListener(new EFCAdapter());
    // The close box does nothing by itself. EFWAdapter.windowClosing turns it into OK or Cancel,
    // and both of those dispose the dialog.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  protected StyleEditorPanel createEditorPanel() {
    return new MyEditorPanel(handler, configInfo, optionsInfo);
  }

  protected StyleEditorJMenu createEditorMenu() {
    return new StyleEditorMenu(this, editorPanel);
  }

  /**
   * Pushes the values from readExportOptions, or the field defaults, into a newly built panel.
   */
  private void updateEditorPanel() {
    editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile);
    editorPanel.setZoomIndex(zoomIndex);
    editorPanel.setSpacebarBehavior(spacebarBehavior);
    editorPanel.setAutoStretchy(autoStretchy);
    editorPanel.setAutoItalics(autoItalics);
    editorPanel.setAutoFunctions(autoFunctions);
    editorPanel.setUpperGreekNormal(greekNormal);
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth);
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    JButton okButton = new MathFlowStandardButton(Messages.getString("OK"));
    JButton cancelButton = new MathFlowStandardButton(Messages.getString("Cancel"));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    okButton.addActionListener(
			       new ActionListener() {
			       public void actionPerformed(ActionEvent evt) {
			       okButtonActionPerformed();
			       }
			       }
                               );
    cancelButton.addActionListener(
				   new ActionListener() {
				   public void actionPerformed(ActionEvent evt) {
				   cancelButtonActionPerformed();
				   }
				   }
                                   );

    return buttonPanel;
  }

  public void show() {
    // Without a license, only an error message is shown and the dialog stays hidden.
    if (callbackInfo == NO_LICENSE) {
      JOptionPane.showMessageDialog(this, errorString, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    super.show();
  }

  void cancelButtonActionPerformed() {
    editorPanel.returnToNormalMode();
    callbackInfo = CANCELED;

    closeEditorWindow();
  }

  void okButtonActionPerformed() {
    editorPanel.returnToNormalMode();
    // An empty equation is reported as CANCELED even though OK was pressed. returnToNormalMode
    // runs first so the document read is the final one.
    if (EquationUtilities.isEquationEmpty(editorPanel.getMathMLDocument())) {
      callbackInfo = CANCELED;
    } else {
      callbackInfo = COMPLETED;
    }
    closeEditorWindow();
  }

  /**
   * The license is checked in and the preferences written before dispose. The written zoom index
   * comes from the live editor panel.
   */
  protected void closeEditorWindow() {
    LicenseInterface licenseAdapter = licenseSource.getLicenseInstance();
    if (licenseAdapter != null)
      licenseAdapter.checkInLicense("StyleEditor");

    writeExportOptions();
    dispose();
  }

  /**
   * Each value is stored for saving and also pushed to the live panel. The double-struck setting
   * goes to FontMapper, which is static, so it applies beyond this dialog.
   */
  public void setEditingPreferences(int spacebarBehavior, boolean autoStretchy,
      boolean autoItalics, boolean autoFunctions, boolean greekNormal, boolean ddDoubleStruck) {
    this.spacebarBehavior = spacebarBehavior;
    this.autoStretchy = autoStretchy;
    this.autoItalics = autoItalics;
    this.autoFunctions = autoFunctions;
    this.greekNormal = greekNormal;
    this.ddDoubleStruck = ddDoubleStruck;

    editorPanel.setSpacebarBehavior(spacebarBehavior);
    editorPanel.setAutoStretchy(autoStretchy);
    editorPanel.setAutoItalics(autoItalics);
    editorPanel.setAutoFunctions(autoFunctions);
    editorPanel.setUpperGreekNormal(greekNormal);
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
  }
  /**
   * Returns the set spacebar behavior.
   *
   * @return The spacebar behavior in use.
   */
  public int getSpacebarBehavior() {
    return spacebarBehavior;
  }

  /**
   * Returns the set setting or unsetting autoStretchy.
   *
   * @return True if autoStretchy enabled, false otherwise.
   */
  public boolean getAutoStretchy() {
    return autoStretchy;
  }

  /**
   * Returns the set setting or unsetting autoItalics.
   *
   * @return True if autoItalics enabled, false otherwise.
   */
  public boolean getAutoItalics() {
    return autoItalics;
  }

  /**
   * Returns the set setting or unsetting autoFunctions.
   *
   * @return True if autoFunctions enabled, false otherwise.
   */
  public boolean getAutoFunctions() {
    return autoFunctions;
  }

  /**
   * Returns setting on uppercaseGreekNormal.
   *
   * @return True if uppercaseGreekNormal is set, false otherwise.
   */
  public boolean getUpperGreekNormal() {
    return greekNormal;
  }

  /**
   * Returns setting on DifferentialDDoubleStruck.
   *
   * @return True if DifferentialDDoubleStruck is set, false otherwise.
   */
  public boolean getDifferentialDDoubleStruck() {
    return ddDoubleStruck;
  }

  public void setToolbarPreferences(String toolbarName, String cfgFile) {
    // Acts when the name changes, and always for "custom", since a custom toolbar can switch
    // config file under the same name. The fields change only when the panel accepts the toolbar.
    if (!this.toolbarName.equals(toolbarName)
        || this.toolbarName.equals("custom")) {
      if (editorPanel.setToolbarNameAndConfig(toolbarName, cfgFile, true)) {
	this.toolbarName = toolbarName;
	this.toolbarConfigFile = cfgFile;
      }
    }
  }

  /**
   * Returns the name of the toolbar the user is currently editing.
   *
   * @return The toolbar name in use.
   */
  public String getToolbarName() {
    return toolbarName;
  }

  /**
   * Returns the toolbar configuration file in use
   * (if a "custom" toolbar).
   *
   * @return The pathname of the toolbar config file in use.
   */
  public String getToolbarConfigFile() {
    return toolbarConfigFile;
  }

  public String loadToolbarConfigFile(int index) {
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(new File(toolbarDirectory));

    int returnVal = chooser.showOpenDialog(this);
    String toolbarPath = null;

    // The chosen directory is kept for the next open dialog and saved on close. Cancelling returns
    // null and leaves the directory unchanged.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      toolbarDirectory = chooser.getCurrentDirectory().getAbsolutePath();
      toolbarPath = chooser.getSelectedFile().getAbsolutePath();
    }

    return toolbarPath;
  }

  public Color getSchemeColor() {
    return UIConstants.MAIN_PANEL_BACKGROUND;
  }

  public Color getSchemeColorDark() {
    return UIConstants.BUTTON_PANEL_BACKGROUND;
  }

  public void repaintEquation() {
    editorPanel.forceRepaintEquation();
  }

  /**
   * Passes a command ID integer on to the editor panel.
   *
   * @param commandID The command ID integer.
   */
  public void processCommandID(int commandID) {
    editorPanel.processCommandID(commandID);
  }

  public boolean isAutoLinebreakEnabled() {
    return autoLinebreak;
  }

  public int getLinebreakWidth() {
    return linebreakWidth;
  }

  public boolean isDSILinebreakOpEnabled() {
    return dsiLinebreakOp;
  }

  /**
   * Stored for saving on close and applied to the panel at once.
   */
  public void setLinebreakPreferences(boolean autoLinebreak,
				      int linebreakWidth, boolean dsiLinebreakOp) {
    this.autoLinebreak = autoLinebreak;
    this.linebreakWidth = linebreakWidth;
    this.dsiLinebreakOp = dsiLinebreakOp;

    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth);
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
  }

  public void closeErrorHandler() {
    editorPanel.closeErrorHandler();
  }

  protected void readExportOptions() {
    // With no OptionsInfo, the field defaults stay and only the recognized-functions file is read.
    if (optionsInfo != null) {
      optionsInfo.readOptions();

      String opt;

      opt = optionsInfo.getOption("bgcolor");
      if (opt != null)
	bgcolorString = opt;

      opt = optionsInfo.getOption("fgcolor");
      if (opt != null)
	fgcolorString = opt;

      opt = optionsInfo.getOption("toolbarname");
      if (opt != null)
	toolbarName = opt;

      opt = optionsInfo.getOption("toolbardir");
      if (opt != null)
	toolbarDirectory = opt;

      opt = optionsInfo.getOption("toolbarfile");
      if (opt != null)
	toolbarConfigFile = opt;

      opt = optionsInfo.getOption("spacebar");
      if (opt != null)
	spacebarBehavior = Integer.parseInt(opt);

      opt = optionsInfo.getOption("autostretchy");
      // Any stored value other than exactly "true", including "TRUE", reads as false.
      if (opt != null)
	autoStretchy = opt.equals("true");

      opt = optionsInfo.getOption("autoitalics");
      if (opt != null)
	autoItalics = opt.equals("true");

      opt = optionsInfo.getOption("autofunctions");
      if (opt != null)
	autoFunctions = opt.equals("true");

      opt = optionsInfo.getOption("upperGreekNormal");
      if (opt != null)
	greekNormal = opt.equals("true");

      opt = optionsInfo.getOption("ddDoubleStruck");
      if (opt != null)
	ddDoubleStruck = opt.equals("true");

      opt = optionsInfo.getOption("autolinebreak");
      if (opt != null)
	autoLinebreak = opt.equals("true");

      opt = optionsInfo.getOption("linebreakwidth");
      if (opt != null) {
	try {
	  // A width that is not a number is ignored and the current width is kept.
	  linebreakWidth = Integer.parseInt(opt);
	} catch (NumberFormatException nfex) {
	}
      }

      opt = optionsInfo.getOption("dsilinebreakop");
      if (opt != null)
	dsiLinebreakOp = opt.equals("true");

      opt = optionsInfo.getOption("zoomIndex");
      if (opt != null)
	zoomIndex = Integer.parseInt(opt);

      opt = optionsInfo.getOption("helpExe");
      if (opt != null)
	HelpInfo.setHelpExecutable(opt);

      opt = optionsInfo.getOption("width");
      if (opt != null) {
	int width = Integer.parseInt(opt);
	// Stored sizes are clamped to at least 350 by 250. A stored width of 200 becomes 350.
	initialSize.width = (width < 350) ? 350 : width;
      }

      opt = optionsInfo.getOption("height");
      if (opt != null) {
	int height = Integer.parseInt(opt);
	initialSize.height = (height < 250) ? 250 : height;
      }

      opt = optionsInfo.getOption("xpos");
      if (opt != null)
	initialPosition.x = Integer.parseInt(opt);

      opt = optionsInfo.getOption("ypos");
      if (opt != null)
	initialPosition.y = Integer.parseInt(opt);
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Coordinates at or past the screen edge, or negative, are replaced by a centered one.
      // Example: a 1920-pixel-wide screen, width 700 and a stored xpos of 2000 give x = (1920 -
      // 700) / 2 = 610.
      if (initialPosition.x >= screenSize.width || initialPosition.x < 0)
	initialPosition.x = (screenSize.width - initialSize.width) / 2;
      if (initialPosition.y >= screenSize.height || initialPosition.y < 0)
	initialPosition.y = (screenSize.height - initialSize.height) / 2;

      // Centering goes negative when the window is larger than the screen (width 2000 on a 1920
      // screen gives -40), so the preference default position is used instead.
      if (initialPosition.x < 0 || initialPosition.y < 0)
	initialPosition = PreferenceConstants.DEFAULT_POSITION;

      // Read in version check variables
      opt = optionsInfo.getOption("lastSend");
      if (opt != null)
        lastSend = opt;

      opt = optionsInfo.getOption("sendInterval");
      if (opt != null)
	sendInterval = opt;

      opt = optionsInfo.getOption("userTime");
      if (opt != null)
        userTime = new Long(Long.parseLong(opt));
      else
        // First time run
        userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000L);
    }
    // Read in functions recorded from previous sessions
    FunctionsRecognizedDialog.readFunctionsFromFile();
  }

  protected void writeExportOptions() {
    if (optionsInfo != null) {
      // Clearing first means the file holds exactly the keys written below, and any other stored
      // key is dropped.
      optionsInfo.clearOptions();
      optionsInfo.setOption("bgcolor", bgcolorString);
      optionsInfo.setOption("fgcolor", fgcolorString);

      optionsInfo.setOption("toolbarname", toolbarName);
      optionsInfo.setOption("toolbardir", toolbarDirectory);
      optionsInfo.setOption("toolbarfile", toolbarConfigFile);

      optionsInfo.setOption("spacebar", spacebarBehavior + "");
      optionsInfo.setOption("autostretchy", autoStretchy + "");
      optionsInfo.setOption("autoitalics", autoItalics + "");
      optionsInfo.setOption("autofunctions", autoFunctions + "");
      optionsInfo.setOption("upperGreekNormal", greekNormal + "");
      optionsInfo.setOption("ddDoubleStruck", ddDoubleStruck + "");
      optionsInfo.setOption("autolinebreak", autoLinebreak + "");
      optionsInfo.setOption("linebreakwidth", linebreakWidth + "");
      optionsInfo.setOption("dsilinebreakop", dsiLinebreakOp + "");

      // The zoom is read from the panel rather than the zoomIndex field, because the field only
      // holds the value loaded at startup.
      optionsInfo.setOption("zoomIndex", editorPanel.getZoomIndex() + "");
      optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());
      // Size and position come from the dialog's current bounds, as the user left them.
      initialSize = getSize();
      initialPosition = getLocation();
      optionsInfo.setOption("width", initialSize.width + "");
      optionsInfo.setOption("height", initialSize.height + "");
      optionsInfo.setOption("xpos", initialPosition.x + "");
      optionsInfo.setOption("ypos", initialPosition.y + "");

      // Each version-check value falls back to a default when none was read: today's date as
      // yyyy-MM-dd, an interval of "30", and the current time in whole seconds.
      if (lastSend != null)
        optionsInfo.setOption("lastSend", lastSend);
      else {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd");
        optionsInfo.setOption("lastSend", stamp.format(Calendar.getInstance().getTime()));
      }

      if (sendInterval != null)
        optionsInfo.setOption("sendInterval", sendInterval);
      else
	optionsInfo.setOption("sendInterval", "30");

      if (userTime != null)
        optionsInfo.setOption("userTime", userTime.toString());
      else
        optionsInfo.setOption("userTime",
			      new Long(Calendar.getInstance().getTimeInMillis()/1000L).toString());

      // A failed write is reported to the user. The functions file below is still written.
      if (!optionsInfo.writeOptions()) {
        JOptionPane.showMessageDialog(this,
            Messages.getString("Can't save preference file: {0}", optionsInfo.getFile()),
            Messages.getString("Error"),
            JOptionPane.ERROR_MESSAGE);
      }
    }

    // Write recorded functions to file
    if (!FunctionsRecognizedDialog.writeFunctions(this)) {
      JOptionPane.showMessageDialog(this,
        Messages.getString("Can't save functions file: {0}", FunctionsRecognizedDialog.getFunctionsFilePath()),
        Messages.getString("Error"),
        JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Returns an equation image produced by the editor panel with the
   * given type, transparency, color, font, spacing, size and resolution.
   *
   * @return An image, or null if no license is available.
   */
  public Image getEquationImage(int nType, int nTransparency,
      String strFG, String strBG, String strFontFamily, String strFontWeight,
				 int nSpacing, int nLeadingFudge, int nPointSize, int nDPI) {
    // Without a license no image is made and null is returned.
    if (callbackInfo == NO_LICENSE) return null;
    return editorPanel.getEquationImage(
      nType, nTransparency,
      strFG, strBG, strFontFamily, strFontWeight,
      nSpacing, nLeadingFudge, nPointSize, nDPI);
  }

  /**
   * Returns a formatted string of MathML for the current equation.
   *
   * @param nType 0 for presentation MathML, 2 for content MathML.
   * @param nFormatOptions The formatting options.
   * @param nDouble 1 to double-escape the MathML,
   * any other value otherwise.
   * @param strIndentString The string that indents each level.
   * @param nIndentLevel The indent level of the outermost element.
   *
   * @return Formatted MathML string, or an empty String if no license is available.
   */
  public String getFormattedMathML(int nType, int nFormatOptions, int nDouble,
				   String strIndentString, int nIndentLevel) {
    if (callbackInfo == NO_LICENSE) return "";
    return EquationUtilities.getFormattedMathML(
					editorPanel.getMathMLDocument(),
				      nType, nFormatOptions, nDouble == 1,
				       strIndentString, nIndentLevel, false);
  }

  public void setMathML(String mathML) {
    if (callbackInfo == NO_LICENSE) return;
    editorPanel.setMathML(mathML);
  }

  /**
   * Returns an integer indicating how the user terminated
   * the dialog. The constants are defined in this class:
   * <ul>
   *<LI>  0 - CANCELED
   *<LI>  1 - COMPLETED
   *<LI>  2 - NO_LICENSE
   * </ul>
   * @return An integer callback constant describing return status.
   */
  public int getCallbackInfo() {
    return callbackInfo;
  }

  /**
   * Returns the preferred width of the equation, in pixels, when
   * displayed at a given DPI.
   *
   * @param dpi int specified DPI rate.
   * @return The preferred width at the given DPI.
   */
  public int getPreferredWidthAt(int dpi) {
    // The screen DPI is converted to the internal DPI before the panel measures the equation.
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(dpi));
  }

  /**
   * Returns the preferred height of the equation, in pixels, when
   * displayed at a given DPI.
   *
   * @param dpi int specified DPI rate.
   * @return The preferred height at the given DPI.
   */
  public int getPreferredHeightAt(int dpi) {
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(dpi));
  }

  /**
   * Returns the preferred ascent of the equation, in pixels, when
   * displayed at a given DPI.
   *
   * @param dpi int specified DPI rate.
   * @return The preferred ascent at the given DPI.
   */
  public int getPreferredAscentAt(int dpi) {
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(dpi));
  }

  public String getBackgroundColor() { return bgcolorString; }

  public String getForegroundColor() { return fgcolorString; }

  public Dimension getInitialSize() { return initialSize; }

  public void setInitialSize(Dimension sz) { this.initialSize = sz; }

  public Point getInitialPosition() { return initialPosition; }

  public void setInitialPosition(Point pt) { this.initialPosition = pt; }

  protected void clearUndoStack() {
    if (editorPanel != null) {
      editorPanel.eqClearUndoInfo();
      editorPanel.disableUndoMenu();
    }
  }

  protected void showAboutBox() {
    // The about box is created once and then reused.
    if (aboutBox == null) {
      aboutBox = new StyleEditorAboutBox(this);
    }
    Rectangle r1 = getBounds();
    Rectangle r2 = aboutBox.getBounds();
    // Centers the about box over this dialog. Example: a dialog at x 10 and width 700 with a box
    // 300 wide puts the box at x 210.
    aboutBox.setLocation(r1.x + (r1.width - r2.width)/2, r1.y + (r1.height - r2.height)/2);
    aboutBox.setVisible(true);
  }

  // Passes product and platform information to VersionCheck and records the new last send date
  private void versionCheck() {
    VersionCheck.setDS_Product("MATHFLOWSDK");
    VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
    VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
    VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
    VersionCheck.setDS_UserTime(userTime.toString());
    VersionCheck.setLastSend(lastSend);
    VersionCheck.setSendInterval(sendInterval);
    String result = VersionCheck.versionCheck(lastSend, sendInterval);
    if (result != null) lastSend = result;
  }

  /**
  * Set the default status text.
  *
  * @param s The default status text.
  */
  public void setDefaultStatus(String s) {
    handler.setDefaultStatus(s);
  }

  public void setDefaultEquationStyle(String name, int size, String style, String weight) {
    editorPanel.setDefaultEquationStyle(name, size, style, weight);
  }

  /**
  * Set the default equation font from the java Font passed in,
  * and use its size as the editor's point size.
  */
  public void setDefaultEquationFont(Font font) {
    // Sets the font in FontBroker, which is static, and uses the font's size, converted to
    // the internal scale, as the panel's point size.
    FontBroker.setDefaultFont(font);
    editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(font.getSize()));
  }

  /**
   * Retrieve the screen font size from the editor panel.
   *
   * @return the current screen font's size
   */
  public int getScreenFontSize() {
    return editorPanel.getScreenFontSize();
  }

  ////////////////////////////////////////////////////////////
  // inner classes for event handling
  ////////////////////////////////////////////////////////////

  // Inner class for custom StyleEditorPanel.
  private class MyEditorPanel extends StyleEditorPanel {
    MyEditorPanel(Handler handler, StyleConfigurationInfo configInfo, OptionsInfo optionsInfo) {
      super(handler, configInfo, optionsInfo);
    }

    /**
     * Called to process the Quit command.
     */
    public void eqQuit() {
      // Quit from the editor behaves like pressing OK, including the empty-equation rule.
      okButtonActionPerformed();
    }

    protected void showAboutBox() {
      StyleEditorDialog.this.showAboutBox();
    }
  }

  // Adapter for editor window events.
  private class EFWAdapter
    extends WindowAdapter {

    /**
     * A close from the window frame counts as OK or Cancel, depending on the configuration.
     */
    public void windowClosing(WindowEvent evt) {
      if (configInfo.treatWindowClosingAsOK())
	okButtonActionPerformed();
      else
	cancelButtonActionPerformed();
      // The error handler is closed after the OK or Cancel path has run.
      closeErrorHandler();
    }

    public void windowActivated(WindowEvent evt) {
      editorPanel.renewFocus();
    }

    private boolean shouldCallNotify = true;

    /**
    * Called when the window is first put on the screen.
    */
    public void windowOpened(WindowEvent evt) {
      // The first-show setup runs at most once for this adapter, even if windowOpened fires again.
      if (shouldCallNotify) {
	editorPanel.notifyComponentShown();
	editorPanel.updateAll();
	editorPanel.renewFocus();
	shouldCallNotify = false;
      }

      String defStyle = configInfo.getDefaultStyle();
      if (defStyle != null && StylesManager.isMathVariantLabel(defStyle))
	editorPanel.insertDefaultStyle(defStyle);

      // The undo history is cleared after the default style is inserted, so that insertion cannot
      // be undone.
      clearUndoStack();

      Clipboard cb = editorPanel.getSystemClipboard();
      // Paste is disabled when there is no clipboard or it holds nothing.
      if (cb == null || cb.getContents(null) == null)
	editorPanel.disablePasteMenu();
    }
  }


  // Adapter for editor component events.
  private class EFCAdapter
        extends ComponentAdapter {
    public void componentResized(ComponentEvent e) {
      // Resizes and moves are passed on only while the panel is visible.
      if (editorPanel.isVisible())
	editorPanel.repaintAll();
    }

    public void componentMoved(ComponentEvent e) {
      if (editorPanel.isVisible())
	editorPanel.hideToolbarSubMenus();
    }

  }

} // class StyleEditorDialog
