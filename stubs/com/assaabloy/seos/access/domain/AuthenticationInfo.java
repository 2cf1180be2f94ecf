// Stand-in for the vendor's lock SDK: how often the endpoint has authenticated to a reader.
package com.assaabloy.seos.access.domain;

public final class AuthenticationInfo {

    private final int authenticationCounter;

    public AuthenticationInfo(int authenticationCounter) {
        this.authenticationCounter = authenticationCounter;
    }

    public int authenticationCounter() {
        return authenticationCounter;
    }
}
