// Stand-in for the vendor's lock SDK: a response APDU, its data followed by a status word.
package com.assaabloy.seos.access.apdu;

import java.util.Arrays;

public final class ApduResult {

    private final byte[] response;

    public ApduResult(byte[] response) {
        this.response = response.clone();
    }

    public byte[] getData() {
        return Arrays.copyOf(response, response.length - 2);
    }

    public int getStatusWord() {
        return ((response[response.length - 2] & 0xff) << 8) | (response[response.length - 1] & 0xff);
    }
}
