// Stand-in for the Polaris host API: a failure to act on a PDU.
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
