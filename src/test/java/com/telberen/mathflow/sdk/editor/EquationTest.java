/*
 * Tests how the applet reads and writes its equation. This covers the presentation, content,
 * packed, double-escaped, URL-encoded and formatted getters, the setters and insertion at the
 * cursor, the selection taken from the text view, and markup that fails to parse being refused
 * through an error dialog. Every test opens a fresh applet and does its Swing work on the event
 * thread.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class EquationTest
{
	private static final String X_PLUS_1 = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";
	private static final String CONTENT_X_PLUS_1 = "<math><apply><plus></plus><ci>x</ci><cn>1</cn></apply></math>";

	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void thePageReadsTheEquationInEveryForm() throws Exception
	{
		String spaced = "<math> <mi>x</mi> <mo>+</mo> <mn>1</mn> </math>";
		StyleEditorApplet applet = open("mathML=" + spaced);
		onEdt(() -> {
			assertEquals(spaced, applet.getMathML());
			assertEquals(X_PLUS_1, applet.getPackedMathML());
			// Double escaping turns each < and > into &amp;lt; and &amp;gt; and keeps the spaces,
			// which the packed form drops.
			assertEquals(spaced.replace("<", "&amp;lt;").replace(">", "&amp;gt;"), applet.getDoubleEscapedMathML());
			assertFalse(applet.getURLEncodedMathML().contains("<"));
			// The encoded form must hold no raw angle bracket, yet decode back, spaces included,
			// to the exact parameter text.
			assertEquals(spaced, URLDecoder.decode(applet.getURLEncodedMathML(), StandardCharsets.UTF_8));
			assertEquals(CONTENT_X_PLUS_1, applet.getContentMathML());
			assertEquals(CONTENT_X_PLUS_1, applet.getPackedContentMathML());
			assertEquals(CONTENT_X_PLUS_1.replace("<", "&amp;lt;").replace(">", "&amp;gt;"), applet.getDoubleEscapedContentMathML());
			assertEquals(CONTENT_X_PLUS_1, URLDecoder.decode(applet.getURLEncodedContentMathML(), StandardCharsets.UTF_8));
			// With an indent of two spaces and a depth of 1, each element gets its own line: math
			// is indented once and its children twice.
			assertEquals("  <math>\n    <mi>x</mi>\n    <mo>+</mo>\n    <mn>1</mn>\n  </math>\n",
				applet.getFormattedMathML(0, 0, false, "  ", 1));
			// These arguments give a double-escaped content form that starts with an XML
			// declaration, whose quotes also appear as &amp;quot;.
			assertTrue(applet.getFormattedMathML(2, 1, true, "", 0)
				.startsWith("&amp;lt;?xml version=&amp;quot;1.0&amp;quot;?&amp;gt;\n&amp;lt;math&amp;gt;\n&amp;lt;apply&amp;gt;\n"));
			assertFalse(applet.isEquationEmpty());
		});
	}

	@Test
	public void theContentConversionFollowsTheStructure() throws Exception
	{
		StyleEditorApplet applet = open("mathML=<math><mfrac><mi>a</mi><mrow><mi>b</mi><mo>-</mo><mn>2</mn></mrow></mfrac>"
			+ "<mo>=</mo><msup><mi>x</mi><mn>2</mn></msup></math>");
		onEdt(() -> {
			assertEquals("<math><apply><eq></eq><apply><divide></divide><ci>a</ci><apply><minus></minus><ci>b</ci><cn>2</cn>"
				+ "</apply></apply><apply><power></power><ci>x</ci><cn>2</cn></apply></apply></math>", applet.getContentMathML());
			// two different operators make no apply: the operands are converted one by one
			applet.setMathML("<math><mi>x</mi><mo>+</mo><mi>y</mi><mo>-</mo><mi>z</mi></math>");
			assertEquals("<math><ci>x</ci><ci>y</ci><ci>z</ci></math>", applet.getContentMathML());
		});
	}

	@Test
	public void thePageWritesTheEquation() throws Exception
	{
		// With no parameters the applet holds an empty row, the same markup clearEquation restores
		// below.
		assertEquals("<math><mrow></mrow></math>", onEdt(open()::getMathML));
		closeWindows();
		StyleEditorApplet applet = open("urlEncodedMathML=" + URLEncoder.encode("<math><mi>y</mi></math>", StandardCharsets.UTF_8));
		onEdt(() -> {
			assertEquals("<math><mi>y</mi></math>", applet.getMathML());
			// The URL-encoded setter replaces the equation. The insertion then adds its children
			// after x, which yields x + 1.
			applet.setURLEncodedMathML(URLEncoder.encode("<math><mi>x</mi></math>", StandardCharsets.UTF_8));
			applet.insertMathMLAtCursor("<math><mo>+</mo><mn>1</mn></math>");
			assertEquals(X_PLUS_1, applet.getMathML());
			applet.clearEquation();
			assertTrue(applet.isEquationEmpty());
			assertEquals("<math><mrow></mrow></math>", applet.getMathML());
		});
	}

	@Test
	public void theSelectionIsReadInItsForms() throws Exception
	{
		String equation = "<math><mi>x</mi><mo>+</mo><mn>1</mn><mo>=</mo><mi>y</mi></math>";
		StyleEditorApplet applet = open("mathML=" + equation);
		onEdt(() -> {
			assertEquals("", applet.getSelection());
			JTextArea view = find(applet, JTextArea.class);
			// The selection runs from the first mi up to the = operator, so it covers x + 1 but
			// neither = nor y. The getters wrap it in its own math element with one element per
			// line.
			view.select(equation.indexOf("<mi>"), equation.indexOf("<mo>="));
			assertEquals("<math>\n<mi>x</mi>\n<mo>+</mo>\n<mn>1</mn>\n</math>\n", applet.getSelection());
			assertEquals("<math>\n<apply>\n<plus></plus>\n<ci>x</ci>\n<cn>1</cn>\n</apply>\n</math>\n", applet.getContentSelection());
			assertEquals("\t<math>\n\t\t<mi>x</mi>\n\t\t<mo>+</mo>\n\t\t<mn>1</mn>\n\t</math>\n",
				applet.getFormattedMathMLSelection(0, 0, false, "\t", 1));
		});
	}

	@Test
	public void markupThatDoesNotParseIsRefusedThroughTheErrorHandler() throws Exception
	{
		StyleEditorApplet applet = open("mathML=" + X_PLUS_1);
		// Markup that fails to parse leaves the equation as it was, and the parser's message
		// appears in a dialog that closeErrorHandler hides.
		onEdt(() -> applet.setMathML("<math><mi>x</math>"));
		Window error = waitForDialog("must be terminated by the matching end-tag");
		assertEquals(X_PLUS_1, onEdt(applet::getMathML));
		onEdt(applet::closeErrorHandler);
		assertFalse(error.isShowing());

		// An unclosed math element is refused the same way, and destroy() also removes an error
		// dialog that is still showing.
		onEdt(() -> applet.setMathML("<math>"));
		error = waitForDialog("XML document structures must start and end");
		onEdt(applet::destroy);
		assertFalse(error.isShowing());
	}
}
