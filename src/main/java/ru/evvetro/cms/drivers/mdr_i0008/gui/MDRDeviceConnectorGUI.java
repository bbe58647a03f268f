package ru.evvetro.cms.drivers.mdr_i0008.gui;

import ru.evvetro.cms.core.interfaces.device.ConnectorGUI;

/** The connector form that the CMS shows for the MDR-i0008: the CMS's own fields, nothing of the driver's. */
public class MDRDeviceConnectorGUI implements ConnectorGUI {
}
