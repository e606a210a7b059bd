/*
 * Checks the Mac cleanup tool end to end. Each test lays out a temporary install folder holding
 * copies of the tool's classes and a fake home seeded with a preference file and an application
 * support file. It then forks a JVM that runs the tool and presses a scripted sequence of dialog
 * buttons. The fork's output collects each dialog's message, and the tool's log is read only from
 * the length it had before the run, so assertions see just that run's lines. Tests vary where the
 * classes load from, which processes are running and which osascript comes first on PATH.
 */
package com.ibm.spss.clean.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the cleanup tool in a forked JVM (under Xvfb) from a folder laid out like an installed
 * application, with a seeded home folder and the stubs/ osascript first on PATH; {@link Clicker}
 * presses the dialogs' buttons.
 */
public class CleanupToolTest {
    /**
     * A shared file outside the temporary folder that grows across runs, which is why run reads it
     * from an offset.
     */
    private static final Path LOG = Paths.get("/tmp/SPSS_Cleanup_Log.txt");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * classes is the build's class output, inPlace is the copy under the fake application's
     * Resources/clean, and bin is the folder put first on PATH.
     */
    private Path classes, app, inPlace, home, bin, pref, support;
    private String out, log;

    @Before
    public void layOut() throws Exception {
        Path root = tmp.getRoot().toPath();
        // The code source location of the tool class gives the root of the compiled classes, which
        // also serves as the wrong place in the first test.
        classes = Paths.get(SPSSCleanupToolForMac.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        app = root.resolve("Applications/My App");
        inPlace = app.resolve("Resources/clean");
        String pkg = SPSSCleanupToolForMac.class.getPackage().getName().replace('.', '/');
        // The package path is recreated below inPlace so the copied class files load under their
        // package name. The glob also picks up the tool's nested class files.
        Files.createDirectories(inPlace.resolve(pkg));
        try (DirectoryStream<Path> tool = Files.newDirectoryStream(classes.resolve(pkg), "SPSSCleanupToolForMac*.class")) {
            for (Path c : tool) {
                Files.copy(c, inPlace.resolve(pkg).resolve(c.getFileName()));
            }
        }
        home = root.resolve("home");
        pref = home.resolve("Library/Preferences/com.ibm.spss.plist");
        support = home.resolve("Library/Application Support/IBM/SPSS/ext/a.txt");
        // Both seeded files are empty, because the tests only check whether they and their folders
        // still exist.
        for (Path seeded : new Path[]{pref, support}) {
            Files.createDirectories(seeded.getParent());
            Files.createFile(seeded);
        }
        // Resolved against the working directory, so the tests must run from the module folder
        // that holds stubs/bin.
        bin = Paths.get("stubs/bin").toAbsolutePath();
    }

    @Test
    public void fromTheWrongPlaceItSaysSoAndStops() throws Exception {
        // Run from the build output rather than from the Resources/clean copy, the tool is
        // expected to show one message, answered with OK, and to leave the preference file in
        // place.
        run(classes, "OK");
        assertTrue(out, out.contains("must be run from"));
        assertTrue(log, log.contains("ERROR: Script not running from"));
        assertTrue(Files.exists(pref));
    }

    @Test
    public void aRunningCheckedProcessStopsIt() throws Exception {
        // Linking /bin/sleep under the name stats gives a process with that name, kept alive for
        // 60 seconds. destroy in finally stops it even when the run fails.
        Path stats = Files.createSymbolicLink(tmp.getRoot().toPath().resolve("stats"), Paths.get("/bin/sleep"));
        Process running = new ProcessBuilder(stats.toString(), "60").start();
        try {
            run(inPlace, "OK");
        } finally {
            running.destroy();
        }
        assertTrue(out, out.contains("currently running"));
        assertTrue(Files.exists(pref));
    }

    @Test
    public void removePreferencesDeletesTheUserFilesAndLogsThem() throws Exception {
        // The buttons are pressed in this order, one for each dialog as it appears.
        run(inPlace, "Remove Preferences", "Yes", "OK");
        assertTrue(out, out.contains("preferences cleanup completed successfully"));
        assertFalse(Files.exists(pref) || Files.exists(support.getParent().getParent()));
        assertTrue(Files.exists(app));
        assertTrue(log, log.contains("Successfully removed user preference file 2")
            && log.contains("Successfully removed user application support 1"));
    }

    @Test
    public void uninstallConfirmedDeletesTheApplicationFolderToo() throws Exception {
        run(inPlace, "Uninstall", "Yes", "OK");
        assertTrue(out, out.contains("Uninstall completed successfully"));
        assertFalse(Files.exists(app) || Files.exists(pref) || Files.exists(support));
    }

    @Test
    public void uninstallStopsWhenTheAdministratorRemovalFails() throws Exception {
        // A fresh bin folder replaces stubs/bin, so the only osascript on it links to /bin/false.
        // That program exits with code 1, which is the code the log must report.
        bin = Files.createDirectory(tmp.getRoot().toPath().resolve("bin"));
        Files.createSymbolicLink(bin.resolve("osascript"), Paths.get("/bin/false")); // prompt declined
        run(inPlace, "Uninstall", "Yes", "OK");
        assertTrue(out, out.contains("Uninstall stopped halfway"));
        assertTrue(log, log.contains("(exit code: 1)"));
        assertTrue(Files.exists(app) && Files.exists(pref));
    }

    private void run(Path toolClasses, String... buttons) throws Exception {
        // The log's current size marks where this run's lines will start, or 0 when the file does
        // not exist yet.
        long logStart = Files.exists(LOG) ? Files.size(LOG) : 0;
        // The test classes root goes on the fork's class path after the tool's classes, so Clicker
        // can be loaded as the main class.
        String testClasses = Paths.get(Clicker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // user.home points the tool at the seeded home, and user.language=en keeps its messages in
        // English for the text assertions.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + home, "-Duser.language=en", "-cp", toolClasses + File.pathSeparator + testClasses,
            Clicker.class.getName()));
        cmd.addAll(Arrays.asList(buttons));
        File output = tmp.newFile();
        // Standard error joins standard output in one temporary file, which is read after the
        // process ends.
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output);
        // bin is prepended to the inherited PATH, so its osascript is found before any system one.
        builder.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        Process tool = builder.start();
        // A fork still running after 180 seconds is killed, and the test fails instead of hanging.
        if (!tool.waitFor(180, TimeUnit.SECONDS)) {
            tool.destroyForcibly();
            fail("the tool did not finish");
        }
        out = new String(Files.readAllBytes(output.toPath()));
        // The fork's output is the assertion message, so a nonzero exit, such as a missing button,
        // shows what the dialogs said.
        assertEquals(out, 0, tool.exitValue());
        byte[] all = Files.readAllBytes(LOG);
        log = new String(all, (int) logStart, all.length - (int) logStart);
    }

    /** Main of the forked JVM: starts the tool, presses the named buttons in turn and prints each dialog's message. */
    public static class Clicker {
        public static void main(String[] buttons) throws Exception {
            // After main returns, each button is polled for: up to 600 tries 100 ms apart, about a
            // minute each, scanning every showing window on the event thread.
            SPSSCleanupToolForMac.main(new String[0]);
            for (String text : buttons) {
                JButton[] button = new JButton[1];
                for (int i = 0; i < 600 && button[0] == null; i++) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            // Keeps the first button found, so a later window in the same scan
                            // cannot overwrite it.
                            button[0] = button[0] == null && w.isShowing() ? find(w, text) : button[0];
                        }
                    });
                }
                // Printing the missing label and exiting with 1 makes run's exit-code assertion
                // fail with that line in its message.
                if (button[0] == null) {
                    System.out.println("no button " + text);
                    System.exit(1);
                }
                SwingUtilities.invokeAndWait(() -> {
                    // Each pressed button is expected to sit inside a JOptionPane. Its message is
                    // printed for the test to search, and the click follows in the same
                    // event-thread task.
                    System.out.println(((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, button[0])).getMessage());
                    button[0].doClick();
                });
            }
            SwingUtilities.invokeAndWait(() -> { }); // the tool has finished its run
            System.exit(0);
        }

        private static JButton find(Container c, String text) {
            for (Component k : c.getComponents()) {
                // Depth-first: a matching JButton at this level is taken; otherwise any container
                // child is searched before moving on to the next sibling.
                JButton b = k instanceof JButton && text.equals(((JButton) k).getText()) ? (JButton) k
                    : k instanceof Container ? find((Container) k, text) : null;
                if (b != null) {
                    return b;
                }
            }
            return null;
        }
    }
}
