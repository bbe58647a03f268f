// Stand-in for the CMS that loads the driver: a maker of archive search modules, only what the driver uses.
package ru.evvetro.cms.core.interfaces.playback;

public interface ArchiveSearchModuleFactory {
}
