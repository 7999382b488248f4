// Stand-in for the Polaris host API: the event names and parameter keys.
package com.cydavik.polaris.data.db.event;

public class EventConstants {
	public enum ParamKey { externalSensorName, temperature, humidity, current }

	/**
	 * The events a PDU raises; each has its own config id.
	 */
	public enum Name {
		envOverTemperatureCritical, envOverTemperatureCriticalClear,
		envUnderTemperatureCritical, envUnderTemperatureCriticalClear,
		envOverHumidityCritical, envOverHumidityCriticalClear, envUnderHumidityCritical,
		outletOverCurrentCritical, outletOverCurrentCriticalClear, outletUnderCurrentCritical;

		public int getConfigId() {
			return ordinal() + 1;
		}
	}
}
