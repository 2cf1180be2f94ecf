// Stand-in for the vendor's lock SDK: an unchecked failure of the secure element.
package com.assaabloy.mobilekeys.api.secureelement;

public class SecureElementException extends RuntimeException {

    public SecureElementException(String message) {
        super(message);
    }
}
