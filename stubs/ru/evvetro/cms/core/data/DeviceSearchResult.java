// Stand-in for the CMS that loads the driver: a device found on the network, only what the driver uses.
package ru.evvetro.cms.core.data;

public interface DeviceSearchResult {
}
