/*
 * Runs the licence check and the product update, with their Swing dialogs, in a separate JVM,
 * because a refused check ends that JVM; the test then reads back what the child printed. run
 * builds the child's command line with its own temp folder, preference root, application home and
 * a trust store holding the local HTTPS server's key. It waits up to 120 s, then requires exit
 * status 0 and no "check returned" line. Child starts the action on a worker thread, then polls
 * the showing windows for each named button in turn, prints the dialog's title and message, and
 * clicks the button.
 */
package com.ibm.spss.common.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.net.ssl.SSLContext;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.spss.common.licensing.ProductUpdateInfo.PlatformType;

/**
 * The licence check and the product update with their dialogs, each run in a forked JVM under Xvfb
 * (a refused check ends the JVM), against no server or the refusing licence-server stand-in;
 * {@link Child} presses the shown dialogs' buttons.
 */
public class LicenseManagerUITest {

	@ClassRule
	public static TemporaryFolder keyFolder = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Built once per class; the child JVM trusts the same key through the keystore file passed as
	 * javax.net.ssl.trustStore.
	 */
	private static SSLContext ssl;
	private RefusingLicenseServer server;
	/**
	 * Everything the child printed, stdout and stderr together; each assertion uses it as its
	 * failure message.
	 */
	private String out;

	@BeforeClass
	public static void makeServerKey() throws Exception {
		ssl = RefusingLicenseServer.sslContext(keyFolder.getRoot());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void checkWithoutServerShowsNoInternetDialogAndExits() throws Exception {
		// No server runs, so the check cannot connect; the printed message must name the server's
		// base address.
		run("check", "Exit");
		assertTrue(out, out.contains("Sign-In Error: ") && out.contains(RefusingLicenseServer.base().toString()));
	}

	@Test
	public void checkAgainstRefusingServerOpensSignInAndExits() throws Exception {
		// true adds a random certificate to every answer.
		server = new RefusingLicenseServer(ssl, true);
		run("check", "Cancel");
		assertTrue(out, out.contains("Sign In: "));
	}

	@Test
	public void optionalUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		server = new RefusingLicenseServer(ssl, false);
		// Download writes build.bin, the server's "ok", into the child's temp folder, which is the
		// panel's default download location; Install then calls the handler, which prints the
		// file.
		run("update", "Download", "Install");
		File build = new File(tmp.getRoot(), "build.bin");
		assertTrue(out, out.contains("install " + build + " patch=false"));
		assertEquals("ok", new String(Files.readAllBytes(build.toPath()), "UTF-8"));
	}

	@Test
	public void upToDateAnswerSaysSo() throws Exception {
		server = new RefusingLicenseServer(ssl, false);
		// The handler thread reads this field when it builds the next update answer.
		server.updateStatus = "uptodate";
		run("update", "OK");
		assertTrue(out, out.contains("Update: Product is fully up to date."));
	}

	private void run(String action, String... buttons) throws Exception {
		// user.language=en fixes the texts matched in the output; tmpdir and application.home
		// point at this test's folder, and a new folder as preference root keeps each child's
		// preferences apart.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Duser.language=en",
				"-Djava.io.tmpdir=" + tmp.getRoot(), "-Djava.util.prefs.userRoot=" + tmp.newFolder(), "-Dapplication.home=" + tmp.getRoot(),
				"-Djavax.net.ssl.trustStore=" + new File(keyFolder.getRoot(), "license-server.p12"), "-Djavax.net.ssl.trustStorePassword=secret",
				"-cp", System.getProperty("java.class.path"), Child.class.getName(), action));
		cmd.addAll(Arrays.asList(buttons));
		File output = tmp.newFile();
		// Merging stderr into the file keeps stack traces in the text that the assertions print.
		Process child = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
		// A child stuck on a dialog nobody clicks is killed after 120 s.
		if (!child.waitFor(120, TimeUnit.SECONDS)) {
			child.destroyForcibly();
			fail("the child JVM did not finish");
		}
		out = new String(Files.readAllBytes(output.toPath()), "UTF-8");
		assertEquals(out, 0, child.exitValue());
		// If the check had returned, the child would print its result and exit with 2; a passing
		// run ended the JVM from within the check with status 0.
		assertFalse(out, out.contains("check returned"));
	}

	/**
	 * Main of the forked JVM: runs the action and presses the named buttons in turn, printing the
	 * title and message of each dialog pressed. A check that returns ends the JVM with status 2.
	 */
	public static class Child {
		/**
		 * args[0] is "check" or "update"; the remaining arguments are button texts, pressed in
		 * that order.
		 */
		public static void main(String[] args) throws Exception {
			// run sets java.io.tmpdir to the test's folder, so the manager's files land there.
			final LicenseManager manager = new LicenseManager(new File(System.getProperty("java.io.tmpdir")), "Product", "1.0",
					Preferences.userRoot().node("ui-test"), false);
			// Prints instead of installing, so the parent can assert the file and the patch flag.
			manager.addInstallationHandler(new InstallationHandler() {
				@Override
				public void performInstallation(File file, boolean isPatch) {
					System.out.println("install " + file + " patch=" + isPatch);
				}
			});
			final boolean check = args[0].equals("check");
			// The action blocks in modal dialogs, so it runs off the main thread while main finds
			// and clicks their buttons.
			Thread action = new Thread() {
				@Override
				public void run() {
					if (check) {
						System.out.println("check returned " + manager.isBaseLicensedCheckWithUI(null, "x-base"));
						System.exit(2);
					}
					manager.manageProductUpdate(new JDialog(), "part", PlatformType.WIN64, "1.0", true, true, true);
				}
			};
			action.start();
			for (String text : Arrays.copyOfRange(args, 1, args.length)) {
				// A one-element array, so the lambda can store the button it finds.
				AbstractButton[] button = new AbstractButton[1];
				// Polls every 100 ms, at most 400 times (about 40 s), until some showing window
				// holds a button with this text.
				for (int i = 0; i < 400 && button[0] == null; i++) {
					Thread.sleep(100);
					// Window and component lookup runs on the event dispatch thread.
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							// The first showing window that has the button wins; later windows do
							// not overwrite it.
							button[0] = (button[0] == null && w.isShowing()) ? find(w, text) : button[0];
						}
					});
				}
				if (button[0] == null) {
					System.out.println("no button " + text);
					// Exit status 1 fails the parent's exit-status assertion, and the printed line
					// names the missing button.
					System.exit(1);
				}
				SwingUtilities.invokeAndWait(() -> {
					// A button outside a JOptionPane prints an empty message.
					JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button[0]);
					Object message = (pane == null) ? "" : pane.getMessage();
					System.out.println(((Dialog) SwingUtilities.getWindowAncestor(button[0])).getTitle() + ": "
							+ (message instanceof JTextComponent ? ((JTextComponent) message).getText() : message));
					button[0].doClick();
				});
			}
			// For an update, waits for manageProductUpdate to return before exiting with 0.
			action.join();
			System.exit(0);
		}

		/**
		 * Depth-first search of the component tree for the first AbstractButton whose text equals
		 * the given text; returns null if there is none.
		 */
		private static AbstractButton find(Container c, String text) {
			for (Component k : c.getComponents()) {
				AbstractButton b = (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) ? (AbstractButton) k
						: (k instanceof Container) ? find((Container) k, text) : null;
				if (b != null) {
					return b;
				}
			}
			return null;
		}
	}
}
