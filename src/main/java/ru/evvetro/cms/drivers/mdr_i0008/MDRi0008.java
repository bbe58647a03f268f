/*
 * Drives an MDR-i0008 device by sending each public request through the current device state. Each
 * method wraps the real work, such as a JES connect, live channel setup or a Nipp playback call,
 * in a task. It passes that task to the matching method of getDeviceState() and then reads the
 * result from the live view, playback or archive unit. Two protocol clients are built from the
 * same host, port and credentials. JES serves connection and live view, while Nipp is shared by
 * the archive, playback and search parts. The two error callbacks move the device into an
 * ErrorDisconnected state, and once it is in an ErrorState, further error reports are ignored.
 */
package ru.evvetro.cms.drivers.mdr_i0008;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.api.icmp.ICMP;
import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.connection.ConnectionError;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;
import ru.evvetro.cms.drivers.mdr_i0008.search.NippStandartSearchModuleFactory;
import ru.evvetro.cms.drivers.mdr_i0008.states.MDRi0008StateFactory;
import ru.evvetro.cms.drivers.mdr_i0008.units.MDRi0008ArchiveUnit;
import ru.evvetro.cms.drivers.mdr_i0008.units.MDRi0008LiveViewUnit;
import ru.evvetro.cms.drivers.mdr_i0008.units.MDRi0008PlaybackUnit;
import ru.evvetro.cms.drivers.protocol.nipp.NippProtocolImpl;

public class MDRi0008 extends AbstractStateProvider implements Device, LiveChannelsProvider, PlaybackProvider, PTZProvider
{
	/**
	 * Supplies the initial state and the ErrorDisconnected states; the current state itself lives
	 * in AbstractStateProvider.
	 */
	private final AbstractDeviceStateFactory stateFactory;
	private       String                   host;
	private       String                   login;
	private       int                      port;
	private       String                   password;
	private final JESProtocolImpl          jesProtocolImpl;
	private final NippProtocolImpl         nippProtocol;
	private final ArchiveSearchModuleFactory[] searchModuleFactories;
	private final MDRi0008LiveViewUnit     liveViewUnit;
	private final MDRi0008PlaybackUnit     playbackUnit;
	private final MDRi0008ArchiveUnit      archiveUnit;

	/**
	 * Result of the most recent ping(); stays false until ping() is first called.
	 */
	private boolean isPinging = false;

	public MDRi0008(final String host, final int port, final String login, final String password)
	{
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;

		// Both clients get identical connection settings, so any change to host, port or
		// credentials must be applied to both.
		jesProtocolImpl = new JESProtocolImpl(host, port, login, this.password);
		nippProtocol = new NippProtocolImpl(host, port, login, this.password);

		liveViewUnit = new MDRi0008LiveViewUnit(this, jesProtocolImpl);
		// The archive unit is sized with the live view unit's channel count, and it is built
		// before the playback unit because the playback unit receives it.
		archiveUnit = new MDRi0008ArchiveUnit(MDRi0008LiveViewUnit.CHANNELS_COUNT, nippProtocol);
		playbackUnit = new MDRi0008PlaybackUnit(this, nippProtocol, archiveUnit);

		// This must follow the assignment of nippProtocol, because getSearchModules reads that
		// final field and would see null before then.
		searchModuleFactories = getSearchModules();
		// The state factory comes last, once every unit exists, and setting the initial state here
		// gives getDeviceState() a state from the moment construction ends.
		stateFactory = new MDRi0008StateFactory(this);
		this.setState(stateFactory.getInitalState());
	}

	private ArchiveSearchModuleFactory[] getSearchModules()
	{
		return new ArchiveSearchModuleFactory[]{new NippStandartSearchModuleFactory(this, this.nippProtocol)};
	}

	@Override
	public void connect() throws DeviceException
	{
		getDeviceState().connect(new ConnectionTask()
		{
			@Override
			public void run() throws ProtocolException, DeviceIOException, ConnectionError
			{
				// Only the JES client is connected here; the Nipp client is not touched by
				// connect().
				jesProtocolImpl.connect();
			}
		});
	}

