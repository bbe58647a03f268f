/*
 * Keeps eight live-view channel slots for the device and starts or stops their streams. The
 * constructor builds one channel object per slot, and all slots share the protocol. initChannels
 * asks the device for channel names and keeps only the slots that report one as the connected
 * list. proccesChannels compares each connected channel's added and started flags, starts channels
 * in parallel on starter threads and stops removed ones; if any start fails, every connected
 * channel is stopped. initChannels must run first, because proccesChannels and stopAllChannels
 * only walk the connected list.
 */
package ru.evvetro.cms.drivers.mdr_i0008.units;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008;
import ru.evvetro.cms.drivers.mdr_i0008.MDRi0008LiveChannel;

public class MDRi0008LiveViewUnit {
	private final static Logger logger = LoggerFactory.getLogger(MDRi0008LiveViewUnit.class);

	
	/**
	 * Slot count; the playback unit also sizes its channel array and demultiplexer with it.
	 */
	public static final int CHANNELS_COUNT = 8;
	private final JESProtocolImpl protocolImpl;
	private final MDRi0008LiveChannel[] channels;
	/**
	 * Channels that got a name in the last initChannels call; getChannels hands out this list
	 * itself, not a copy.
	 */
	private final List<MDRi0008LiveChannel> connectedChannels;
	/**
	 * Starters launched by the current proccesChannels call, kept so they can be joined after all
	 * have been launched.
	 */
	private final List<LiveChannelStarter> starterThreads;
	private final MDRi0008 owner;
	private final MemoryPool audioMemoryPool;
	private final MemoryPool videoMemoryPool;
	
	public MDRi0008LiveViewUnit( MDRi0008 owner, JESProtocolImpl protocolImpl ) {
		this.protocolImpl = protocolImpl;
		connectedChannels = new ArrayList<>(CHANNELS_COUNT);
		starterThreads = new ArrayList<>(CHANNELS_COUNT);
		channels = new MDRi0008LiveChannel[CHANNELS_COUNT]; 
		this.owner = owner;
		// One audio pool and one video pool are shared by every starter that startChannel creates.
		this.audioMemoryPool = new MemoryPool(5);
		this.videoMemoryPool = new MemoryPool(32);
		for( int i = 0; i < CHANNELS_COUNT; i++ ) {
			channels[i] = new MDRi0008LiveChannel(owner, i, protocolImpl);
		}
	}
	
	public void initChannels() throws DeviceIOException, ProtocolException {
		// Entries are read by slot index 0..7, and a null entry means that slot has no channel.
		String[] channelNames = protocolImpl.getVsms(CHANNELS_COUNT);
		// Cleared first so that calling initChannels again does not add duplicates.
		connectedChannels.clear();
		for( int i = 0; i < CHANNELS_COUNT; i++ ) {
			if( channelNames[i] != null ) {
				channels[i].setName(channelNames[i]);
				connectedChannels.add(channels[i]);
			}
		}
	}
	
	public List<MDRi0008LiveChannel> getChannels() {
		return connectedChannels;
	}
	
	public void proccesChannels() throws DeviceIOException, ProtocolException {
		try {
			starterThreads.clear();
			for( MDRi0008LiveChannel channel : connectedChannels ) {
				proccesChannel(channel);
			}
			// Joining only after every starter is launched lets the channels start in parallel;
			// the first recorded failure, in launch order, is rethrown and later starters are not
			// joined.
			for( LiveChannelStarter starter : starterThreads  ) {
				starter.join();
				if( starter.getException() != null )  throw starter.getException();
			}
		} catch( DeviceIOException e ) {
			stopAllChannels();
			throw e;
		} catch( ProtocolException e ) {
			stopAllChannels();
			throw e;
		} catch( InterruptedException e ) {
			// Restores the interrupt flag before turning the interruption into a
			// DeviceIOException.
			Thread.currentThread().interrupt();
			stopAllChannels();
			throw new DeviceIOException(e);
		} catch (DeviceException e ) {
			stopAllChannels();
			owner.unexpectedError(e);
			logger.error("Unexpected exception error", e);
			throw new RuntimeException( "Unexpected exception error", e );
		}
	}
	
	public void stopAllChannels() {
		for( MDRi0008LiveChannel channel : connectedChannels ) {
			if( channel.isStarted() )   channel.stop();
		}
	}
	
	private void proccesChannel(MDRi0008LiveChannel channel) throws DeviceIOException, ProtocolException {
		// Starts a channel that is added but not started, and stops one that is started but no
		// longer added; any other channel is left alone.
		if( channel.isAdded() && !channel.isStarted() ) {
			startChannel(channel);
		} else if( !channel.isAdded() && channel.isStarted() ) {
			channel.stop();
		}
	}
	
	private void startChannel(MDRi0008LiveChannel channel) throws DeviceIOException, ProtocolException {
		LiveChannelStarter starter = new LiveChannelStarter(channel, protocolImpl, audioMemoryPool, videoMemoryPool);
		starter.start();
		// Recorded so proccesChannels can join it and check its exception.
		starterThreads.add(starter);
	}

	/**
	 * Scans all eight slots, not only the connected ones.
	 */
	public boolean hasAddedChannels() {
		for (MDRi0008LiveChannel channel : channels) {
			if (channel.isAdded()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasStartedChannels() {
		for (MDRi0008LiveChannel channel : channels) {
			if (channel.isStarted() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when no slot has that id.
	 */
	public MDRi0008LiveChannel getChannelById(int channelId) {
		for (MDRi0008LiveChannel channel : channels) {
			if (channel.getId() == channelId) {
				return channel;
			}
		}
		return null;
	}	
	
}
