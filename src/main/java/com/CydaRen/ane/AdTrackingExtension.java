/*
 * Acts as the native extension entry point, returning a new AdTrackingContext for every context
 * request; initialize and dispose do nothing.
 */
package com.CydaRen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdTrackingExtension implements FREExtension {

    @Override
    public FREContext createContext(String arg0) {
        return new AdTrackingContext();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {

    }
}
