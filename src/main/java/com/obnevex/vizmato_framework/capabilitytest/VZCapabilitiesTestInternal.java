/*
 * Caches the blocked-feature list from CapabilityManager in a static field. The list is fetched on
 * the first getUnSupportedFeatures call that has a non-null context and is reused by later calls,
 * and startTest does nothing.
 */
package com.obnevex.vizmato_framework.capabilitytest;

import android.content.Context;

import com.obnevex.vizmato.utils.CapabilityManager;

import java.util.ArrayList;

public class VZCapabilitiesTestInternal implements VZCapabilitiesTest {

	private static ArrayList<Integer> sUnSupportedFeatureList;

	@Override
	public void startTest() {
	}

	private static void doTest(Context context) {
		sUnSupportedFeatureList = CapabilityManager.getInstance(context).getBlockedFeatures();

	}

	public static ArrayList<Integer> getUnSupportedFeatures(Context context) {

		if(context == null)
			return null;

		// A null context returns null without filling the cache.
		if(sUnSupportedFeatureList == null)
			doTest(context);
			
		return sUnSupportedFeatureList;
	}

}
