/*
 * Subclasses a Swing style-editor menu so its help menu carries product-specific entries; each
 * constructor hands its frame, dialog or applet owner and the panel unchanged to the parent.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import welmefen.app.StyleEditorPanel;
import welmefen.editor.StyleEditorJMenu;
import welmefen.resources.Messages;

public class StyleEditorMenu extends StyleEditorJMenu
{
	// Constructors
	public StyleEditorMenu(JFrame sourceFrame, StyleEditorPanel sep)
	{
		super(sourceFrame, sep);
	}
	public StyleEditorMenu(JDialog sourceDialog, StyleEditorPanel sep)
	{
		super(sourceDialog, sep);
	}
	public StyleEditorMenu(JApplet sourceApplet, StyleEditorPanel sep)
	{
		super(sourceApplet, sep);
	}

	/**
	 * Adds a help item, a separator and an about item, with labels looked up through Messages.
	 */
	protected void makeHelpMenu(Font f)
	{
		setupTopMenu(helpMenu, f);

		JMenuItem jmi = new JMenuItem(Messages.getString("{0} Help", "MathFlow SDK"));
		helpMenu.add(jmi);

		helpMenu.addSeparator();
		jmi = new JMenuItem(Messages.getString("About {0}", "MathFlow SDK"));
		
		helpMenu.add(jmi);

		// Runs after all entries are added, so the count it receives includes both items and the
		// separator.
		setupSubMenu(helpMenu, f, helpMenu.getItemCount());
	}
}