	@Override
	public List<? extends LiveChannel> getLiveChannels() throws DeviceException
	{
		getDeviceState().getLiveChannels(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				liveViewUnit.initChannels();
			}
		});
		// The channels are filled inside the task, and the caller gets a new ArrayList, so adding
		// or removing entries does not alter the unit's own list.
		return new ArrayList<>(liveViewUnit.getChannels());
	}

	@Override
	public void processLiveChannels() throws DeviceException
	{
		getDeviceState().processLiveChannels(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				liveViewUnit.proccesChannels();
			}
		});
	}

	public boolean hasSelectedChannels()
	{
		return liveViewUnit.hasAddedChannels();
	}

	@Override
	public LiveChannel getLiveChannelById(int id)
	{
		return null;
	}

	@Override
	public boolean ping()
	{
		// Pings only the host by ICMP, with no use of the port, and caches the answer for
		// isPinging().
		isPinging = ICMP.ping(host);
		return isPinging;
	}

	@Override
	public boolean isPinging()
	{
		return isPinging;
	}

	public void disconnect()
	{
		// Passes no task at all, so any disconnect work is left to the current state.
		getDeviceState().disconnect(null);
	}

	/**
	 * Synchronized together with the ErrorState check, so the first error wins. Live channels are
	 * stopped once, and only the first exception is recorded.
	 */
	public synchronized void liveChannelReadError(Exception e)
	{
		if (getState() instanceof ErrorState)
			return;
		liveViewUnit.stopAllChannels();
		final ErrorDisconnected errorState = stateFactory.getErrorDisconnected();
		errorState.setException(e);
		setState(errorState);
	}

	/**
	 * Uses the same first-error-wins guard as liveChannelReadError but leaves live channels
	 * running.
	 */
	public synchronized void unexpectedError(final DeviceException e)
	{
		if (getState() instanceof ErrorState)
			return;
		final ErrorDisconnected errorState = stateFactory.getErrorDisconnected();
		errorState.setException(e);
		setState(errorState);
	}

	protected AbstractDeviceState getDeviceState()
	{
		return (AbstractDeviceState)getState();
	}

	/**
	 * Returns normally when no live channel is started, and throws an unchecked RuntimeException
	 * otherwise.
	 */
	public void checkResourcesFree()
	{
		if (liveViewUnit.hasStartedChannels())
		{
			throw new RuntimeException("Live channels started");
		}
	}

	public MDRi0008LiveViewUnit getLiveViewUnit()
	{
		return this.liveViewUnit;
	}

	@Override
	public String toString()
	{
		return "MDRi0008 [" + host + ":" + port + "(" + login + ")" + "]";
	}

	@Override
	public List<PlaybackChannel> getPlaybackChannels() throws DeviceException
	{
		getDeviceState().getChannels(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				playbackUnit.requestChannels();
			}
		});
		return this.playbackUnit.getChannels();
	}

	@Override
	public List<PlaybackChannel> getSelectedPlaybackChannels()
	{
		// The task does no work; the state call comes first, and the selection is then read from
		// the playback unit.
		getDeviceState().getSelectedToPlaybackChannels(new Runnable()
		{
			@Override
			public void run()
			{

			}
		});
		return playbackUnit.getSelectedChannels();
	}


	@Override
	public ArchiveSearchModuleFactory[] getSearchModuleFactories()
	{
		return searchModuleFactories;
	}

	@Override
	public boolean hasDayRecords(final Calendar day) throws DeviceException
	{
		getDeviceState().hasDayRecords(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{

			}
		});
		// Returns true at the first channel that has records for the day. For example, with
		// channels 1 to 8 and records only on channel 3, the loop stops at channel 3. With no
		// channels, it returns false.
		for (PlaybackChannel channel : playbackUnit.getChannels())
			if (archiveUnit.hasDayRecord(channel.getId(), day))
				return true;
		return false;
	}

	@Override
	public long playForward(final long start, final long end) throws RecordAbsentException, DeviceException
	{
		getDeviceState().playForward(new PlaybackTask()
		{
			@Override
			public void run() throws RecordAbsentException, DeviceException
			{
				try
				{
					// A null result from the playback unit means nothing was found in [start,
					// end], and it is turned into RecordAbsentException.
					if (playbackUnit.playForward(start, end) == null)
						throw new RecordAbsentException();
				}
				catch (InterruptedException e)
				{
					// An interrupt restores the thread's flag instead of throwing, so the method
					// still goes on to return the unit's first frame time.
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public long getFoundRecordStart()
			{
				return playbackUnit.getFirstFrameTime();
			}
		});
		// The returned value is read from the playback unit after the state call, not taken from
		// the task.
		return playbackUnit.getFirstFrameTime();
	}

	@Override
	public long playBackward(final long start, final long end) throws RecordAbsentException, DeviceException
	{
		getDeviceState().playForward(new PlaybackTask()
		{
			@Override
			public void run() throws RecordAbsentException, DeviceException
			{
				try
				{
					// This mirrors playForward with the backward direction: a null result becomes
					// RecordAbsentException.
					if (playbackUnit.playBackward(start, end) == null)
						throw new RecordAbsentException();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}

			@Override
			public long getFoundRecordStart()
			{
				return playbackUnit.getFirstFrameTime();
			}
		});
		return playbackUnit.getFirstFrameTime();
	}

	@Override
	public void stopPlayback()
	{

	}

	@Override
	public void stop() throws DeviceException
	{
		getDeviceState().stop(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				try
				{
					playbackUnit.stop();
				}
				catch (InterruptedException e)
				{
					// The interrupt flag is restored, so callers up the stack can still see that
					// the thread was interrupted.
					Thread.currentThread().interrupt();
				}
			}
		});
	}

	@Override
	public void setSpeed(final double speed)
	{

	}

	@Override
	public double[] getAvaibleForwardSpeeds()
	{
		return null;
	}

	@Override
	public double[] getAvaibleBackwardSpeeds()
	{
		return null;
	}

	@Override
	public PTZControl<Integer> getControl(final int channelId) throws DeviceException
	{
		getDeviceState().getControl(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{

			}
		});
		// The live view channel found by this id is the PTZ control that gets returned.
		return liveViewUnit.getChannelById(channelId);
	}

	public MDRi0008ArchiveUnit getArchiveUnit()
	{
		return this.archiveUnit;
	}
}
