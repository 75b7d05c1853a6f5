/*
 * An AIR extension context whose function map offers only AdTrackingAppCpa, under that name;
 * dispose has nothing to release.
 */
package com.CydaRen.ane;

import com.CydaRen.func.AdTrackingAppCpa;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AdTrackingContext extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("AdTrackingAppCpa", new AdTrackingAppCpa());

		return functionMap;
	}
}
