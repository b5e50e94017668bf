// Stand-in for the applet's host (a browser or applet viewer): opens StyleEditorApplet in a window.
package appletviewer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.telberen.mathflow.sdk.editor.StyleEditorApplet;

public class AppletViewer
{
	/** args[0] is the product key, the rest name=value applet parameters. */
	public static void main(String[] args) throws Exception
	{
		StyleEditorApplet applet = open(args);
		((JFrame) SwingUtilities.getWindowAncestor(applet)).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Builds the applet, opens it in a window, and calls init() and start() on the event thread;
	 * closing the window calls stop() and destroy(). The codebase parameter, as an applet tag's
	 * attribute, gives the code base; without it the code base is the working directory.
	 */
	public static StyleEditorApplet open(String... args) throws Exception
	{
		final Map<String, String> parameters = new HashMap<>();
		for (int i = 1; i < args.length; i++)
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		final URL codeBase = parameters.containsKey("codebase") ? new URL(parameters.get("codebase"))
			: new File(System.getProperty("user.dir")).toURI().toURL();
		final StyleEditorApplet[] opened = new StyleEditorApplet[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				opened[0] = new StyleEditorApplet(args[0], 0);
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
			final StyleEditorApplet applet = opened[0];
			final JFrame frame = new JFrame("Applet Viewer");
			applet.setStub(new AppletStub()
			{
				public boolean isActive() { return frame.isVisible(); }
				// A browser gives the page's URL as the document base; this stub gives the code
				// base for both.
				public URL getDocumentBase() { return codeBase; }
				public URL getCodeBase() { return codeBase; }
				public String getParameter(String name) { return parameters.get(name); }
				// A real host supplies a non-null AppletContext; this stub returns null.
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) { frame.setSize(width, height); }
			});
			frame.getContentPane().add(applet);
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					applet.stop();
					applet.destroy();
				}
			});
			applet.init();
			frame.setSize(640, 400);
			frame.setVisible(true);
			applet.start();
		});
		return opened[0];
	}
}
