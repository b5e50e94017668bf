/*
 * Test helpers for the Style Editor applet. They start it in the viewer with the product key first
 * in the argument list, run work on the Swing event thread and carry its result or failure back to
 * the test thread, and search component trees by type or by the text they show. Tests call
 * closeWindows after each case, so that waitForDialog never finds a dialog left over from an
 * earlier test.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import appletviewer.AppletViewer;

/** Opens the applet the way its host does, through the applet viewer stand-in, and looks at what it shows. */
final class AppletFixture
{
	/** The key that StyleEditorApplet.initApplet lets run on a local code base. */
	static final String EVALUATION_KEY = "Your MathFlow SDK product key goes here";

	static StyleEditorApplet open(String... parameters) throws Exception
	{
		return openWithKey(EVALUATION_KEY, parameters);
	}

	static StyleEditorApplet openWithKey(String key, String... parameters) throws Exception
	{
		// The key goes in args[0] and the name=value parameters follow, which is the layout
		// AppletViewer.open reads. With no parameters, args holds only the key.
		String[] args = new String[parameters.length + 1];
		args[0] = key;
		System.arraycopy(parameters, 0, args, 1, parameters.length);
		return AppletViewer.open(args);
	}

	static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] result = new Object[1];
		Throwable[] failure = new Throwable[1];
		// invokeAndWait wraps whatever the task throws, so the task catches it itself and passes
		// it out through the arrays. The test then sees the original AssertionError or
		// LicenseException.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = call.call();
			}
			catch (Throwable ex)
			{
				failure[0] = ex;
			}
		});
		// Errors, failed assertions among them, are rethrown first so they reach the test
		// unchanged and not through the Exception cast below.
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw (Exception) failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void onEdt(Runnable run) throws Exception
	{
		onEdt(() -> {
			run.run();
			return null;
		});
	}

	/** The first component of the type inside root, or null. */
	static <T extends Component> T find(Component root, Class<T> type)
	{
		// The search is depth-first, checking root before its children, so the first match in
		// component order wins.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts of the labels, text components and buttons in root. */
	static String text(Component root)
	{
		StringBuilder text = new StringBuilder();
		if (root instanceof JLabel)
			text.append(((JLabel) root).getText()).append('\n');
		if (root instanceof JTextComponent)
			text.append(((JTextComponent) root).getText()).append('\n');
		if (root instanceof AbstractButton)
			text.append(((AbstractButton) root).getText()).append('\n');
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				text.append(text(child));
		return text.toString();
	}

	/** Waits for a showing dialog whose text holds the given text. */
	static Window waitForDialog(String shown) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, so a dialog has about ten seconds to appear. Each
		// look runs on the event thread, which owns the window list and component trees.
		for (int i = 0; i < 100; i++)
		{
			Window found = onEdt(() -> {
				for (Window window : Window.getWindows())
					if (window instanceof Dialog && window.isShowing() && text(window).contains(shown))
						return window;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shows " + shown);
	}

	static void closeWindows() throws Exception
	{
		onEdt(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}
}
