/*
 * Tests the single-instance server: a client sends text to its port, and the first line becomes
 * the received message. Stopping the server clears that message, and the server can then start
 * again.
 */
package com.ibm.spss.common.licensing.ui.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class SPSSSingleInstanceAppTest {

	/**
	 * Stopping after each test frees the port, even when an assertion failed.
	 */
	@After
	public void stop() {
		SPSSSingleInstanceApp.stopServer();
	}

	private static String send(String text, String firstLine) throws Exception {
		Socket socket = new Socket("127.0.0.1", SPSSSingleInstanceApp.PORT);
		OutputStream out = socket.getOutputStream();
		out.write(text.getBytes("UTF-8"));
		out.flush();
		socket.close();
		// The server reads on its own thread, so this polls up to 100 times, 50 ms apart (5 s in
		// all). On a timeout it returns whatever arrived, so assertEquals shows the actual value.
		for (int i = 0; i < 100 && !firstLine.equals(SPSSSingleInstanceApp.getMessageReceived()); i++) {
			Thread.sleep(50);
		}
		return SPSSSingleInstanceApp.getMessageReceived();
	}

	@Test
	public void receivesTheFirstLineAndStartsAgainAfterStop() throws Exception {
		assertTrue(SPSSSingleInstanceApp.startServer());
		assertEquals("x", send("x\nsecond line\n", "x"));

		SPSSSingleInstanceApp.stopServer();
		// Stopping resets the received message to null.
		assertNull(SPSSSingleInstanceApp.getMessageReceived());

		assertTrue(SPSSSingleInstanceApp.startServer());
		assertEquals("y", send("y\n", "y"));
	}
}
