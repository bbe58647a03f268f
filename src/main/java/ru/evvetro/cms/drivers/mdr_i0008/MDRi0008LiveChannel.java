/*
 * Exposes one camera channel of an MDR-i0008 device as a live video source with pan, tilt, zoom
 * and preset control. Frames are pulled through the shared JES protocol object using the stream
 * client installed by setClient, and read failures are reported back to the owning device. Each
 * PTZ action becomes a protocol request carrying this channel's id and a code built from the
 * command's code, so startCommand must come before stopCommand for any stop to be sent. The added
 * and started flags are only recorded here, and change only through add, remove, setStarted and
 * stop.
 */
package ru.evvetro.cms.drivers.mdr_i0008;

import java.util.Comparator;
import java.util.PriorityQueue;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.ptzcommands.Down;
import ru.evvetro.cms.core.data.ptzcommands.FocusFar;
import ru.evvetro.cms.core.data.ptzcommands.FocusNear;
import ru.evvetro.cms.core.data.ptzcommands.Home;
import ru.evvetro.cms.core.data.ptzcommands.Left;
import ru.evvetro.cms.core.data.ptzcommands.LeftDown;
import ru.evvetro.cms.core.data.ptzcommands.LeftUp;
import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.data.ptzcommands.Right;
import ru.evvetro.cms.core.data.ptzcommands.RightDown;
import ru.evvetro.cms.core.data.ptzcommands.RightUp;
import ru.evvetro.cms.core.data.ptzcommands.Up;
import ru.evvetro.cms.core.data.ptzcommands.ZoomIn;
import ru.evvetro.cms.core.data.ptzcommands.ZoomOut;
import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.exceptions.ChannelClosedException;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZPreset;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;

public class MDRi0008LiveChannel implements LiveChannel, PTZControl<Integer> {

	private final int id;
    private String name;
    private JESProtocolImpl protocolImpl;
    private FrameStreamClient client;
    private PriorityQueue<Frame> frames;
    private boolean isAdded;
    private boolean isStarted;
    private MDRi0008 owner;
    private Frame lastFrame;

    public MDRi0008LiveChannel(MDRi0008 owner, int id, JESProtocolImpl protocolImpl) {
    	isAdded = false;
    	isStarted = false;
        this.protocolImpl = protocolImpl;
        this.owner = owner;
        this.id = id;
        // Frames are ordered by date, earliest first, with an initial capacity of 18; stop frees
        // and empties them.
        this.frames = new PriorityQueue<Frame>(18, new Comparator<Frame>() {
            @Override
            public int compare(Frame o1, Frame o2) {
                return o1.getDate() > o2.getDate() ? 1 : -1;
            }
        });
    }

    @Override
	public Frame readFrame() throws ChannelReadException, ProtocolException {
    	// A closed channel is only reported to the owner and rethrown, whereas read and protocol
    	// errors first stop the stream and free queued frames, then are reported and rethrown.
    	try {
	        return protocolImpl.readFrame(client);
    	} catch(ChannelClosedException e) {
    		owner.liveChannelReadError(e);
    		throw e;
    	} catch(ChannelReadException e) {
    		stop();
    		owner.liveChannelReadError(e);
    		throw e;
    	} catch(ProtocolException e) {
    		stop();
    		owner.liveChannelReadError(e);
    		throw e;
    	}
    }

    @SuppressWarnings("unused")
	private int timeDiff(Frame first, Frame last) {
        return (int)(last.getDate() - first.getDate());
    }

    @Override
	public void setName(String name) {
        this.name = name;
    }

    @Override
	public void stop() {
        // Closes the current client's stream, then returns every queued frame to its pool through
        // free before clearing, so a later stop finds nothing left to free.
        protocolImpl.closeStream(client);
        for(Frame frame : frames) frame.free();
        frames.clear();
        isStarted = false;
    }

    public void setClient(FrameStreamClient client) {
        this.client = client;
    }

    @Override
    public MDRi0008 getDevice() {
        return owner;
    }

    @Override
    public void turnOnAudio() {

    }

    @Override
    public void turnOffAudio() {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Relay[] getRelays() {
        return null;
    }

    @Override
    public void add() {
        isAdded = true;
    }

    @Override
    public void remove() {
        isAdded = false;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public boolean isAdded() {
        return isAdded;
    }

    public void setStarted() {
        this.isStarted = true;
    }

    /**
     * Shared table of supported commands, returned as is by getCommands; codes 0 to 8 form the
     * direction pad with Home at 4, and codes 11 to 14 cover zoom and focus.
     */
    @SuppressWarnings("unchecked")
	private static final PTZCommand<Integer>[] commands = new PTZCommand[] {
    	new LeftDown(0),
    	new Down(1),
    	new RightDown(2),
    	new Left(3),
    	new Home(4),
    	new Right(5),
    	new LeftUp(6),
    	new Up(7),
    	new RightUp(8),
    	new ZoomIn(11),
    	new ZoomOut(12),
    	new FocusNear(13),
    	new FocusFar(14)
    };
    /**
     * Remembered by startCommand so that stopCommand knows which code to stop; it is never
     * cleared, so a second stopCommand sends the same stop again.
     */
    private PTZCommand<Integer> lastCommand;

    @Override
    public PTZCommand<Integer>[] getCommands() {
        return commands;
    }

    @Override
    public void executeCommand(PTZCommand<Integer> command) {

    }

    @Override
    public void startCommand(PTZCommand<Integer> command) throws DeviceException {
        // Start requests add 0x100 to the command code, e.g. Up with code 7 is sent as 0x107.
        protocolImpl.ptzRequest(getId(), 0x100 + command.getCode());
        lastCommand = command;
    }

    @Override
    public void stopCommand() throws DeviceException {
        // Stop requests add 0x200 to the last started code, e.g. Up becomes 0x207; nothing is sent
        // if no command was started.
        if(lastCommand != null) protocolImpl.ptzRequest(getId(), 0x200 + lastCommand.getCode());
    }

    @Override
    public void setSpeed(int speed) {

    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public int[] availableSpeeds() {
        return null;
    }

    @Override
    public PTZPreset[] getPresets() {
        // Builds a fresh array of ten fixed presets, ids 0 to 9 named "Preset 0" to "Preset 9",
        // without asking the device.
        int id;
        int presetsCount = 10;
        PTZPreset[] presets = new PTZPreset[presetsCount];
        for(id = 0; id < presetsCount; id++) {
            presets[id] = new PTZPreset(id, "Preset " + id);
        }
        return presets;
    }

    @Override
    public void savePreset(PTZPreset preset) throws DeviceException {
        // Saving sends two requests in order, 0x111 then 0x211, both carrying the preset id.
        protocolImpl.ptzRequest(getId(), 0x111, preset.getId());
        protocolImpl.ptzRequest(getId(), 0x211, preset.getId());
    }

    @Override
    public void setPreset(PTZPreset preset) throws DeviceException {
        protocolImpl.ptzRequest(getId(), 0x112, preset.getId());
    }

	@Override
	public void turnOnAudio(IAudioTrack track) {
		turnOnAudio();
	}
}
