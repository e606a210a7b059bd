/*
 * Runs a macOS cleanup flow for an installed statistics application: main starts run on the Swing
 * event thread, which writes a log, checks that the jar sits under an /Applications/…/Resources/
 * path, and refuses to go on while a stats or spssengine process exists. It then asks the user to
 * choose between removing preferences and a full uninstall, and to confirm. performCleanup builds
 * CleanupTask entries and hands each to executeCleanupTask, which deletes administrator paths
 * through osascript and user paths through deleteRecursively. Every step appends timestamped lines
 * to one log file in /tmp, and the instance flag cancelPressed carries failed administrator
 * removals back to performCleanup and run.
 */
package com.ibm.spss.clean.utility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SPSSCleanupToolForMac {
    /**
     * Each log call opens, appends to and closes this file, so entries from earlier runs stay in
     * it and later runs add to the end.
     */
    private static final String LOG_FILE_PATH = "/tmp/SPSS_Cleanup_Log.txt";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null if the resource is missing or loading throws, and the dialogs that receive it
     * then show no custom icon.
     */
    private static ImageIcon appIcon = null;
    
    static {
        try {
            // The leading slash resolves the name from the classpath root rather than from this
            // class's package.
            URL iconURL = SPSSCleanupToolForMac.class.getResource("/spsscleanutility.icns");
            if (iconURL != null) {
                appIcon = new ImageIcon(iconURL);
            }
        } catch (Exception e) {
            // Icon loading failed - will use default icon
        }
    }
    
    public static void main(String[] args) {
        // Set before any Swing work is queued, because the macOS application name is read when the
        // toolkit starts.
        System.setProperty("apple.awt.application.name", "SPSS Statistics Clean Utility");
        
        // The whole flow runs on the event dispatch thread, so each modal dialog and each blocking
        // process wait holds that thread until it finishes.
        SwingUtilities.invokeLater(() -> {
            try {
                // A failure here only leaves the default look and feel and does not stop the tool.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                // Use default look and feel
            }
            
            new SPSSCleanupToolForMac().run();
        });
    }
    
    public void run() {
        try {
            // Initialize log
            initializeLog();
            
            // Log system info
            logSystemInfo();
            
            // Verify script location
            if (!verifyScriptLocation()) {
                // Nothing has been deleted yet when this path returns.
                showError("Security Error", 
                    "This tool must be run from the SPSS Statistics installation folder.\n\n" +
                    "Expected location: <Installation Folder>/Resources/");
                return;
            }
            
            // Check if SPSS is running
            if (isSPSSRunning()) {
                log("ERROR: SPSS is currently running. Cleanup aborted.");
                showError("SPSS Statistics Running", 
                    "IBM SPSS Statistics is currently running.\n\n" +
                    "Please close IBM SPSS Statistics before running this cleanup tool.");
                return;
            }
            log("No running SPSS processes found. Proceeding with cleanup.");
            
            // Show options dialog
            String[] options = {"Cancel", "Remove Preferences", "Uninstall"};
            // The result is an index into options (0 Cancel, 1 Remove Preferences, 2 Uninstall) or
            // CLOSED_OPTION (-1) when the window is closed; options[1] is the initially selected
            // button.
            int choice = JOptionPane.showOptionDialog(
                null,
                "Choose the type of cleanup you want to perform:\n\n" +
                "\u2022 Uninstall: Removes all SPSS files including the application itself\n" +
                "\u2022 Remove Preferences: Only removes preferences and one folder files",
                "SPSS Cleanup Options",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                appIcon,
                options,
                options[1]
            );
            
            if (choice == 0 || choice == JOptionPane.CLOSED_OPTION) {
                log("User cancelled at initial options dialog.");
                return;
            }
            
            // Any choice reaching this line other than 2 is 1, so it means Remove Preferences.
            boolean isUninstall = (choice == 2);
            String chosenAction = isUninstall ? "Uninstall" : "Remove Preferences";
            
            log("User selected: " + chosenAction);
            
            // Final confirmation
            String confirmMessage = isUninstall ? 
                "This will completely remove IBM SPSS Statistics application and all preferences/one folder files from your system.\n\n" +
                "Do you want to continue?" :
                "This will remove all IBM SPSS Statistics preferences and one folder files from your system.\n\n" +
                "Do you want to continue?";
            
            // The initial value "No" makes No the default button, and closing the dialog returns
            // -1, which fails the check below just as 0 does.
            int confirm = JOptionPane.showOptionDialog(
                null,
                confirmMessage,
                "Confirm Cleanup",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                appIcon,
                new Object[]{"No", "Yes"},
                "No"
            );
            
            // "Yes" is the second button, so it is reported as index 1
            if (confirm != 1) {
                log("User cancelled at confirmation dialog.");
                return;
            }
            
            log("User confirmed action. Beginning cleanup process...");

            // Perform cleanup
            performCleanup(isUninstall);
            
            // Show completion message
            String successMessage = isUninstall ?
                "SPSS Statistics Uninstall completed successfully!\n\n" +
                "The application and all preferences/one folder files have been removed." :
                "SPSS Statistics preferences cleanup completed successfully!\n\n" +
                "All SPSS preferences and one folder files have been removed.";
            
            // cancelPressed tells whether any administrator removal failed.
            if (cancelPressed) {
            	// The halfway text replaces the success text entirely, and the log path is still
            	// appended below.
            	successMessage = "SPSS Statistics " + chosenAction + " stopped halfway!\n";
            }
            
            // Shown even when user-level deletions failed, because executeCleanupTask logs and
            // swallows those errors.
            JOptionPane.showMessageDialog(
                null,
                successMessage + "\n\nLog file saved at: " + LOG_FILE_PATH,
                "Cleanup Complete",
                JOptionPane.INFORMATION_MESSAGE
            );
            
        } catch (Exception e) {
            // getMessage may be null, which is then written as the text "null".
            log("CRITICAL ERROR: " + e.getMessage());
            showError("Error", "An error occurred:\n\n" + e.getMessage() + "\n\nLog file saved at: " + LOG_FILE_PATH);
        } finally {
            // Runs on every exit, including the early returns, so each run in the log ends with a
            // completion banner.
            closeLog();
        }
    }
    
    private void initializeLog() throws IOException {
        // The blank line and banner separate this run from earlier ones in the appended file.
        log("");
        log("==================================================");
        log("=== SPSS CLEANUP STARTED AT " + DATE_FORMAT.format(new Date()) + " ===");
        log("==================================================");
        log("Script version: 2.0 (Java)");
    }
    
    private void logSystemInfo() {
        try {
            String osVersion = System.getProperty("os.version");
            String osName = System.getProperty("os.name");
            String userName = System.getProperty("user.name");
            
            log("Operating System: " + osName + " " + osVersion);
            log("Current User: " + userName);
        } catch (Exception e) {
            log("Could not retrieve system information: " + e.getMessage());
        }
    }
    
    private boolean verifyScriptLocation() {
        try {
            // The code source location is the jar or classes folder, and going through toURI
            // decodes escapes such as %20 so the path compares as plain text.
            String jarPath = new File(SPSSCleanupToolForMac.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).getPath();
            
            log("Script path: " + jarPath);
            
            // Check if running from SPSS Resources folder
            if (!jarPath.contains("/Applications/") || !jarPath.contains("/Resources/")) {
                log("ERROR: Script not running from SPSS Resources folder");
                return false;
            }
            
            // Get parent folder
            String appPath = getParentFolder(jarPath);
            log("SPSS Installation folder: " + appPath);
            
            return true;
        } catch (Exception e) {
            log("ERROR verifying script location: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Walks up to the nearest ancestor named exactly Resources and returns its parent:
     * /Applications/Foo.app/Contents/Resources/lib/tool.jar gives /Applications/Foo.app/Contents.
     * With no Resources component the input comes back unchanged.
     */
    private String getParentFolder(String scriptPath) {
        Path path = Paths.get(scriptPath);
        while (path != null) {
            if (path.getFileName() != null && path.getFileName().toString().equals("Resources")) {
                return path.getParent().toString();
            }
            path = path.getParent();
        }
        return scriptPath;
    }
    
    private boolean isSPSSRunning() {
        try {
            log("Checking if SPSS Statistics is running...");
            
            // Check for stats process
            Process statsProcess = Runtime.getRuntime().exec(new String[]{"pgrep", "-x", "stats"});
            int statsExitCode = statsProcess.waitFor();
            
            // Check for spssengine process
            Process engineProcess = Runtime.getRuntime().exec(new String[]{"pgrep", "-x", "spssengine"});
            int engineExitCode = engineProcess.waitFor();
            
            // Any nonzero code, whether "no match" or a pgrep error, reads as not running.
            return statsExitCode == 0 || engineExitCode == 0;
            
        } catch (Exception e) {
            log("Error checking for running SPSS processes: " + e.getMessage());
            return false;
        }
    }
    
    private void performCleanup(boolean isUninstall) throws IOException {
        // Define cleanup tasks
        List<CleanupTask> tasks = new ArrayList<>();
        
        // The application folder is removed first, with administrator rights; if that removal
        // fails, cancelPressed is set and no preference removal follows.
        if(isUninstall) {
        	try {
        		String appPath = getParentFolder(new File(SPSSCleanupToolForMac.class.getProtectionDomain()
        				.getCodeSource().getLocation().toURI()).getPath());
        		log("Uninstall selected. Attempting to remove SPSS application from: " + appPath);
	            CleanupTask applicationCleanup = new CleanupTask(appPath, true, "SPSS application");
	            executeCleanupTask(applicationCleanup);	           
        	}
        	catch(Exception e) {
        		log("Error removing application: " + e.getMessage());
        	}
        	
        	// Only a nonzero osascript exit sets the flag, such as when the password prompt is
        	// dismissed; an exception caught above does not, so preference cleanup then still
        	// runs.
        	if(cancelPressed) {
        		log("Cancelling Uninstall process: ");
        		return;
        	}
        }
        // Global preferences
        tasks.add(new CleanupTask("/Library/Preferences/com.ibm.spss-cf.plist", true, "global preference file 1"));
        tasks.add(new CleanupTask("/Library/Preferences/com.ibm.spss.plist", true, "global preference file 2"));
        
        // User preferences
        String userHome = System.getProperty("user.home");
        tasks.add(new CleanupTask(userHome + "/Library/Preferences/com.ibm.spss-cf.plist", false, "user preference file 1"));
        tasks.add(new CleanupTask(userHome + "/Library/Preferences/com.ibm.spss.plist", false, "user preference file 2"));
        
        // Global Application Support
        tasks.add(new CleanupTask("/Library/Application Support/IBM/SPSS Statistics", true, "extensions and custom dialogs"));
        
        // User Application Support
        tasks.add(new CleanupTask(userHome + "/Library/Application Support/IBM/SPSS", false, "user application support 1"));
        tasks.add(new CleanupTask(userHome + "/Library/Application Support/IBM SPSS Statistics", false, "user application support 2"));
        
        // One folder
        tasks.add(new CleanupTask(userHome + "/Library/Application Support/IBM/SPSS Statistics/one", false, "SPSS one folder"));
        
        // Execute all cleanup tasks
        for (CleanupTask task : tasks) {
        	
            executeCleanupTask(task);                
        }
        
    }
    /**
     * Only administrator removals change this flag. A failed one sets it, and a later success
     * leaves it set, so it tells whether any such task failed.
     */
    private boolean cancelPressed = false;
    /**
     * Takes one task, checks that its path exists, and removes it by the administrator or user
     * route; it never throws.
     */
    private void executeCleanupTask(CleanupTask task) {
        try {
            log("Attempting to remove " + task.description + ": " + task.path);
            
            Path path = Paths.get(task.path);
            
            // Files.exists follows symbolic links, so a link whose target is gone reads as missing
            // and is skipped.
            if (Files.exists(path)) {
                if (task.needsAdmin) {
                    // Remove with administrator privileges; the path is escaped for the
                    // AppleScript string and then shell-quoted via "quoted form of"
                    String appleScriptPath = task.path.replace("\\", "\\\\").replace("\"", "\\\"");
                    String[] cmd = {"osascript", "-e", 
                        "do shell script \"rm -rf \" & quoted form of \"" + appleScriptPath + 
                        "\" with administrator privileges"};
                    Process process = Runtime.getRuntime().exec(cmd);
                    // Blocks until osascript exits, including the time the user spends in the
                    // authorization prompt.
                    int exitCode = process.waitFor();
                    
                    if (exitCode == 0) {
                        log("Successfully removed " + task.description);
                    } else {
                    	cancelPressed = true;
                        log("Failed to remove " + task.description + " (exit code: " + exitCode + ")");
                    }
                } else {
                    // Remove without admin privileges
                    deleteRecursively(path);
                    log("Successfully removed " + task.description);
                    
                }
            } else {
                log(task.description + " does not exist, skipping");                
            }
        } catch (Exception e) {
            // Errors such as a denied permission inside deleteRecursively stop only this task, and
            // they do not set cancelPressed, so run still reports success.
            log("Error removing " + task.description + ": " + e.getMessage());  
        }
    }
    
    /**
     * Depth first: every child is deleted before its directory, because a directory must be empty
     * to be deleted.
     */
    private void deleteRecursively(Path path) throws IOException {
        if (Files.isDirectory(path)) {
            try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
                for (Path entry : entries) {
                    deleteRecursively(entry);
                }
            }
        }
        // deleteIfExists gives no error if the path vanished in the meantime.
        Files.deleteIfExists(path);
    }
    
    /**
     * Write failures go to standard error and never interrupt the cleanup.
     */
    private void log(String message) {
        try {
            String timestamp = DATE_FORMAT.format(new Date());
            String logEntry = timestamp + " - " + message + "\n";
            Files.write(
                Paths.get(LOG_FILE_PATH),
                logEntry.getBytes(),
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND
            );
        } catch (IOException e) {
            System.err.println("Failed to write to log: " + e.getMessage());
        }
    }
    
    private void closeLog() {
        log("=== TASK COMPLETED AT " + DATE_FORMAT.format(new Date()) + " ===");
        log("==================================================");
    }
    
    /**
     * Uses PLAIN_MESSAGE with the loaded icon, so with a null appIcon no icon appears.
     */
    private void showError(String title, String message) {
        JOptionPane.showMessageDialog(
            null,
            message,
            title,
            JOptionPane.PLAIN_MESSAGE,
            appIcon
        );
    }
    
    private void showNotification(String message) {
        try {
            String[] cmd = {
                "osascript", "-e",
                "display notification \"" + message + "\" with title \"SPSS Cleaner\""
            };
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            // Fallback to console output if notification fails
            System.out.println("Notification: " + message);
        }
    }
    
    // Nested class for cleanup tasks
    private static class CleanupTask {
        /**
         * Absolute path string, which may contain spaces; the administrator route quotes it for
         * the shell.
         */
        String path;
        /**
         * True sends removal through osascript with administrator privileges, and false deletes
         * in-process with this user's rights.
         */
        boolean needsAdmin;
        String description;
        
        CleanupTask(String path, boolean needsAdmin, String description) {
            this.path = path;
            this.needsAdmin = needsAdmin;
            this.description = description;
        }
    }
}
