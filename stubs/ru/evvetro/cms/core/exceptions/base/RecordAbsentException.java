// Stand-in for the CMS that loads the driver: the error for a missing archive record, only what the driver uses.
package ru.evvetro.cms.core.exceptions.base;

import ru.evvetro.cms.core.exceptions.DeviceException;

public class RecordAbsentException extends DeviceException {
	public RecordAbsentException() {
		super("No archive record found");
	}

	public RecordAbsentException(String msg) {
		super(msg);
	}
}
