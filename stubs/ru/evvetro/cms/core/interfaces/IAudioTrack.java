// Stand-in for the CMS that loads the driver: an audio track, only what the driver uses.
package ru.evvetro.cms.core.interfaces;

public interface IAudioTrack {
}
