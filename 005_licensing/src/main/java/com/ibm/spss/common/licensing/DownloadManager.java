/*
 * Streams one update file from a URL into a local file on the calling thread, while a progress
 * dialog built and updated on the Swing event thread shows speed and time left. The constructor
 * picks the patch or the full build URL and derives the file name from it. doDownload then opens
 * the connection and copies in 64 KB blocks, checking a volatile cancelled flag that the Cancel
 * button sets after a confirmation. The file is deleted when the copy fails or is cancelled, and
 * the dialog is disposed once the copy ends either way.
 */
package com.ibm.spss.common.licensing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.ibm.spss.common.licensing.resources.LicensingResUtil;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Downloads the full build or the patch of a product update into a folder, showing its progress
 * in a dialog with a Cancel button.
 */
public class DownloadManager {

	/**
	 * Estimates of at least this many seconds are shown as a day count instead of h:mm:ss.
	 */
	private static final long SECONDS_PER_DAY = 24 * 60 * 60;

	private final Component parent;
	private final String downloadURL;
	private final File destinationFile;
	/**
	 * Volatile because the Cancel handler writes it on the event thread while the download loop
	 * reads it on the caller's thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * True only when a patch URL exists and a full installation was not asked for. It is set once
	 * in the constructor.
	 */
	public boolean isPatchInstaller;

	/**
	 * Written on the event thread when the dialog is built and read by the downloading thread in
	 * showProgress. It stays null when headless.
	 */
	private volatile JDialog progressDialog;
	private JProgressBar progressBar;
	private JLabel statusLabel;

	public DownloadManager(Component parent, Browser browser, ProductUpdateInfo updateInfo, File downloadDirectory, boolean fullInstallation) {
		this.parent = parent;
		// The full build is taken when asked for, and when there is no patch.
		isPatchInstaller = !fullInstallation && updateInfo.getPatchBuildURL() != null;
		downloadURL = isPatchInstaller ? updateInfo.getPatchBuildURL() : updateInfo.getFullBuildURL();
		// The query and fragment are stripped so that the last path segment becomes the file name:
		// a URL ending in /dl/setup.dmg?x=1 gives setup.dmg.
		String path = (downloadURL == null) ? "" : downloadURL.replaceAll("[?#].*$", "");
		destinationFile = new File(downloadDirectory, path.substring(path.lastIndexOf('/') + 1));
	}

	public File getDownloadDestinationFile() {
		return destinationFile;
	}

	/**
	 * Downloads the file; to be called off the event thread.
	 * 
	 * @return true when the file is downloaded, false when the user cancelled the download
	 * @throws DownloadException if the file cannot be read from the server or written
	 */
	public boolean doDownload() throws DownloadException {
		if (downloadURL == null) {
			throw new DownloadException("No download URL");
		}
		// Reset so that a manager can be used again after an earlier cancelled run.
		cancelled = false;
		// The dialog is only scheduled here and may appear after the first blocks are read;
		// showProgress skips updates until the field is set.
		showProgressDialog();
		try {
			URLConnection connection = new URL(downloadURL).openConnection();
			// Allows 10 s to connect and 30 s per read, so a stalled server ends in an IOException
			// instead of blocking forever.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// -1 when the server sends no length. Progress then stays at 0 and the time left shows
			// as -.
			long total = connection.getContentLengthLong();
			long start = System.currentTimeMillis();
			long done = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(destinationFile);
				byte[] buffer = new byte[65536];
				// The flag is checked before each read, so a cancel takes effect after at most one
				// more 64 KB block. End of stream returns -1 and ends the loop.
				for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					showProgress(done, total, System.currentTimeMillis() - start);
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
		} catch (IOException e) {
			// The partial file is removed before the error is rethrown as a DownloadException, and
			// the finally below still closes the dialog.
			destinationFile.delete();
			throw new DownloadException(e.getLocalizedMessage());
		} finally {
			closeProgressDialog();
		}
		// The flag is read again after the finally, so a confirmation that lands after the last
		// block still deletes the whole file and returns false.
		if (cancelled) {
			destinationFile.delete();
		}
		return !cancelled;
	}

