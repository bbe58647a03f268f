// Stand-in for the CMS that loads the driver: a reachability check, only what the driver uses.
package ru.evvetro.cms.core.api.icmp;

import java.io.IOException;
import java.net.InetAddress;

public class ICMP {
	public static boolean ping(String host) {
		try {
			return InetAddress.getByName(host).isReachable(1000);
		} catch (IOException e) {
			return false;
		}
	}
}
