// Stand-in for the IGAWorks SDK's AdParameter: the offerwall parameters, ready once initialized.
package com.igaworks.adpopcorn.cores;

public class AdParameter {
	private volatile boolean initialized;

	public boolean isInitialized() {
		return initialized;
	}

	public void initialize() {
		initialized = true;
	}
}
