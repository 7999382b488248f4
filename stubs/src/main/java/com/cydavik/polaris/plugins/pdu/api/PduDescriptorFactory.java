// Stand-in for the Polaris host API: the host's cache of static PDU descriptors.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;

public interface PduDescriptorFactory {
	/**
	 * @return a new descriptor of the cached model, or null when it is not cached
	 */
	PduDescriptor getCachedStaticPduDescriptor(String modelName);

	/**
	 * Reads the descriptor XML, caches it under the model and returns a new descriptor of it.
	 */
	PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream xml);

	PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor);
}
