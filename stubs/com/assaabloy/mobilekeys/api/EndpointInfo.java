// Stand-in for the vendor's lock SDK: the endpoint's secure element and its file system.
package com.assaabloy.mobilekeys.api;

import java.util.Date;

/**
 * In this stub the size figures come from the key count times 512 bytes, and the other values are
 * fixed rather than read from the endpoint.
 */
public final class EndpointInfo {

    static final int FILE_SYSTEM_SIZE = 8192;
    static final int KEY_SIZE = 512;

    private final int seosId;
    private final int keyCount;
    private final Date lastServerSyncDate;

    EndpointInfo(int seosId, int keyCount, Date lastServerSyncDate) {
        this.seosId = seosId;
        this.keyCount = keyCount;
        this.lastServerSyncDate = lastServerSyncDate;
    }

    public int getSeosId() {
        return seosId;
    }

    public String getJavaCardVersion() {
        return "3.0.4";
    }

    public int getOptionFlags() {
        return 0;
    }

    public int getAllocatedFileSystemSize() {
        return FILE_SYSTEM_SIZE;
    }

    public int getCurrentTopOfFileSystem() {
        return keyCount * KEY_SIZE;
    }

    public int getRemainingSpaceInEPROM() {
        return FILE_SYSTEM_SIZE - getCurrentTopOfFileSystem();
    }

    public String getHashAlgorithm() {
        return "SHA-256";
    }

    public String getEncryptionAlgorithm() {
        return "AES-128";
    }

    public Date getLastServerSyncDate() {
        return lastServerSyncDate;
    }
}
