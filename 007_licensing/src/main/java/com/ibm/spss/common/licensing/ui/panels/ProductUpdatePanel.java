/*
 * Builds one of two panels from a ProductUpdateInfo. The INSTALL panel is a single label naming
 * the download folder; the NOTIFY panel shows the new version and its status, a checkbox that
 * reveals the version history, and a folder field with a Browse button. getDownloadLocation stores
 * the chosen folder in a static field, so a later INSTALL panel, in any instance, shows it.
 * registerDialog must be given the showing dialog for the details toggle to resize it.
 */
package com.ibm.spss.common.licensing.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.ibm.spss.common.licensing.ProductUpdateInfo;
import com.ibm.spss.common.licensing.ProductUpdateInfo.UpdateHistoryItem;
import com.ibm.spss.common.licensing.ProductUpdateInfo.UpdateStatus;
import com.ibm.spss.common.licensing.resources.LicensingResUtil;

/**
 * The body of the update dialogs. NOTIFY tells of an available update, with its version history
 * and the folder to download it to; INSTALL tells that the download is complete.
 */
public class ProductUpdatePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public enum PanelType {
		NOTIFY, INSTALL
	};

	// The folder chosen for the last download; the install panel shows it.
	private static File downloadLocation = new File(System.getProperty("java.io.tmpdir"));

	/**
	 * Null until registerDialog is called; from then on the details checkbox repacks it.
	 */
	private JDialog dialog;
	/**
	 * Stays null on an INSTALL panel, so getDownloadLocation may only be called on a NOTIFY panel.
	 */
	private JTextField locationField;

	public ProductUpdatePanel(ProductUpdateInfo updateInfo, PanelType panelType) {
		super(new BorderLayout(5, 5));
		if (panelType == PanelType.INSTALL) {
			// updateInfo is not read on this path, so it may be null for an INSTALL panel.
			add(new JLabel(String.format(LicensingResUtil.getString("IDS_STATUS_DOWNLOAD_COMPLETE"), downloadLocation.getAbsolutePath())), BorderLayout.CENTER);
			return;
		}

		JPanel header = new JPanel(new GridLayout(0, 1));
		header.add(new JLabel(LicensingResUtil.getString("IDS_STATUS_UPDATE_AVAILABLE")));
		header.add(new JLabel(buildStatusText(updateInfo.getNewBuildVersion(), updateInfo.getUpdateStatus())));
		add(header, BorderLayout.NORTH);

		StringBuilder history = new StringBuilder(LicensingResUtil.getString("IDS_LABEL_WHATS_NEW"));
		// Each history item adds a blank line, its version-and-status line, then its description,
		// or nothing when the description is null.
		for (UpdateHistoryItem item : updateInfo.getUpdateHistory()) {
			history.append("\n\n").append(buildStatusText(item.getBuildVersion(), item.getUpdateStatus()))
				   .append('\n').append(item.getDescription() == null ? "" : item.getDescription());
		}
		JTextArea historyText = new JTextArea(history.toString(), 8, 40);
		historyText.setEditable(false);
		historyText.setLineWrap(true);
		historyText.setWrapStyleWord(true);
		final JScrollPane details = new JScrollPane(historyText);
		// Hidden at first; the checkbox shows it and the dialog is packed to make room.
		details.setVisible(false);
		final JCheckBox showDetails = new JCheckBox(LicensingResUtil.getString("IDS_LABEL_SHOW_UPDATE_DETAILS"));
		showDetails.setMnemonic(LicensingResUtil.getAccessKey("IDK_LABEL_SHOW_UPDATE_DETAILS_KEY").intValue());
		showDetails.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				details.setVisible(showDetails.isSelected());
				if (dialog != null) {
					dialog.pack();
				}
			}
		});
		JPanel center = new JPanel(new BorderLayout());
		center.add(showDetails, BorderLayout.NORTH);
		center.add(details, BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);

		locationField = new JTextField(downloadLocation.getAbsolutePath(), 30);
		locationField.setMinimumSize(new Dimension(200, locationField.getPreferredSize().height));
		JButton browseButton = new JButton(LicensingResUtil.getString("IDS_BROWSE_DIALOG_OPTION"));
		browseButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_BROWSE_DIALOG_OPTION_KEY").intValue());
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the folder currently typed in the field.
				JFileChooser chooser = new JFileChooser(locationField.getText());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setDialogTitle(LicensingResUtil.getString("IDS_UPDATE_SET_DIRECTORY_TITLE"));
				chooser.setApproveButtonMnemonic(LicensingResUtil.getAccessKey("IDK_UPDATE_SET_DIRECTORY_TITLE_KEY").intValue());
				// Only an approved choice replaces the field's text; cancelling leaves it as it
				// was.
				if (chooser.showDialog(ProductUpdatePanel.this, LicensingResUtil.getString("IDS_UPDATE_SET_DIRECTORY_TITLE")) == JFileChooser.APPROVE_OPTION) {
					locationField.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		JPanel location = new JPanel(new BorderLayout(5, 5));
		location.add(new JLabel(LicensingResUtil.getString("IDS_LABEL_DOWNLOAD_LOCATION")), BorderLayout.WEST);
		location.add(locationField, BorderLayout.CENTER);
		location.add(browseButton, BorderLayout.EAST);
		add(location, BorderLayout.SOUTH);
	}

	/**
	 * MANDATORY and OPTIONAL fill IDS_LABEL_BUILD_STATUS with the version and the status word; any
	 * other status, null included, fills IDS_LABEL_BUILD_STATUS_NONE_MANDATORY with the version
	 * alone.
	 */
	private static String buildStatusText(String version, UpdateStatus status) {
		if (status == UpdateStatus.MANDATORY) {
			return String.format(LicensingResUtil.getString("IDS_LABEL_BUILD_STATUS"), version, LicensingResUtil.getString("IDS_UPDATE_STATUS_MANDATORY"));
		} else if (status == UpdateStatus.OPTIONAL) {
			return String.format(LicensingResUtil.getString("IDS_LABEL_BUILD_STATUS"), version, LicensingResUtil.getString("IDS_UPDATE_STATUS_OPTIONAL"));
		}
		return String.format(LicensingResUtil.getString("IDS_LABEL_BUILD_STATUS_NONE_MANDATORY"), version);
	}

	/**
	 * @return the folder chosen on the notify panel
	 */
	public File getDownloadLocation() {
		// The typed text is trimmed and stored as the shared location, so the next INSTALL panel
		// reports this folder; nothing checks that the folder exists.
		downloadLocation = new File(locationField.getText().trim());
		return downloadLocation;
	}

	/**
	 * @param dialog - the dialog showing this panel; it is packed again when the details are shown or hidden
	 */
	public void registerDialog(JDialog dialog) {
		this.dialog = dialog;
	}
}
