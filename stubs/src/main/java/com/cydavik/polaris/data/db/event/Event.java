// Stand-in for the Polaris host API: an event the host records.
package com.cydavik.polaris.data.db.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {
	private Date m_createdAt;
	private String m_trapOid;
	private int m_pduId;
	private int m_source;
	private Integer m_eventConfigId;
	private final List<EventParam> m_eventParams = new ArrayList<EventParam>();

	public void setCreatedAt(Date createdAt) {
		m_createdAt = createdAt;
	}

	public void setTrapOid(String trapOid) {
		m_trapOid = trapOid;
	}

	public int getPduId() {
		return m_pduId;
	}

	public void setPduId(int pduId) {
		m_pduId = pduId;
	}

	public void setSource(int source) {
		m_source = source;
	}

	public Integer getEventConfigId() {
		return m_eventConfigId;
	}

	public void setEventConfigId(Integer eventConfigId) {
		m_eventConfigId = eventConfigId;
	}

	public List<EventParam> getEventParams() {
		return m_eventParams;
	}

	public void addEventParam(EventParam eventParam) {
		m_eventParams.add(eventParam);
	}

	@Override
	public String toString() {
		return "Event[createdAt=" + m_createdAt + ", trapOid=" + m_trapOid + ", pduId=" + m_pduId + ", source=" + m_source
				+ ", eventConfigId=" + m_eventConfigId + ", params=" + m_eventParams + "]";
	}
}
