/*
 * Checks that the mathML parameter given to the viewer is exactly what getMathML returns once
 * init() and start() have run. Windows are closed after each test.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.AppletFixture.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class AppletViewerTest
{
	@After
	public void close() throws Exception
	{
		closeWindows();
	}

	@Test
	public void theAppletStartsInTheViewerWithTheEquationOfItsParameter() throws Exception
	{
		String mathML = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";
		StyleEditorApplet applet = open("mathML=" + mathML);
		assertEquals(mathML, onEdt(applet::getMathML));
	}
}
