// Stand-in for the CMS that loads the driver: the host's part, from a connector text through each thing the driver does, printed.
package ru.evvetro.standin;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.mdr_i0008.factory.MDRi0008Factory;

public class HostExample {
	/** Arguments: the connector text (login:password@host:port) and the day whose records to play (yyyy-mm-dd). */
	public static void main(String[] args) throws Exception {
		MDRi0008Factory factory = new MDRi0008Factory();
		MDRi0008 device = (MDRi0008)factory.createDevice(factory.createConnector(args[0]), "MDR-i0008");
		device.connect();
		System.out.println("connected: " + device);
		System.out.println("ping: " + device.ping());

		List<? extends LiveChannel> live = device.getLiveChannels();
		for (LiveChannel channel : live) System.out.println("live channel " + channel.getId() + ": " + channel.getName());
		List<? extends LiveChannel> shown = live.subList(0, Math.min(2, live.size()));
		for (LiveChannel channel : shown) channel.add();
		device.processLiveChannels();
		for (LiveChannel channel : shown) {
			for (int i = 0; i < 3; i++) print("live", channel.readFrame());
			channel.remove();
		}
		device.processLiveChannels();

		PTZControl<Integer> ptz = device.getControl(0);
		PTZCommand<Integer> up = ptz.getCommands()[7];
		ptz.startCommand(up);
		ptz.stopCommand();
		System.out.println("PTZ " + up.getClass().getSimpleName() + " started and stopped");
		ptz.savePreset(ptz.getPresets()[1]);
		ptz.setPreset(ptz.getPresets()[1]);
		System.out.println("PTZ preset 1 saved and set");

		Calendar day = Calendar.getInstance();
		day.setTime(java.sql.Date.valueOf(args[1]));
		List<PlaybackChannel> playback = device.getPlaybackChannels();
		ArchiveRecord first = null;
		for (PlaybackChannel channel : playback) {
			System.out.println("playback channel " + channel.getId() + ": " + channel.getName());
			List<ArchiveRecord> records = channel.getRecords(day, null, false);
			for (ArchiveRecord record : records) {
				System.out.printf("  record %tF %<tT - %tT%n", record.getStart(), record.getEnd());
				if (first == null) first = record;
			}
		}
		if (first == null) {
			System.out.println("no records on " + args[1]);
		} else {
			for (PlaybackChannel channel : playback.subList(0, Math.min(2, playback.size()))) channel.add();
			System.out.println("selected: " + device.getSelectedPlaybackChannels().size() + " channels");
			System.out.printf("forward from %tT%n", device.playForward(first.getStart(), first.getEnd()));
			readPlayback(device);
			device.stop();
			System.out.printf("backward from %tT%n", device.playBackward(first.getStart(), first.getEnd()));
			readPlayback(device);
			device.stop();
		}
		device.disconnect();
		System.out.println("disconnected");
	}

	private static void readPlayback(MDRi0008 device) throws Exception {
		for (PlaybackChannel channel : device.getSelectedPlaybackChannels()) {
			for (int i = 0; i < 3; i++) print("playback", channel.readFrame());
		}
	}

	private static void print(String kind, Frame frame) {
		String sequence = frame instanceof VideoFrame ? ", sequence number " + ((VideoFrame)frame).getSequenceNumber() : "";
		System.out.printf("  %s frame: channel %d, %tF %<tT.%<tL, %d bytes%s%n", kind, frame.getChannel(), frame.getDate(), frame.getData().length, sequence);
	}
}
