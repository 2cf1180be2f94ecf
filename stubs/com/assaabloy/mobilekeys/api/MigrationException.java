// Stand-in for the vendor's lock SDK: a key migration that did not go through.
package com.assaabloy.mobilekeys.api;

public class MigrationException extends Exception {

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
