/*
 * Tests the MDR-i0008 driver end to end against a RecorderStandIn on the loopback address,
 * configured with a login, three named channels and one archive record per channel. Most tests
 * share one recorder started before all tests. A test that stops its recorder creates its own, so
 * the shared one stays up. Devices are built through MDRi0008Factory from
 * "login:password@host:port" connector text. Expected times come from time(), which gives
 * local-zone milliseconds for a December day, hour and minute.
 */
package ru.evvetro.cms.drivers.mdr_i0008;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZPreset;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.mdr_i0008.connector.NippConnector;
import ru.evvetro.cms.drivers.mdr_i0008.factory.MDRi0008Factory;
import ru.evvetro.cms.drivers.mdr_i0008.gui.MDRDeviceConnectorGUI;
import ru.evvetro.cms.drivers.mdr_i0008.search.NippStandartSearchModuleFactory;
import ru.evvetro.cms.search.jes.module.JesSearchResult;
import ru.evvetro.standin.RecorderStandIn;

/**
 * JUnit applies this limit to each test method, so a read that blocks on a dead link fails the
 * test after 30 seconds instead of stalling the run.
 */
@Timeout(30)
class MDRi0008Test {
	private static final MDRi0008Factory factory = new MDRi0008Factory();
	private static RecorderStandIn recorder;

	@BeforeAll
	static void startRecorder() throws Exception {
		// Created once for the class and stopped in stopRecorder after every test has run.
		recorder = new RecorderStandIn(settings(), 0);
	}

	@AfterAll
	static void stopRecorder() throws Exception {
		recorder.stop();
	}

	/**
	 * The channel keys give the names the tests expect, in order. Each records.N key gives channel
	 * N one span: channel 0 from 10:00 to 10:05 on the first day, channel 1 from 10:00:30 to
	 * 10:04, and channel 2 from 9:00 to 9:10 on the next day.
	 */
	private static Properties settings() {
		Properties settings = new Properties();
		settings.setProperty("login", "admin");
		settings.setProperty("password", "secret");
		settings.setProperty("channel.0", "Entrance");
		settings.setProperty("channel.1", "Yard");
		settings.setProperty("channel.2", "Parking");
		settings.setProperty("records.0", "2026-12-01T10:00:00/2026-12-01T10:05:00");
		settings.setProperty("records.1", "2026-12-01T10:00:30/2026-12-01T10:04:00");
		settings.setProperty("records.2", "2026-12-02T09:00:00/2026-12-02T09:10:00");
		return settings;
	}

	private static MDRi0008 device(RecorderStandIn recorder, String password) {
		// The connector text carries login, password, host and the recorder's port; the device
		// type name is passed separately.
		return (MDRi0008)factory.createDevice(factory.createConnector("admin:" + password + "@127.0.0.1:" + recorder.getPort()), "MDR-i0008");
	}

	private static MDRi0008 connected() throws Exception {
		MDRi0008 device = device(recorder, "secret");
		device.connect();
		return device;
	}

