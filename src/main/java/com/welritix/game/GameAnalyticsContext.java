package com.welritix.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class GameAnalyticsContext extends FREContext {

	@Override
	public void dispose() {
	}

	/**
	 * No function is named for this extension yet, so the map is empty.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		return new HashMap<String, FREFunction>();
	}
}
