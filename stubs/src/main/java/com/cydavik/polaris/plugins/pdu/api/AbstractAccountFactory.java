// Stand-in for the Polaris host API: the factory the host installs.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractAccountFactory implements AccountFactory {
	private static AccountFactory s_instance;

	public static AccountFactory getInstance() {
		return s_instance;
	}

	/** (host) installs the factory. */
	public static void setInstance(AccountFactory factory) {
		s_instance = factory;
	}
}
