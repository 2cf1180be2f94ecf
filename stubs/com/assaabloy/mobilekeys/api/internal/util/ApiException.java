// Stand-in for the vendor's lock SDK: an unchecked failure inside the SDK.
package com.assaabloy.mobilekeys.api.internal.util;

public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
