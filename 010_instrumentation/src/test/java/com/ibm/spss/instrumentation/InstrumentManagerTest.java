/*
 * Drives the shared InstrumentManager end to end against a local TrackingReceiver. setUp points
 * preferences, the credentials file, the event layout and the endpoint at temporary locations
 * through system properties before the manager is obtained. Each test then checks the event folder
 * and the request bodies the receiver collected. All tests share the receiver and the manager, so
 * reset restores the reply status, the application type and the absence of consent after each one.
 * The tests also measure growth in the body list rather than its size.
 */
package com.ibm.spss.instrumentation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.spss.instrumentation.util.OSInfo;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.tracking.TrackingReceiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import static org.junit.Assert.*;

public class InstrumentManagerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TrackingReceiver receiver;
	private static InstrumentManager manager;
	private static String infoPath;
	private static String userId = UUID.randomUUID().toString();
	private static File eventFolder;

	@BeforeClass
	public static void setUp() throws IOException {
		// Directs the user preferences root to the temporary folder; the consent flag lives in
		// those preferences.
		System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
		File info = tmp.newFolder("info");
		infoPath = info.getPath();
		write(new File(info, "credentials"), "uniqueId=" + userId + "\n");
		File cfg = tmp.newFile("segment.cfg");
		// Names the first two values of an open event; a third value is left to the fallback name
		// property3.
		write(cfg, "open=product,version\n");
		System.setProperty(SegmentConstants.CFG_PROPERTY, cfg.getPath());
		receiver = new TrackingReceiver(0);
		System.setProperty(SegmentConstants.ENDPOINT_PROPERTY, receiver.getUrl());
		manager = InstrumentManager.getInstance();
		manager.setInstrumentInfoPath(infoPath);
		// Saved events are expected in the temporary directory, under a folder named by the user
		// id.
		eventFolder = new File(System.getProperty("java.io.tmpdir"), userId);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		receiver.stop();
		// Removes the preferences node so the stored consent does not outlast the run.
		Preferences.userRoot().node(infoPath).removeNode();
		for (File file : files()) {
			file.delete();
		}
		eventFolder.delete();
	}

	@After
	public void reset() {
		receiver.setStatus(200);
		manager.setApplicationTypeId(1);
		Preferences.userRoot().node(infoPath).remove("isconsent");
	}

	private static void write(File file, String text) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	private static File[] files() {
		File[] files = eventFolder.listFiles();
		// listFiles gives null while the folder does not exist, which is read here as no files.
		return files == null ? new File[0] : files;
	}

	private static void consent() {
		Preferences.userRoot().node(infoPath).putBoolean("isconsent", true);
	}

	/** The messages of the batches received from the given count on (a send may post several files). */
	private static List<JsonNode> receivedSince(int count) throws IOException {
		List<JsonNode> messages = new ArrayList<JsonNode>();
		// Skips the bodies that arrived before count.
		for (String body : receiver.getBodies().subList(count, receiver.getBodies().size())) {
			for (JsonNode message : new ObjectMapper().readTree(body).get("batch")) {
				messages.add(message);
			}
		}
		return messages;
	}

	@Test
	public void withoutConsentNothingIsWrittenOrSent() {
		int received = receiver.getBodies().size();
		assertTrue(manager.addSegmentData("open", new String[] {"Desktop", "1.0"}));
		// Without consent each call still reports true, yet no file, credentials or request
		// appears.
		assertTrue(manager.saveSegmentData());
		assertTrue(manager.sendSegmentData());
		assertNull(manager.getCredentialsInfo());
		assertEquals(0, files().length);
		assertEquals(received, receiver.getBodies().size());
	}

	@Test
	public void eventIsSavedSentAndItsFileDeleted() throws IOException {
		consent();
		assertTrue(manager.addSegmentData("open", new String[] {"Desktop", "1.0", "en"}));
		assertTrue(manager.saveSegmentData());
		assertEquals(1, files().length);
		assertTrue(new String(Files.readAllBytes(files()[0].toPath()), "UTF-8").contains("\"Desktop\""));

		int received = receiver.getBodies().size();
		assertTrue(manager.sendSegmentData());
		assertEquals(0, files().length);
		List<JsonNode> tracks = new ArrayList<JsonNode>();
		for (JsonNode message : receivedSince(received)) {
			// the user's id, behind the user-id prefix
			String id = message.get("userId").asText();
			assertTrue(id, id.endsWith("id-" + userId) && !id.startsWith("MACHINEid-"));
			if (message.get("type").asText().equals("track")) {
				tracks.add(message);
			}
		}
		assertEquals(1, tracks.size());
		assertEquals("open", tracks.get(0).get("event").asText());
		JsonNode properties = tracks.get(0).get("properties");
		assertEquals("Desktop", properties.get("product").asText());
		assertEquals("1.0", properties.get("version").asText());
		// The layout names only two values, so the third gets the position-based name property3.
		assertEquals("en", properties.get("property3").asText());
	}

	@Test
	public void machineTypeIsSentWithMachineId() throws IOException {
		consent();
		manager.setApplicationTypeId(0);
		int received = receiver.getBodies().size();
		// No event is pending, yet a batch is posted, and its first message carries the machine
		// id.
		assertTrue(manager.sendSegmentData());
		assertEquals("MACHINEid-" + OSInfo.getMachineId(), receivedSince(received).get(0).get("userId").asText());
	}

	@Test
	public void refusedSendKeepsTheFile() {
		consent();
		receiver.setStatus(500);
		assertTrue(manager.addSegmentData("open", new String[] {"Desktop", "1.0"}));
		// The event was only added, not saved. A refused send leaves it in one file, and the retry
		// at status 200 sends that file and deletes it.
		assertFalse(manager.sendSegmentData());
		assertEquals(1, files().length);

		receiver.setStatus(200);
		assertTrue(manager.sendSegmentData());
		assertEquals(0, files().length);
	}
}
