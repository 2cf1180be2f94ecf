package com.ixvilin.seos.plugin;

public final class R {
    private R() {
    }
}
