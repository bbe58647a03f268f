// Stand-in for the CMS that loads the driver: the stored connection settings of a device, only what the driver uses.
package ru.evvetro.cms.core.connector;

public interface Connector {
}
