/*
 * Extension entry point: any requested context type gets a new GameAnalyticsContext, while
 * initialize and dispose do nothing.
 */
package com.welritix.game;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GameAnalyticsExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
        return new GameAnalyticsContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
