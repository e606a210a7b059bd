/*
 * Runs a listener on the local machine that keeps the latest line a client sends it, through one
 * shared instance reached by static methods. startServer picks a free port, binds a loopback
 * server socket to it and starts a background accept thread. stopServer clears the running flag
 * and then closes the socket. Each connection is handled in turn on that thread, and its first
 * line replaces the stored message.
 */
package com.ibm.spss.common.licensing.ui.digital;

import com.ibm.spss.common.licensing.LicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SPSSSingleInstanceApp implements Runnable {

	public static int PORT = -1;

	private static SPSSSingleInstanceApp INSTANCE;

	private final ServerSocket serverSocket;

	private final AtomicBoolean running = new AtomicBoolean(true);

	private volatile String messageReceived = null;

	public SPSSSingleInstanceApp(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	/**
	 * 
	 * @return true if single instance app server was started or was already running, false otherwise
	 */
	public static synchronized boolean startServer() {
		if (INSTANCE != null) {
			return true;
		}

		try {
			PORT = findAvailablePort();

			if (PORT == -1) {
				return false;
			}

			// 127.0.0.1 (localhost) to allow connections only from the machine itself
			ServerSocket serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));

			INSTANCE = new SPSSSingleInstanceApp(serverSocket);
			INSTANCE.start();

			return true;
		} catch (IOException e) {
			// Not available
		}

		return false;
	}

	/**
	 * 
	 * @return A random unused port, or -1 if none could be found
	 */
	private static int findAvailablePort() {
		// Port 0 lets the system pick any free port. The probe socket is closed on leaving the
		// try, so startServer can bind that port again.
		try (ServerSocket serverSocket = new ServerSocket(0)) {
			return serverSocket.getLocalPort();
		} catch (IOException e) {
			LicenseManager.getLogger().logTrace("Could not find an available port: " + e.getMessage());
		}

		return -1;
	}

	private void start() {
		Thread thread = new Thread(this, "SPSSSingleInstanceApp");
		// As a daemon, this thread does not keep the JVM alive once the other threads end.
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stopServer() {
		if (INSTANCE != null) {
			INSTANCE.shutdown();
			INSTANCE = null;
		}
	}

	private void shutdown() {
		running.set(false);
		try {
			serverSocket.close();
		} catch (IOException e) {
			// ignore
		}
	}

	@Override
	public void run() {
		while (running.get()) {
			try (Socket client = serverSocket.accept()) {
				handleClient(client);
			} catch (SocketException e) {
				if (running.get()) {
					e.printStackTrace();
				}
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleClient(Socket client) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
			// Only the first line is read. It is null if the client closes without sending
			// anything, which resets the stored message to null.
			String message = in.readLine();
			handleMessage(message);
		}
	}

	private void handleMessage(String message) {
		LicenseManager.getLogger().logTrace("Message received through socket : " + message);
		messageReceived = message;
	}

	public static String getMessageReceived() {
		return INSTANCE == null ? null : INSTANCE.messageReceived;
	}

}
