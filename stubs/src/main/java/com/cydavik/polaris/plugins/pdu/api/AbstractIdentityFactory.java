// Stand-in for the Polaris host API: the factory the host installs.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractIdentityFactory implements IdentityFactory {
	private static IdentityFactory s_instance;

	public static IdentityFactory getInstance() {
		return s_instance;
	}

	/** (host) installs the factory. */
	public static void setInstance(IdentityFactory factory) {
		s_instance = factory;
	}
}
