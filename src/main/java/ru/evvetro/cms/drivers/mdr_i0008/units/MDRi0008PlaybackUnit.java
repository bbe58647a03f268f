/*
 * Plays recorded archive footage over the NIPP protocol for up to eight channels. requestChannels
 * creates a playback channel for each id the device reports, and all of them share one
 * demultiplexer. playForward and playBackward send the ids of the added channels as a group and
 * find a starting index. They then tell the device to play from that index, set the
 * demultiplexer's index and direction, and read the first frame's date. Finally they run the
 * demultiplexer on a new thread, which stop interrupts and joins. A backward start is found by
 * walking back in 60000-wide windows from the nearest archive point before end.
 */
package ru.evvetro.cms.drivers.mdr_i0008.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008PlaybackChannel;
import ru.evvetro.cms.drivers.mdr_i0008.demultiplexer.NippDemultiplexer;
import ru.evvetro.cms.drivers.protocol.nipp.NippProtocolImpl;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;

public class MDRi0008PlaybackUnit {
	private final NippProtocolImpl protocolImpl;
	private final MDRi0008 owner;
	private final MDRi0008PlaybackChannel[] channels; 
	private final NippDemultiplexer demultiplexer;
	private final MDRi0008ArchiveUnit archiveUnit;
	private Thread demultiplexerThread;
	/**
	 * Date of the first frame from the last successful play; it stays null until then, and
	 * getFirstFrameTime reports that as 0.
	 */
	private Long firstFrameTime;
	
	
	
	public MDRi0008PlaybackUnit(MDRi0008 owner, NippProtocolImpl protocolImpl, MDRi0008ArchiveUnit archiveUnit) {
		this.protocolImpl = protocolImpl;
		channels = new MDRi0008PlaybackChannel[MDRi0008LiveViewUnit.CHANNELS_COUNT]; 
		this.owner = owner;
		this.archiveUnit = archiveUnit;
		demultiplexer = new NippDemultiplexer(owner, MDRi0008LiveViewUnit.CHANNELS_COUNT, protocolImpl);
	}
	
	public void requestChannels() throws DeviceException{
		List<Map.Entry<Integer, String>> ch = protocolImpl.getChannels();
		for( Map.Entry<Integer, String> e : ch ) {
			// Channel ids are used directly as array indices; a channel object is created once,
			// and later calls only rename it.
			if ( channels[e.getKey()] == null ) {
				channels[e.getKey()] = new MDRi0008PlaybackChannel(owner, e.getKey(), demultiplexer);
			}
			channels[e.getKey()].setName(e.getValue());
		}
	}
	
	public Long playForward(long start, long end) throws DeviceException, InterruptedException {
		protocolImpl.sendGroup(getSelectedChannelIds());
		// The window is widened by 20 * 1000 past end, and only one result is asked for; if
		// nothing is found, null is returned and no thread starts.
		List<DataIndex> idxs = protocolImpl.search(start, end + 20 * 1000, 1);
		if (idxs.size() == 0) return null;
		DataIndex idx = protocolImpl.play(idxs.get(0),true);
		demultiplexer.setCurrentIdx(idx);
		demultiplexer.setForward(true);
		firstFrameTime = demultiplexer.getFirstFrame().getDate();
		// A new thread is made on each play, and stop only acts on the one stored last.
		demultiplexerThread = new Thread(demultiplexer);
		demultiplexerThread.start();
		return firstFrameTime;
	}
	
	public Long playBackward(long start, long end) throws DeviceException, InterruptedException{
		protocolImpl.sendGroup(getSelectedChannelIds());
		DataIndex srchIdx = searchLastIndex(start, end);
		if(srchIdx == null) return null;
		DataIndex idx = protocolImpl.play(srchIdx, false);
		demultiplexer.setCurrentIdx(idx);
		demultiplexer.setForward(false);
		firstFrameTime = demultiplexer.getFirstFrame().getDate();
		demultiplexerThread = new Thread(demultiplexer);
		demultiplexerThread.start();
		return firstFrameTime;
	}
	
	public long getFirstFrameTime() {
		return firstFrameTime == null ? 0 : firstFrameTime;
	}
	
	public void stop() throws InterruptedException {
		try {
			if(demultiplexerThread != null && demultiplexerThread.isAlive()) {
				demultiplexerThread.interrupt();
				demultiplexerThread.join();
			}
		} finally {
			// Cleared in finally so the reference is dropped even when join is interrupted.
			demultiplexerThread = null;
		}
	}
	
	public List<PlaybackChannel> getSelectedChannels() {
		List<PlaybackChannel> selectedChannels = new ArrayList<>();
		for( MDRi0008PlaybackChannel channel : channels ) {
			if ( channel != null && channel.isAdded() ) {
				selectedChannels.add(channel);
			}
		}
		return selectedChannels;
	}

	/**
	 * Ids come out in ascending slot order.
	 */
	public int[] getSelectedChannelIds() {
		List<Integer> selectedIds = new ArrayList<>();
		for( MDRi0008PlaybackChannel channel : channels ) {
			if ( channel != null && channel.isAdded() ) {
				selectedIds.add(channel.getId());
			}
		}
		int[] rslt = new int[selectedIds.size()];
		for( int i = 0; i < rslt.length; i++ ) {
			rslt[i] = selectedIds.get(i);
		}
		return rslt;
	}

	public List<PlaybackChannel> getChannels(){
		List<PlaybackChannel> rslt = new ArrayList<>(channels.length);
		for( PlaybackChannel channel : channels ) {
			if( channel != null ) {
				rslt.add(channel);
			}
		}
		return rslt;
	}
	
	protected DataIndex searchLastIndex(long start, long end) throws DeviceException {
		// end is first moved to the nearest archive point at or before it, across all known
		// channels; 0 means none was found.
		end = archiveUnit.getNearestBackward(getChannels(), end);
		if(end == 0 || end < start) return null;
		// With start=0 and end=150000, the windows are [90000,150000], [30000,90000] and
		// [0,30000]. The loop then stops at t=-30000, and the first window with a hit wins.
		for(long t = end; t >= start; t -= 60000) {
			DataIndex idx = deepSearchLastIndex(Math.max(t - 60000, start), t);
			if(idx != null) return idx;
		}
		return null;
	}
	
	protected DataIndex deepSearchLastIndex(long start, long end) throws DeviceException {
		// Asks for up to 10000 entries and takes the last one returned.
		List<DataIndex> rslt = protocolImpl.search(start, end, 10000);
		if( rslt.size() == 0 ) return null;
		DataIndex dataIdx = rslt.get(rslt.size() - 1);
		// Fewer than 10000 entries means the limit did not cut the list short.
		if( rslt.size() < 10000 ) {
			return dataIdx;
		}
		// result limit reached: continue searching from the date of the last found frame
		MemoryPool videoPool = new MemoryPool(1), audioPool = new MemoryPool(1);
		// One-slot pools are used only to read that single frame's date, and they are freed right
		// after.
		FrameStreamClient client = new FrameStreamClient(videoPool, audioPool);
		Frame frame = protocolImpl.readFrame(dataIdx, client).frame;
		long date = frame.getDate();
		frame.free();
		client.releaseResources();
		videoPool.free();
		audioPool.free();
		// Searches again from that date to end, so it keeps recursing while each batch fills the
		// limit; if the narrower search finds nothing, the earlier hit is kept.
		DataIndex idx = deepSearchLastIndex(date, end);
		if(idx == null) return dataIdx;
		return idx;
	}
	
}
