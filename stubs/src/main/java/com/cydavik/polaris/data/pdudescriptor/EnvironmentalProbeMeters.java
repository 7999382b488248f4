// Stand-in for the Polaris host API: the PDU descriptor model, the meters of an environmental probe.
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbeMeters {
	private TemperatureMeter m_temperatureMeter;
	private HumidityMeter m_humidityMeter;

	public TemperatureMeter getTemperatureMeter() {
		return m_temperatureMeter;
	}

	public void setTemperatureMeter(TemperatureMeter temperatureMeter) {
		m_temperatureMeter = temperatureMeter;
	}

	public HumidityMeter getHumidityMeter() {
		return m_humidityMeter;
	}

	public void setHumidityMeter(HumidityMeter humidityMeter) {
		m_humidityMeter = humidityMeter;
	}
}
