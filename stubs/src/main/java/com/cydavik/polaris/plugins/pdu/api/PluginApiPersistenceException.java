// Stand-in for the Polaris host API: a failure to read what the host keeps.
package com.cydavik.polaris.plugins.pdu.api;

public class PluginApiPersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginApiPersistenceException(String message) {
		super(message);
	}

	public PluginApiPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
