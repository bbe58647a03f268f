// Stand-in for the CMS that loads the driver: the base of error states, only what the driver uses.
package ru.evvetro.cms.core.data.states;

import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;

public abstract class ErrorState extends AbstractDeviceState {
	public ErrorState(AbstractStateProvider provider) {
		super(provider);
	}
}
