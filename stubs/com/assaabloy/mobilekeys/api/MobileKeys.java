// Stand-in for the vendor's lock SDK: the endpoint on this device and the keys it holds.
// Transactions answer their callback before they return.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.AuthenticationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Setup and update redeem and collect keys from the in-process CredentialServer rather than a
 * remote server. The endpoint exchange with a reader is reduced to authenticate, which counts a
 * success whenever any held key is activated.
 */
public final class MobileKeys {

    private static int seosIds;

    private final List<MobileKey> keys = new ArrayList<>();
    private int seosId;
    private Date lastServerSyncDate;
    private int authenticationCounter;

    public synchronized void endpointSetup(MobileKeysCallback callback, String invitationCode, EndpointSetupConfiguration configuration) {
        List<MobileKey> granted = CredentialServer.redeem(invitationCode);
        if (granted == null) {
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(MobileKeysException.ErrorCode.INVALID_INVITATION_CODE));
            return;
        }
        seosId = ++seosIds;
        keys.addAll(granted);
        lastServerSyncDate = new Date();
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized void endpointUpdate(MobileKeysCallback callback) {
        if (failsWithoutSetup(callback)) {
            return;
        }
        keys.addAll(CredentialServer.collect());
        lastServerSyncDate = new Date();
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized void unregisterEndpoint(MobileKeysCallback callback) {
        if (failsWithoutSetup(callback)) {
            return;
        }
        seosId = 0;
        keys.clear();
        lastServerSyncDate = null;
        callback.handleMobileKeysTransactionCompleted();
    }

    public synchronized boolean isEndpointSetupComplete() throws MobileKeysException {
        return seosId != 0;
    }

    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        checkSetup();
        return new ArrayList<>(keys);
    }

    public synchronized void activateKey(MobileKey key) throws MobileKeysException {
        checkSetup();
        key.activated = true;
    }

    public synchronized void deactivateKey(MobileKey key) throws MobileKeysException {
        checkSetup();
        key.activated = false;
    }

    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        checkSetup();
        return new EndpointInfo(seosId, keys.size(), lastServerSyncDate);
    }

    public synchronized AuthenticationInfo getLastAuthenticationInfo() throws MobileKeysException {
        checkSetup();
        return new AuthenticationInfo(authenticationCounter);
    }

    /** A reader asks to authenticate: it succeeds while the endpoint holds an activated key. */
    public synchronized boolean authenticate() {
        for (MobileKey key : keys) {
            if (key.isActivated()) {
                authenticationCounter++;
                return true;
            }
        }
        return false;
    }

    private boolean failsWithoutSetup(MobileKeysCallback callback) {
        try {
            checkSetup();
            return false;
        } catch (MobileKeysException e) {
            callback.handleMobileKeysTransactionFailed(e);
            return true;
        }
    }

    private void checkSetup() throws MobileKeysException {
        if (seosId == 0) {
            throw new MobileKeysException(MobileKeysException.ErrorCode.ENDPOINT_NOT_SETUP);
        }
    }
}
