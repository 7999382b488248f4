/*
 * Holds one environmental sensor row built by EnvMeterTableCollector: ordinal, identifier, name,
 * availability, temperature, humidity and collection time, with -1 marking numbers not yet set.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import java.util.Date;

class EnvMeterEntry {
    
    int m_envMonitorIndex = -1;
    /**
     * Stays null until the collector reads an availability column for this row.
     */
    Integer sensorAvailability;
    int m_ordinal = -1;
    String m_sensorId = null;
    String m_sensorName = null;
    double m_temp = -1;
    double m_humidity = -1;
    Date m_readingTime = null;
    
    public EnvMeterEntry() {
    }
    
    public void setEnvMonitorIndex(int envMonitorIndex) {
        this.m_envMonitorIndex = envMonitorIndex;
    }

    /**
     * True once setTemp stores any value other than -1, so a row that supplied only a name or
     * availability reports false.
     */
    public boolean isTempSensor()
    {
    	if(m_temp != -1) return true;
    	return false;
    }

    /**
     * Same -1 rule for humidity; only rows from the tables that have a humidity column can set it.
     */
    public boolean isHumiditySensor()
    {
    	if(m_humidity != -1) return true;
    	return false;
    }

    
    public void setOrdinal(int ord) {
        m_ordinal = ord;
    }
    
    public void setIdentifier(String id) {
        m_sensorId = id;
    }
    
    public void setName(String name) {
        m_sensorName = name;
    }
    
    public void setTemp(double temp) {
        m_temp = temp;
    }
    
    public void setHumidity(double humidity) {
        m_humidity = humidity;
    }
    
    public int getOrdinal() {
        return m_ordinal;
    }
    
    public String getIdentifier() {
        return m_sensorId;
    }
    
    public String getName() {
        return m_sensorName;
    }
    
    public double getTemp() {
        return m_temp;
    }
    
    public double getHumidity() {
        return m_humidity;
    }
    
    public void setReadingTime(Date ts) {
        this.m_readingTime = ts;
    }
    
    public Date getReadingTime() {
        return this.m_readingTime;
    }

	public Integer getSensorAvailability() {
		return sensorAvailability;
	}

	public void setSensorAvailability(Integer sensorAvailability) {
		this.sensorAvailability = sensorAvailability;
	}

}
