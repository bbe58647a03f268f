// Stand-in for the CMS that loads the driver: the editor of a connector, only what the driver uses.
package ru.evvetro.cms.core.interfaces.device;

public interface ConnectorGUI {
}
