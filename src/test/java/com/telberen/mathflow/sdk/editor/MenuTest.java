/*
 * Tests the applet's menu bar. Edit's first five items undo, cut, copy, paste and select all, and
 * its last clears the equation. Help holds a help item and an about box. Items are driven through
 * doClick and through command IDs, and their effects are read back from the JTextArea that holds
 * the equation's text.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import welmefen.constants.CommandIDConstants;

public class MenuTest
{
	private static final String X_PLUS_1 = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";

	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void theAppletHasEditAndHelpAndItsEditMenuClearsTheEquation() throws Exception
	{
		StyleEditorApplet applet = open("mathML=" + X_PLUS_1);
		onEdt(() -> {
			JMenuBar menuBar = applet.getJMenuBar();
			assertEquals(2, menuBar.getMenuCount());
			assertEquals("Edit", menuBar.getMenu(0).getText());
			assertEquals("Help", menuBar.getMenu(1).getText());
			JMenu edit = menuBar.getMenu(0);
			// Clear is found as the last Edit item from the item count, not at a fixed index.
			assertEquals("Clear Current Equation", edit.getItem(edit.getItemCount() - 1).getText());
			edit.getItem(edit.getItemCount() - 1).doClick();
			assertTrue(applet.isEquationEmpty());
		});
	}

	@Test
	public void theHelpMenuNamesTheSdkAndOpensTheAboutBox() throws Exception
	{
		StyleEditorApplet applet = open();
		Window viewer = onEdt(() -> SwingUtilities.getWindowAncestor(applet));
		onEdt(() -> viewer.setLocation(100, 80));
		JMenu help = onEdt(() -> applet.getJMenuBar().getMenu(1));
		onEdt(() -> {
			assertEquals("MathFlow SDK Help", help.getItem(0).getText());
			// JMenu.getItem gives null at a separator, here the one between help and about.
			assertNull(help.getItem(1));
			assertEquals("About MathFlow SDK", help.getItem(2).getText());
		});
		// The about box is modal, so the click would block until the box closes. It is queued with
		// invokeLater so the test can find and close the box meanwhile.
		SwingUtilities.invokeLater(() -> help.getItem(2).doClick());
		Window about = waitForDialog("(c) 2013 Example Software, Inc.");
		assertTrue(text(about).contains("MathFlow SDK 6.0"));
		// the box is centred on the viewer's window, wherever that window is
		onEdt(() -> {
			assertEquals(viewer.getBounds().getCenterX(), about.getBounds().getCenterX(), 1);
			assertEquals(viewer.getBounds().getCenterY(), about.getBounds().getCenterY(), 1);
		});
		onEdt(() -> find(about, JButton.class).doClick());
		assertFalse(about.isShowing());
	}

	@Test
	public void theEditItemsUndoAndUseTheClipboard() throws Exception
	{
		// With enableUnsignedClipboard false, copy and paste use the panel's own clipboard, which
		// starts empty, so paste begins disabled.
		StyleEditorApplet applet = open("mathML=" + X_PLUS_1, "enableUnsignedClipboard=false");
		onEdt(() -> {
			JMenu edit = applet.getJMenuBar().getMenu(0);
			JTextArea view = find(applet, JTextArea.class);
			// start() cleared the undo history, and the applet's own clipboard holds nothing
			assertFalse(edit.getItem(0).isEnabled());
			assertFalse(edit.getItem(3).isEnabled());

			// The mn element is selected; copying it enables paste and cutting removes it. Two
			// pastes then add it twice, and one undo returns the text to x + 1.
			view.select(X_PLUS_1.indexOf("<mn>"), X_PLUS_1.indexOf("</math>"));
			edit.getItem(2).doClick();
			assertTrue(edit.getItem(3).isEnabled());
			edit.getItem(1).doClick();
			assertEquals("<math><mi>x</mi><mo>+</mo></math>", view.getText());
			assertTrue(edit.getItem(0).isEnabled());
			edit.getItem(3).doClick();
			edit.getItem(3).doClick();
			assertEquals("<math><mi>x</mi><mo>+</mo><mn>1</mn><mn>1</mn></math>", view.getText());
			edit.getItem(0).doClick();
			assertEquals(X_PLUS_1, view.getText());
			edit.getItem(4).doClick();
			assertEquals(X_PLUS_1, view.getSelectedText());
		});
	}

	@Test
	public void commandIdsRunTheSameCommands() throws Exception
	{
		StyleEditorApplet applet = open("mathML=" + X_PLUS_1);
		onEdt(() -> {
			JTextArea view = find(applet, JTextArea.class);
			// Command IDs reach the same actions as the menu items: select all then cut empties
			// the view, and undo restores it.
			applet.processCommandID(CommandIDConstants.SELECT_ALL);
			applet.processCommandID(CommandIDConstants.CUT);
			assertEquals("", view.getText());
			applet.processCommandID(CommandIDConstants.UNDO);
			assertEquals(X_PLUS_1, view.getText());
			// An ID with no command, 99, leaves the equation unchanged.
			applet.processCommandID(99);
			assertEquals(X_PLUS_1, applet.getMathML());
			view.select(0, 6);
			// refresh() drops the view's selection and keeps the MathML.
			applet.refresh();
			assertNull(view.getSelectedText());
			assertEquals(X_PLUS_1, applet.getMathML());
		});
	}
}