	/**
	 * clear() zeroes every field not set here, so seconds and milliseconds are 0 and time(1, 10,
	 * 0) plus 1000 is exactly one second later.
	 */
	private static long time(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2026, Calendar.DECEMBER, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	void factoryMakesConnectorsAndDevices() {
		// The password contains ':' and '@', and the assertions expect the login to end at the
		// first ':' and the host to start after the last '@', leaving the rest as the password.
		NippConnector connector = (NippConnector)factory.createConnector("admin:p:w@d@recorder.local:8000");
		assertEquals("admin", connector.getLogin());
		assertEquals("p:w@d", connector.getPassword());
		assertEquals("recorder.local", connector.getHost());
		assertEquals(8000, connector.getPort());
		assertInstanceOf(MDRi0008.class, factory.createDevice(connector, "MDR-i0008"));
		assertInstanceOf(MDRDeviceConnectorGUI.class, factory.createGUI(connector, "MDR-i0008"));

		NippConnector found = (NippConnector)factory.searchResultToConnector(new JesSearchResult("10.0.0.5", 9000));
		assertEquals("10.0.0.5", found.getHost());
		assertEquals(9000, found.getPort());

		// A revision suffix after the model name still gets level 1, while a different model gets
		// 0.
		assertEquals(1, factory.getSupportLevel("MDR-i0008 rev.2"));
		assertEquals(0, factory.getSupportLevel("MDR-x1"));
	}

	@Test
	void badConnectorTextGivesNull() {
		// Empty text, missing credentials, a missing password, a missing port, a non-numeric port
		// and a port above 65535 must each give null rather than throw.
		for (String text : new String[] {"", "recorder:8000", "admin@recorder:8000", "admin:pw@recorder", "admin:pw@recorder:http", "admin:pw@recorder:70000"})
			assertNull(factory.createConnector(text), text);
		assertNull(factory.createDevice(null, "MDR-i0008"));
	}

	@Test
	void connectPingDisconnect() throws Exception {
		MDRi0008 device = connected();
		assertTrue(device.ping());
		device.disconnect();
		// A wrong password must fail connect with ProtocolException rather than an I/O error.
		assertThrows(ProtocolException.class, () -> device(recorder, "wrong").connect());
	}

	@Test
	void connectWithoutRecorderFails() throws Exception {
		// Stopping the recorder before connect leaves its port without a listener, so connect must
		// fail with ConnectionError.
		RecorderStandIn gone = new RecorderStandIn(settings(), 0);
		MDRi0008 device = device(gone, "secret");
		gone.stop();
		assertThrows(ConnectionError.class, device::connect);
	}

	@Test
	void liveViewReadsFramesOfAddedChannels() throws Exception {
		MDRi0008 device = connected();
		List<? extends LiveChannel> channels = device.getLiveChannels();
		assertEquals(List.of("Entrance", "Yard", "Parking"), channels.stream().map(LiveChannel::getName).toList());
		// Channels 0 and 2 are added and processLiveChannels applies the change; channel 1, never
		// added, must stay stopped.
		channels.get(0).add();
		channels.get(2).add();
		device.processLiveChannels();
		assertTrue(channels.get(0).isStarted());
		assertFalse(channels.get(1).isStarted());
		for (LiveChannel channel : List.of(channels.get(0), channels.get(2))) {
			Frame frame = channel.readFrame();
			assertEquals(channel.getId(), frame.getChannel());
			// A live frame must carry a time within 5 seconds of the local clock, not an archive
			// time.
			assertTrue(Math.abs(System.currentTimeMillis() - frame.getDate()) < 5000);
		}
		channels.get(0).remove();
		device.processLiveChannels();
		assertFalse(channels.get(0).isStarted());
		assertTrue(channels.get(2).isStarted());
		channels.get(2).remove();
		device.processLiveChannels();
		// Once the last started channel is removed and processed, the live unit must report none
		// started.
		assertFalse(device.getLiveViewUnit().hasStartedChannels());
	}

	@Test
	void lostRecorderPutsDeviceInErrorAndArchiveKeepsItsCache() throws Exception {
		// This test uses its own recorder because it stops it partway through.
		RecorderStandIn lost = new RecorderStandIn(settings(), 0);
		MDRi0008 device = device(lost, "secret");
		device.connect();
		LiveChannel channel = device.getLiveChannels().get(1);
		channel.add();
		device.processLiveChannels();
		channel.readFrame();
		PlaybackChannel archive = device.getPlaybackChannels().get(0);
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time(1, 0, 0));
		// Reading the first day once here puts it in the archive cache before the link is lost.
		assertEquals(1, archive.getRecords(day, null, false).size());

		lost.stop();
		// Reads repeat until one fails, since frames received before the stop may still be
		// returned first.
		assertThrows(ChannelReadException.class, () -> {
			while (true) channel.readFrame();
		});
		// The read failure must move the device into ErrorDisconnected holding that same
		// exception, and stop the channel.
		ErrorDisconnected error = assertInstanceOf(ErrorDisconnected.class, device.getState());
		assertInstanceOf(ChannelReadException.class, error.getException());
		assertFalse(channel.isStarted());
		// Without forceUpdate the cached day comes back with no request; forcing one needs the
		// stopped recorder and must fail with DeviceIOException.
		assertEquals(1, archive.getRecords(day, null, false).size());
		assertThrows(DeviceIOException.class, () -> archive.getRecords(day, null, true));
	}

