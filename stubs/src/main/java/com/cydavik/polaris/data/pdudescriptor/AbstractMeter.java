// Stand-in for the Polaris host API: the PDU descriptor model, the base of its meters.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.MeterReadingUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * A meter's readings, availability, unit and number of decimal digits.
 */
public abstract class AbstractMeter {
	private final List<ReadingValue> m_readingValues = new ArrayList<ReadingValue>();
	private boolean m_available;
	private int m_decimalDigits;
	private MeterReadingUnit m_unit;

	public void addReadingValues(ReadingValue readingValue) {
		m_readingValues.add(readingValue);
	}

	public ReadingValue getReadingValues(int index) {
		return m_readingValues.get(index);
	}

	public int getReadingValuesCount() {
		return m_readingValues.size();
	}

	public boolean isAvailable() {
		return m_available;
	}

	public void setAvailable(boolean available) {
		m_available = available;
	}

	public void setDecimalDigits(int decimalDigits) {
		m_decimalDigits = decimalDigits;
	}

	public void setUnit(MeterReadingUnit unit) {
		m_unit = unit;
	}
}