	private void showProgressDialog() {
		// Headless runs skip the dialog and leave progressDialog null, which also makes
		// showProgress return at once.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The owner is the window holding parent, or no owner when parent is null.
				progressDialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent),
						LicensingResUtil.getString("IDS_UPDATE_DIALOG_TITLE"));
				// The bar runs from 0 to 1000, so progress moves in tenths of a percent.
				progressBar = new JProgressBar(0, 1000);
				statusLabel = new JLabel(" ");
				JButton cancelButton = new JButton(LicensingResUtil.getString("IDS_CANCEL_DIALOG_OPTION"));
				cancelButton.setMnemonic(LicensingResUtil.getAccessKey("IDK_CANCEL_DIALOG_OPTION_KEY").intValue());
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						int answer = JOptionPane.showConfirmDialog(progressDialog, LicensingResUtil.getString("IDS_LABEL_CONFIRM_CANCEL_DOWNLOAD"),
								LicensingResUtil.getString("IDS_CANCEL_DOWNLOAD_DIALOG_TITLE"), JOptionPane.YES_NO_OPTION);
						// Once set, the flag stays true even if the user answers No to a later
						// confirmation.
						cancelled = cancelled || answer == JOptionPane.YES_OPTION;
					}
				});
				JPanel panel = new JPanel(new BorderLayout(5, 5));
				panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				panel.add(progressBar, BorderLayout.NORTH);
				panel.add(statusLabel, BorderLayout.CENTER);
				panel.add(cancelButton, BorderLayout.EAST);
				progressDialog.setContentPane(panel);
				progressDialog.pack();
				progressDialog.setLocationRelativeTo(parent);
				progressDialog.setVisible(true);
			}
		});
	}

	private void showProgress(long done, long total, long elapsedMilliSeconds) {
		if (progressDialog == null) {
			return;
		}
		// Average speed since the start, with elapsed time held to at least 1 ms to avoid dividing
		// by zero. For example, 5 MB after 2000 ms gives 2621440 B/s, which is shown as 2.5 in
		// megabytes.
		double bytesPerSecond = done * 1000.0 / Math.max(1, elapsedMilliSeconds);
		boolean megabytes = bytesPerSecond >= 1024 * 1024;
		double speed = bytesPerSecond / (megabytes ? 1024 * 1024 : 1024);
		String unit = LicensingResUtil.getString(megabytes ? "IDS_DOWNLOAD_SPEED_MEGABYTES_PER_SECOND" : "IDS_DOWNLOAD_SPEED_KILOBYTES_PER_SECOND");
		// Remaining bytes divided by the average rate: with 100 MB total and 5 MB done at 2.5
		// MB/s, 38 s are left. The value is -1 when the size is unknown.
		long secondsLeft = (total > 0) ? (long) ((total - done) / Math.max(1.0, bytesPerSecond)) : -1;
		final String status = String.format(LicensingResUtil.getString("IDS_STATUS_DOWNLOAD_STATUS"), speed, unit, formatTime(secondsLeft));
		// Permille for the 0 to 1000 bar: 5 MB of 100 MB gives 50.
		final int value = (total > 0) ? (int) (done * 1000 / total) : 0;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runs after the dialog-building task queued earlier on the same event queue, so
				// the bar and the label already exist.
				progressBar.setValue(value);
				statusLabel.setText(status);
			}
		});
	}

	private static String formatTime(long seconds) {
		if (seconds < 0) {
			return "-";
		} else if (seconds >= SECONDS_PER_DAY) {
			return String.format(LicensingResUtil.getString("IDS_VERY_LONG_TIME_ESTIMATE"), seconds / SECONDS_PER_DAY);
		}
		// For example, 3725 seconds formats as 1:02:05.
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	private void closeProgressDialog() {
		// Queued behind any pending progress updates, so the dialog is disposed after they run.
		// The null check covers the headless case.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dispose();
				}
			}
		});
	}

	/**
	 * The download could not be read from the server or written.
	 */
	public static class DownloadException extends Exception {
		private static final long serialVersionUID = 1L;

		public DownloadException(String message) {
			super(message);
		}
	}
}
