package com.obnevex.vizmato_framework.capabilitytest;

/**
 * Entry point for running the device capabilities test.
 */
public interface VZCapabilitiesTest {

	/**
	 * Starts user capabilities test on the device and return after test
	 * completion.
	 */
	public void startTest();

}
