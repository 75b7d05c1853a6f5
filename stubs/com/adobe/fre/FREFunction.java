// Stand-in for the Adobe AIR runtime's FREFunction: the host calls a context's functions by name.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
