// Stand-in for the vendor's lock SDK: an ISO 7816-4 command APDU.
package com.assaabloy.seos.access.apdu;

import java.io.ByteArrayOutputStream;

public final class ApduCommand {

    private final int cla;
    private final int ins;
    private final int p1;
    private final int p2;
    private final byte[] data;

    public ApduCommand(int cla, int ins, int p1, int p2, byte[] data) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data.clone();
    }

    /** CLA INS P1 P2, then Lc and the data when there is data. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }
}