	@Test
	void ptzCommandsAndPresetsReachTheRecorder() throws Exception {
		MDRi0008 device = connected();
		// System.out is swapped to capture what the PTZ path prints, and restored in finally even
		// if a call throws, so later output is unaffected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PTZControl<Integer> ptz = device.getControl(1);
			ptz.startCommand(ptz.getCommands()[3]);
			ptz.stopCommand();
			PTZPreset preset = ptz.getPresets()[2];
			ptz.savePreset(preset);
			ptz.setPreset(preset);
		} finally {
			System.setOut(out);
		}
		// The expected lines are, in order: starting command 3, stopping it, saving preset 2, and
		// setting it. The trailing "" makes the joined text end with a line separator like the
		// last printed line.
		assertEquals(String.join(System.lineSeparator(),
				"PTZ channel=1 code=0x103 arg=0",
				"PTZ channel=1 code=0x203 arg=0",
				"PTZ channel=1 code=0x111 arg=2",
				"PTZ channel=1 code=0x211 arg=2",
				"PTZ channel=1 code=0x112 arg=2", ""), printed.toString());
	}

	@Test
	void playbackChannelsAreListedAndSelected() throws Exception {
		MDRi0008 device = connected();
		List<PlaybackChannel> channels = device.getPlaybackChannels();
		assertEquals(List.of("Entrance", "Yard", "Parking"), channels.stream().map(PlaybackChannel::getName).toList());
		channels.get(1).add();
		// Only channel 1 was added, so the selection must be exactly that channel.
		assertEquals(List.of(channels.get(1)), device.getSelectedPlaybackChannels());
		assertInstanceOf(NippStandartSearchModuleFactory.class, device.getSearchModuleFactories()[0]);
	}

	@Test
	void archiveRecordsOverDays() throws Exception {
		MDRi0008 device = connected();
		List<PlaybackChannel> channels = device.getPlaybackChannels();
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(time(1, 0, 0));
		Calendar to = (Calendar)from.clone();
		to.add(Calendar.DAY_OF_MONTH, 2);
		// A two-day span from the first midnight holds channel 2's only record, which lies on the
		// second day, with its bounds from settings.
		List<ArchiveRecord> records = channels.get(2).getRecords(from, to, false);
		assertEquals(1, records.size());
		assertEquals(time(2, 9, 0), records.get(0).getStart());
		assertEquals(time(2, 9, 10), records.get(0).getEnd());
		// The first day has records; five days later is past every record in settings, so that day
		// has none.
		assertTrue(device.hasDayRecords(from));
		from.add(Calendar.DAY_OF_MONTH, 5);
		assertFalse(device.hasDayRecords(from));
	}

	@Test
	void playForwardAndBackward() throws Exception {
		MDRi0008 device = connected();
		List<PlaybackChannel> channels = device.getPlaybackChannels();
		PlaybackChannel entrance = channels.get(0);
		PlaybackChannel yard = channels.get(1);
		entrance.add();
		yard.add();

		// With Entrance and Yard selected, playing forward from 9:00 must start at 10:00, the
		// earliest record, because nothing is recorded before it.
		assertEquals(time(1, 10, 0), device.playForward(time(1, 9, 0), time(1, 11, 0)));
		assertEquals(time(1, 10, 0), entrance.readFrame().getDate());
		// The next Entrance frame is expected one second after the first.
		assertEquals(time(1, 10, 0) + 1000, entrance.readFrame().getDate());
		Frame yardFrame = yard.readFrame();
		assertEquals(1, yardFrame.getChannel());
		// Yard's first frame is at 10:00:30, its record's start, and carries channel id 1.
		assertEquals(time(1, 10, 0) + 30000, yardFrame.getDate());
		device.stop();

		// Playing backward must start at the span's end, 10:03, which lies inside Entrance's
		// record.
		assertEquals(time(1, 10, 3), device.playBackward(time(1, 9, 0), time(1, 10, 3)));
		long last = Long.MAX_VALUE;
		// Each of five backward frames must have sequence number 0 and be strictly earlier than
		// the one before.
		for (int i = 0; i < 5; i++) {
			VideoFrame frame = (VideoFrame)entrance.readFrame();
			assertEquals(0, frame.getSequenceNumber());
			assertTrue(frame.getDate() < last);
			last = frame.getDate();
		}
		device.stop();

		// A 30-second span still starts playing backward at its end.
		assertEquals(time(1, 10, 0) + 30000, device.playBackward(time(1, 10, 0), time(1, 10, 0) + 30000)); // shorter than a minute
		device.stop();

		// 12:00–13:00 falls after every first-day record and 8:00–9:00 before them, so neither
		// direction can start.
		assertThrows(RecordAbsentException.class, () -> device.playForward(time(1, 12, 0), time(1, 13, 0)));
		assertThrows(RecordAbsentException.class, () -> device.playBackward(time(1, 8, 0), time(1, 9, 0)));
	}
}
