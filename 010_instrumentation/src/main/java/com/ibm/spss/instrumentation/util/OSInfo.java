/*
 * getMachineId picks a source by os.name, then either runs a system tool through find or reads a
 * file. It falls back to hardwareAddressHash only when that source gives null or an empty string.
 * I/O errors become null rather than exceptions, so callers must handle a null id.
 */
package com.ibm.spss.instrumentation.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSInfo {

	/**
	 * Captures the quoted value after "IOPlatformUUID" = in the ioreg output.
	 */
	private static final Pattern MAC_UUID = Pattern.compile("\"IOPlatformUUID\"\\s*=\\s*\"([^\"]+)\"");
	/**
	 * Captures the first non-blank token after MachineGuid REG_SZ in the reg query output.
	 */
	private static final Pattern WINDOWS_GUID = Pattern.compile("MachineGuid\\s+REG_SZ\\s+(\\S+)");

	/**
	 * The id of this machine: /etc/machine-id on Linux, the platform UUID on macOS, the
	 * MachineGuid on Windows; else a hash of the first hardware address.
	 *
	 * RETURN: null if none can be found
	 */
	public static String getMachineId() {
		// Lower-casing lets "Mac OS X" and "Windows 11" match the prefixes. Any other name, or a
		// missing property, takes the file branch.
		String os = System.getProperty("os.name", "").toLowerCase();
		String id = null;
		if (os.startsWith("mac")) {
			id = find(MAC_UUID, "ioreg", "-rd1", "-c", "IOPlatformExpertDevice");
		} else if (os.startsWith("windows")) {
			id = find(WINDOWS_GUID, "reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid");
		} else {
			// Paths are tried in order: an unreadable file is skipped and an empty one moves on to
			// the next. If both fail, id stays null or empty and the hash fallback applies.
			for (String path : new String[] {"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
				try {
					id = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
				} catch (IOException ex) {
					continue;
				}
				if (!id.isEmpty()) {
					break;
				}
			}
		}
		return id == null || id.isEmpty() ? hardwareAddressHash() : id;
	}

	private static String find(Pattern pattern, String... command) {
		try {
			// Error output is merged in, so its lines are scanned too, and the first matching line
			// wins.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					Matcher matcher = pattern.matcher(line);
					if (matcher.find()) {
						return matcher.group(1);
					}
				}
			}
		} catch (IOException ex) {
			// no such tool: fall back to the hardware address
		}
		return null;
	}

	private static String hardwareAddressHash() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = networkInterface.getHardwareAddress();
				if (address != null && address.length > 0) {
					StringBuilder hex = new StringBuilder();
					// SHA-256 gives 32 bytes, or 64 hex characters; only the first 32 characters,
					// which cover 16 bytes, are returned.
					for (byte b : MessageDigest.getInstance("SHA-256").digest(address)) {
						hex.append(String.format("%02x", b));
					}
					return hex.substring(0, 32);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
