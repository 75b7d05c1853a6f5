// Stand-in for the Adobe AIR runtime's FREExtension: the host loads an extension by this type.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
