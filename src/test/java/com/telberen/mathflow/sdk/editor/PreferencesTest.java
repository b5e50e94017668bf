/*
 * Tests the editing, line-break, toolbar, function-list, status, version and help settings. They
 * are set through applet parameters, through grouped setters and one at a time, then read back
 * through the getters, the JTextArea and the toolbar found in the component tree. Each test opens
 * its own applet, and all windows are closed afterwards.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import welmefen.app.StyleEditorPanel;

public class PreferencesTest
{
	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void theParametersReachTheGettersAndTheEngine() throws Exception
	{
		StyleEditorApplet applet = open("spacebarBehavior=2", "autoStretchy=false", "autoItalics=FALSE",
			"recognizeCommonFunctions=false", "upperGreekNormal=false", "ddDoubleStruck=true", "autolinebreak=TRUE",
			"linebreakwidth=wide", "dsilinebreakop=true", "commonFunctionsList=sinh,cosh", "enableUnsignedClipboard=false");
		onEdt(() -> {
			assertEquals(2, applet.getSpacebarBehavior());
			assertFalse(applet.getAutoStretchy());
			assertFalse(applet.getAutoItalics());
			assertFalse(applet.getAutoFunctions());
			assertFalse(applet.getUpperGreekNormal());
			assertTrue(applet.getDifferentialDDoubleStruck());
			// only the exact "true" turns line breaking on
			assertFalse(applet.isAutoLinebreakEnabled());
			assertFalse(find(applet, JTextArea.class).getLineWrap());
			// A width that is not a number, wide here, leaves the line-break width at 300.
			assertEquals(300, applet.getLinebreakWidth());
			assertTrue(applet.isDSILinebreakOpEnabled());
			assertEquals("sinh,cosh", applet.getCommonFunctionsList());
			// With enableUnsignedClipboard false, the panel's clipboard is not the system
			// clipboard.
			assertNotSame(Toolkit.getDefaultToolkit().getSystemClipboard(),
				find(applet, StyleEditorPanel.class).getSystemClipboard());
		});
	}

	@Test
	public void theToolbarIsPredefinedOrMadeFromMarkup() throws Exception
	{
		StyleEditorApplet applet = open("usePredefinedToolbar=#basic");
		assertEquals("#basic", onEdt(applet::getToolbarName));
		// The #basic toolbar has three components.
		assertEquals(3, (int) onEdt(() -> find(applet, JToolBar.class).getComponentCount()));
		closeWindows();
		// Both an unknown toolbar name and toolbar markup that fails to parse leave the #standard
		// toolbar.
		assertEquals("#standard", onEdt(open("usePredefinedToolbar=#fancy")::getToolbarName));
		closeWindows();
		assertEquals("#standard", onEdt(open("toolbarMarkup=<math><mi>y</math>")::getToolbarName));
		closeWindows();

		// A toolbar element holds math elements, one button each. A button's text comes from its
		// alttext, and clicking it inserts its MathML at the cursor, after x here.
		StyleEditorApplet custom = open("mathML=<math><mi>x</mi></math>",
			"toolbarMarkup=<toolbar><math alttext=\"sum\"><mo>\u2211</mo></math><math><mi>y</mi></math></toolbar>");
		onEdt(() -> {
			assertEquals("custom", custom.getToolbarName());
			JToolBar markupToolbar = find(custom, JToolBar.class);
			assertEquals("sum", ((JButton) markupToolbar.getComponent(0)).getText());
			((JButton) markupToolbar.getComponent(1)).doClick();
			assertEquals("<math><mi>x</mi><mi>y</mi></math>", custom.getMathML());

			// Switching to a predefined toolbar and back to custom brings back the very same
			// toolbar object, so the markup toolbar is kept while another is shown.
			custom.setToolbarPreferences("#websafe", null);
			assertEquals("#websafe", custom.getToolbarName());
			assertNotSame(markupToolbar, find(custom, JToolBar.class));
			custom.setToolbarPreferences("custom", null);
			assertSame(markupToolbar, find(custom, JToolBar.class));

			// New markup that is a single math element with no toolbar around it still makes a
			// button, and without alttext that button shows z.
			custom.setToolbarMarkup("<math><mi>z</mi></math>");
			assertEquals("z", ((JButton) find(custom, JToolBar.class).getComponent(0)).getText());
		});
	}

	@Test
	public void theEditingAndLinebreakPreferencesAreSetTogether() throws Exception
	{
		StyleEditorApplet applet = open();
		onEdt(() -> {
			// The six arguments match the getters below in order: spacebar behaviour, auto
			// stretchy, auto italics, common functions, upper Greek normal and double-struck d.
			applet.setEditingPreferences(1, false, false, false, false, true);
			assertEquals(1, applet.getSpacebarBehavior());
			assertFalse(applet.getAutoStretchy());
			assertFalse(applet.getAutoItalics());
			assertFalse(applet.getAutoFunctions());
			assertFalse(applet.getUpperGreekNormal());
			assertTrue(applet.getDifferentialDDoubleStruck());
			// Turning line breaking off also turns off the view's line wrap, while the width and
			// the operator setting are still stored.
			applet.setLinebreakPreferences(false, 120, true);
			assertFalse(applet.isAutoLinebreakEnabled());
			assertFalse(find(applet, JTextArea.class).getLineWrap());
			assertEquals(120, applet.getLinebreakWidth());
			assertTrue(applet.isDSILinebreakOpEnabled());
		});
	}

	@Test
	public void theFunctionsHelpStatusAndVersionAreThePagesToSet() throws Exception
	{
		StyleEditorApplet applet = open();
		onEdt(() -> {
			applet.setCommonFunctionsList("arcsin, arccos");
			// The list is stored without the space that followed the comma.
			assertEquals("arcsin,arccos", applet.getCommonFunctionsList());
			applet.setDefaultStatus("Ready for the equation");
			assertTrue(text(applet).contains("Ready for the equation"));
			assertEquals("6.0", applet.getVersion());
			// Help type 1 with a URL makes the Help menu's first item open a dialog that names
			// that URL.
			applet.setHelp(1, "http://localhost/help.html");
		});
		JMenuBar menuBar = onEdt(applet::getJMenuBar);
		SwingUtilities.invokeLater(() -> menuBar.getMenu(1).getItem(0).doClick());
		Window help = waitForDialog("Help is at http://localhost/help.html");
		onEdt(help::dispose);
	}
}
