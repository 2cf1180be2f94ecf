// Stand-in for the vendor's lock SDK: options of an endpoint setup (the plugin sets none).
package com.assaabloy.mobilekeys.api;

public final class EndpointSetupConfiguration {

    public static final class Builder {
        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration();
        }
    }
}
