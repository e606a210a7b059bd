/*
 * A modal dialog showing a message above an indeterminate 400 by 20 progress bar, centred on
 * screen, which the user cannot close from the window frame. run shows it and, since the dialog is
 * modal, blocks the calling thread until stop hides and disposes it. isRunning reports the state
 * between those calls.
 */
package com.ibm.spss.aedata.util;

import com.pasw.ui.swing.common.DialogUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ProgressBar extends JDialog {
	private JProgressBar progressBar;
	private JPanel panel = new JPanel();
	private boolean isRunning = false;
	private JLabel label;
	
	public ProgressBar(Frame topContainer,  String title, String message) {
		super(topContainer,title,true);
		init(message);
	}
	
	public ProgressBar(Dialog topContainer,  String title, String message) {
		super(topContainer,title,true);
		init(message);
	}
	
	private void init(String message)
	{
		// Clicking the window's close button does nothing, so only stop takes the dialog down.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		Container c = getContentPane();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));	
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		label=new JLabel(message);
		progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(400,20));
		progressBar.setMinimumSize(new Dimension(400,20));
		progressBar.setIndeterminate(true);
		DialogUtil.addUsingGBL(panel, label, gbc, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(5, 5, 5, 5));
		DialogUtil.addUsingGBL(panel, progressBar, gbc, 0, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0,5, 5, 5));
		gbc.weightx=1.0;
		gbc.fill = GridBagConstraints.NONE;
		c.add(panel);
		pack();
		// A null argument centres the dialog on the screen.
		setLocationRelativeTo(null);
	}
	
	public void run() {
		super.requestFocus();
		// Set before setVisible, because setVisible on a modal dialog does not return until the
		// dialog is hidden.
		isRunning =true;
		super.setVisible(true);
	}
	
	public synchronized void stop(){
		// Hiding first returns control to the thread blocked in run; the dialog's resources are
		// released afterwards.
		super.setVisible(false);
		isRunning =false;
		label=null;
		panel=null;
		progressBar=null;
		super.dispose();
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
}
