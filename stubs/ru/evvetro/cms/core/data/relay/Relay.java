// Stand-in for the CMS that loads the driver: a relay output of a channel, only what the driver uses.
package ru.evvetro.cms.core.data.relay;

public class Relay {
}
