/*
 * Tests the applet's appearance: point size, colours, display style, equation font and zoom,
 * preferred and applet sizes at the current and at other point sizes, and the images drawn of the
 * equation. Results are read from the applet's getters and from the JTextArea found in its
 * component tree that shows the equation. All Swing work runs on the event thread.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

import welmefen.app.StyleEditorPanel;
import welmefen.fonts.FontBroker;

public class LookTest
{
	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void thePointSizeIsGivenBackAsItWasSet() throws Exception
	{
		StyleEditorApplet applet = open("pointSize=24");
		onEdt(() -> {
			assertEquals(24, applet.getPointSize());
			applet.setPointSize(31);
			assertEquals(31, applet.getPointSize());
		});
		closeWindows();
		// A point size that is not a number falls back to 18.
		assertEquals(18, (int) onEdt(open("pointSize=big")::getPointSize));
	}

	@Test
	public void theColoursAndTheDisplayStyleComeFromTheParametersAndTheSetters() throws Exception
	{
		StyleEditorApplet applet = open("foreground=#ff0000", "background=#00ff00", "displayStyle=true");
		onEdt(() -> {
			JTextArea view = find(applet, JTextArea.class);
			assertEquals("#ff0000", applet.getForegroundColor());
			assertEquals("#00ff00", applet.getBackgroundColor());
			assertEquals(Color.RED, view.getForeground());
			assertEquals(Color.GREEN, view.getBackground());
			assertTrue(applet.getDisplayStyle());
			applet.setForegroundColor("#0000ff");
			applet.setBackgroundColor("#ffffff");
			applet.setDisplayStyle(false);
			assertEquals("#0000ff", applet.getForegroundColor());
			assertEquals(Color.BLUE, view.getForeground());
			assertEquals(Color.WHITE, view.getBackground());
			assertFalse(applet.getDisplayStyle());
		});
	}

	@Test
	public void theEquationFontFollowsTheStyleTheFontAndTheZoom() throws Exception
	{
		StyleEditorApplet applet = open();
		// FontBroker's default font is static state that every test sees, so it is saved here and
		// restored in finally.
		Font original = FontBroker.getDefaultFont();
		try
		{
			onEdt(() -> {
				JTextArea view = find(applet, JTextArea.class);
				// The two style words combine, so italic plus bold gives Font.BOLD | Font.ITALIC,
				// and the size 20 becomes the screen font size.
				applet.setDefaultEquationStyle(Font.MONOSPACED, 20, "italic", "bold");
				assertEquals(Font.MONOSPACED, view.getFont().getName());
				assertEquals(Font.BOLD | Font.ITALIC, view.getFont().getStyle());
				assertEquals(20, applet.getScreenFontSize());
				applet.setDefaultEquationFont(new Font(Font.SANS_SERIF, Font.PLAIN, 30));
				assertEquals(Font.SANS_SERIF, view.getFont().getName());
				assertEquals(30, applet.getPointSize());
				assertEquals(30, applet.getScreenFontSize());
				// Zoom index 4 takes the 30-point font to 60 on screen, a factor of 2, for both
				// the getter and the view's font.
				find(applet, StyleEditorPanel.class).setZoomIndex(4);
				assertEquals(60, applet.getScreenFontSize());
				assertEquals(60, view.getFont().getSize());
			});
		}
		finally
		{
			FontBroker.setDefaultFont(original);
		}
	}

	@Test
	public void theSizesGrowWithTheEquationAndThePointSize() throws Exception
	{
		StyleEditorApplet applet = open("mathML=<math><mi>x</mi></math>");
		// Sizes asked for at an unparsable point size fall back to the current size and print a
		// warning on System.out. The stream is therefore captured and put back in finally, and the
		// warnings are checked after the event-thread work.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		onEdt(() -> {
			int width = applet.getPreferredWidth();
			applet.setMathML("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
			assertTrue(applet.getPreferredWidth() > width);
			assertTrue(applet.getPreferredWidthAt("36") > applet.getPreferredWidth());
			assertTrue(applet.getPreferredHeightAt("36") > applet.getPreferredHeight());
			assertTrue(applet.getPreferredAscentAt("36") > applet.getPreferredAscent());
			assertTrue(applet.getAppletHeightAt("36") > applet.getAppletHeight());
			// The applet's height is larger than the equation's preferred height.
			assertTrue(applet.getAppletHeight() > applet.getPreferredHeight());

			System.setOut(new PrintStream(printed, true));
			try
			{
				assertEquals(applet.getPreferredWidth(), applet.getPreferredWidthAt("big"));
				assertEquals(applet.getPreferredHeight(), applet.getPreferredHeightAt("big"));
				assertEquals(applet.getPreferredAscent(), applet.getPreferredAscentAt("big"));
				// A null point size falls back to the current size in the same way as an
				// unparsable one.
				assertEquals(applet.getAppletHeight(), applet.getAppletHeightAt(null));
			}
			finally
			{
				System.setOut(out);
			}
		});
		assertTrue(printed.toString().contains("Number format is wrong, return equation width at current point size."));
		assertTrue(printed.toString().contains("Number format is wrong, return applet height at current point size."));
	}

	@Test
	public void theImagesShowTheEquationInTheColoursAndSizeAskedFor() throws Exception
	{
		StyleEditorApplet applet = open("mathML=<math><mi>x</mi><mo>+</mo><mn>1</mn></math>", "foreground=#ff0000",
			"background=#ffff00");
		onEdt(() -> {
			BufferedImage image = (BufferedImage) applet.getEquationImage();
			assertEquals(applet.getPreferredWidth(), image.getWidth());
			assertEquals(applet.getPreferredHeight(), image.getHeight());
			// The corner pixel is opaque yellow, 0xffffff00, the background, and at least one
			// pixel must be the red foreground, 0xffff0000.
			assertEquals(0xffffff00, image.getRGB(0, 0));
			assertTrue(holds(image, 0xffff0000));
			// Argument 1 gives a transparent background, so the corner's alpha byte (bits 24 to
			// 31) is 0.
			assertEquals(0, ((BufferedImage) applet.getEquationImage(1)).getRGB(0, 0) >>> 24);
			assertEquals(applet.getPreferredHeightAt("36"), ((BufferedImage) applet.getEquationImage(0, "36")).getHeight());

			// Margin 4 pads every side, adding 8 to the width and to the height, and the 3 adds to
			// the height only. At 20 points the image is therefore the 20-point width + 8 by the
			// 20-point height + 11. The colours given here replace the applet's own.
			image = (BufferedImage) applet.getEquationImage(0, 0, "#0000ff", "#00ff00", null, null, 4, 3, 20, 0);
			assertEquals(applet.getPreferredWidthAt("20") + 8, image.getWidth());
			assertEquals(applet.getPreferredHeightAt("20") + 8 + 3, image.getHeight());
			assertEquals(0xff00ff00, image.getRGB(0, 0));
			assertTrue(holds(image, 0xff0000ff));
			// With 144 as the last argument, the 20-point request comes out at the height of a
			// 40-point equation, twice the size. The 1 again leaves the corner transparent.
			image = (BufferedImage) applet.getEquationImage(0, 1, "#0000ff", "#00ff00", null, null, 0, 0, 20, 144);
			assertEquals(applet.getPreferredHeightAt("40"), image.getHeight());
			assertEquals(0, image.getRGB(0, 0) >>> 24);
		});
	}

	/**
	 * Only an exact ARGB match counts, so anti-aliased edges don't, and at least one pixel must be
	 * drawn in the pure colour.
	 */
	private static boolean holds(BufferedImage image, int argb)
	{
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == argb)
					return true;
		return false;
	}
}
