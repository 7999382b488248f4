// Stand-in for the Polaris host API: the factory the host installs.
package com.cydavik.polaris.plugins.pdu.api;

public abstract class AbstractPduDescriptorFactory implements PduDescriptorFactory {
	private static PduDescriptorFactory s_instance;

	public static PduDescriptorFactory getInstance() {
		return s_instance;
	}

	/** (host) installs the factory. */
	public static void setInstance(PduDescriptorFactory factory) {
		s_instance = factory;
	}
}
