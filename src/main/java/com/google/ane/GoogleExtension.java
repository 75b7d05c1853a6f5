/*
 * Entry point the AIR runtime loads; every context it asks for is a new GoogleContext, whatever
 * the type string.
 */
package com.google.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GoogleExtension implements FREExtension {

 	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {

	}

	@Override
	public FREContext createContext(String contextType) {
		return new GoogleContext();
	}
}
