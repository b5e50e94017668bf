/*
 * Tests that each Style Editor window refuses to open when the license status reports that the
 * license could not be checked out. The frame and dialog constructors throw LicenseException with
 * code 0 and that message. The applet instead shows the message in a dialog during start() and
 * builds no editor panel.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

import com.telberen.mathflow.sdk.license.LicenseException;

import welmefen.app.StyleEditorPanel;

public class LicenseTest
{
	private static final String NOT_CHECKED_OUT = "The license for Style Editor could not be checked out\n";

	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void theFrameIsRefusedItsLicense() throws Exception
	{
		assertNotCheckedOut(() -> new StyleEditorFrame(null, "a customer key", 0));
	}

	@Test
	public void theDialogIsRefusedItsLicense() throws Exception
	{
		assertNotCheckedOut(() -> new StyleEditorDialog((JFrame) null, null, EVALUATION_KEY, 0));
	}

	private static void assertNotCheckedOut(Callable<Window> window) throws Exception
	{
		try
		{
			onEdt(window);
			fail("the window opened without a license");
		}
		catch (LicenseException ex)
		{
			assertEquals(NOT_CHECKED_OUT, ex.getMessage());
			assertEquals(0, ex.getCode());
		}
	}

	@Test
	public void theAppletWithAnotherKeyShowsTheErrorAndBuildsNoEditor() throws Exception
	{
		StyleEditorApplet applet = startRefused("a customer key", NOT_CHECKED_OUT.trim());
		assertNull(find(applet, StyleEditorPanel.class));
	}

	@Test
	public void theEvaluationKeyRunsOnlyOnALocalCodeBase() throws Exception
	{
		startRefused(EVALUATION_KEY, "The license for Style Editor can only be run locally", "codebase=http://example.com/");
	}

	/** Starts the applet, finds the error that start() shows, and closes it. */
	private static StyleEditorApplet startRefused(String key, String error, String... parameters) throws Exception
	{
		AtomicReference<StyleEditorApplet> applet = new AtomicReference<>();
		// open() waits on the event thread for start() to finish, and the test has to close the
		// error dialog from outside that wait. So the applet is opened on a thread of its own, and
		// that thread is joined only once the dialog is gone.
		Thread viewer = new Thread(() -> {
			try
			{
				applet.set(openWithKey(key, parameters));
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		viewer.start();
		Window dialog = waitForDialog(error);
		onEdt(dialog::dispose);
		// The 10-second limit keeps the test from hanging if open never returns, in which case
		// applet.get() is still null.
		viewer.join(10000);
		return applet.get();
	}
}
