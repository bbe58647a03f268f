// Stand-in for the MDR-i0008 recorder (a device, not rebuilt): serves JES and NIPP on 127.0.0.1 with the recorder's
// settings; live frames are synthetic and stamped now, archive frames are computed from the recordings.
package ru.evvetro.standin;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.quatevel.comms.connection.socket.SocketConnection;
import ru.quatevel.comms.session.SessionRunner;

/**
 * Settings (a properties file): login, password, channel.N = name (N = 0..7), records.N = start/end[,start/end...]
 * with ISO local date-times. Archive frames: one a second from each recording's start, every 10th a key frame.
 */
public class RecorderStandIn {
	static final int CHANNELS = 8;
	static final long PERIOD = 1000;
	static final int GOP = 10;

	final String login;
	final String password;
	final String[] names = new String[CHANNELS];
	final List<List<long[]>> recordings = new ArrayList<>();
	private final ServerSocket server;
	private final Set<SocketConnection> connections = ConcurrentHashMap.newKeySet();

	public RecorderStandIn(Properties settings, int port) throws IOException {
		login = settings.getProperty("login", "");
		password = settings.getProperty("password", "");
		for (int c = 0; c < CHANNELS; c++) {
			names[c] = settings.getProperty("channel." + c);
			List<long[]> records = new ArrayList<>();
			for (String record : settings.getProperty("records." + c, "").split(",")) {
				if (record.isBlank()) continue;
				String[] span = record.trim().split("/");
				records.add(new long[] {millis(span[0]), millis(span[1])});
			}
			recordings.add(records);
		}
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "recorder-accept").start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every open connection. */
	public void stop() throws IOException {
		server.close();
		for (SocketConnection connection : connections) connection.close();
	}

	private void accept() {
		try {
			while (true) {
				SocketConnection connection = new SocketConnection(server.accept());
				connections.add(connection);
				RecorderSession session = new RecorderSession(this, connection);
				Thread thread = new Thread(() -> {
					new SessionRunner<>(session).run();
					connections.remove(connection);
					try {
						connection.close();
					} catch (IOException e) {
						// gone already
					}
				}, "recorder-session");
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** Date of the channel's frame nearest to t, at or after it (forward) or at or before it; null if none. */
	Long frameNear(int channel, long t, boolean forward) {
		Long best = null;
		for (long[] r : recordings.get(channel)) {
			long k = forward ? Math.floorDiv(Math.max(t, r[0]) - r[0] + PERIOD - 1, PERIOD) : Math.floorDiv(Math.min(t, r[1]) - r[0], PERIOD);
			long date = r[0] + k * PERIOD;
			if (k < 0 || date > r[1]) continue;
			if (best == null || (forward ? date < best : date > best)) best = date;
		}
		return best;
	}

	/** The group's frame after (forward) or before the given one, in (date, channel) order; null if none. */
	DataIndex step(List<Integer> group, long date, int channel, boolean forward) {
		DataIndex best = null;
		for (int c : group) {
			boolean sameDate = forward ? c > channel : c < channel;
			Long near = frameNear(c, sameDate ? date : date + (forward ? 1 : -1), forward);
			if (near == null) continue;
			int order = best == null ? 0 : near != best.getDate() ? Long.compare(near, best.getDate()) : Integer.compare(c, best.getChannel());
			if (best == null || (order < 0) == forward) best = new DataIndex(c, near);
		}
		return best;
	}

	/** Position in the group of pictures of the channel's frame at date (0 = key frame), -1 if there is none. */
	int sequenceNumber(int channel, long date) {
		for (long[] r : recordings.get(channel)) {
			if (date >= r[0] && date <= r[1] && (date - r[0]) % PERIOD == 0) return (int)((date - r[0]) / PERIOD % GOP);
		}
		return -1;
	}

	private static long millis(String dateTime) {
		return LocalDateTime.parse(dateTime.trim()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Arguments: port (0 = any free one) and the settings file. */
	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(args[1]))) {
			settings.load(reader);
		}
		RecorderStandIn recorder = new RecorderStandIn(settings, Integer.parseInt(args[0]));
		System.out.println("MDR-i0008 stand-in listening on 127.0.0.1:" + recorder.getPort());
	}
}
