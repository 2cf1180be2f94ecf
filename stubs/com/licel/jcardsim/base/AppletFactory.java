// Stand-in for jcardsim's applet factory, which the served jcardsim lacks: installs an applet
// from its install parameters, as a card runtime calls an applet's install method.
package com.licel.jcardsim.base;

public interface AppletFactory {
    void install(byte[] bArray, short bOffset, byte bLength);
}
