// Stand-in for the Polaris host API: the host's identity of one managed PDU.
package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * A PDU handle with (host) the unit's address, proxy index in its chain and the model that
 * discovery found.
 */
public class Identity {
	private final int m_pduHandle;
	private final String m_ipAddress;
	private final Integer m_proxyIndex;
	private String m_modelName;

	public Identity(int pduHandle, String ipAddress, Integer proxyIndex) {
		m_pduHandle = pduHandle;
		m_ipAddress = ipAddress;
		m_proxyIndex = proxyIndex;
	}

	public int getPduHandle() {
		return m_pduHandle;
	}

	public String getIpAddress() {
		return m_ipAddress;
	}

	public Integer getProxyIndex() {
		return m_proxyIndex;
	}

	public String getModelName() {
		return m_modelName;
	}

	public void setModelName(String modelName) {
		m_modelName = modelName;
	}

	@Override
	public String toString() {
		return "Identity[pduHandle=" + m_pduHandle + ", " + m_ipAddress + ", proxyIndex=" + m_proxyIndex + "]";
	}
}
