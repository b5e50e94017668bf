/*
 * Both constructors hand their owner to a modal JDialog titled from the message bundle, then share
 * one layout step. The text labels stack in a single column with an empty border in the centre,
 * and the OK button sits in a flow panel at the bottom.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.resources.Messages;
import welmefen.util.MathFlowStandardButton;
import welmefen.util.VersionInfo;

/**
 * The Style Editor's about box: product, version and copyright, and an OK button that hides it.
 * It is sized when built, so that its owner can centre it before showing it.
 */
public class StyleEditorAboutBox extends JDialog
{
	public StyleEditorAboutBox(Frame owner)
	{
		super(owner, Messages.getString("About"), true);
		initUI();
	}

	public StyleEditorAboutBox(Dialog owner)
	{
		super(owner, Messages.getString("About"), true);
		initUI();
	}

	private void initUI()
	{
		JPanel textPanel = new JPanel(new GridLayout(0, 1));
		textPanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 20));
		textPanel.add(new JLabel(VersionInfo.getProductAndVersion()));
		textPanel.add(new JLabel("(c) 2013 Example Software, Inc."));
		getContentPane().add(textPanel, BorderLayout.CENTER);

		JButton okButton = new MathFlowStandardButton(Messages.getString("OK"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hiding leaves the dialog and its components in place rather than disposing them,
				// so whoever owns the box decides when it is freed.
				setVisible(false);
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}
}
