// Stand-in for the vendor's credential server, which issues the hotel's keys. A run or a test
// plays the hotel's back end through it; the SDK stand-in redeems and collects what it issued.
package com.assaabloy.mobilekeys.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CredentialServer {

    private static final Map<String, List<MobileKey>> invitations = new HashMap<>();
    private static final List<MobileKey> issued = new ArrayList<>();

    private CredentialServer() {
    }

    /** Issues an invitation code that grants these keys to the endpoint that redeems it. */
    public static synchronized String issueInvitation(MobileKey... keys) {
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        invitations.put(code, Arrays.asList(keys));
        return code;
    }

    /** Issues a key to the endpoint; its next update brings it. */
    public static synchronized void issueKey(MobileKey key) {
        issued.add(key);
    }

    /** The keys a code grants, once; null for an unknown or used code. */
    static synchronized List<MobileKey> redeem(String invitationCode) {
        return invitations.remove(invitationCode);
    }

    static synchronized List<MobileKey> collect() {
        List<MobileKey> keys = new ArrayList<>(issued);
        issued.clear();
        return keys;
    }

    static synchronized void reset() {
        invitations.clear();
        issued.clear();
    }
}
