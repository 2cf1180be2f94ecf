// Stand-in for the vendor's lock SDK: the Bluetooth scan for door readers and the connections
// to them. The readers are devices that a run or a test plays through advertise.
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This stub uses no Bluetooth radio: readers appear only through advertise, and
 * startForegroundScanning only posts the notification and sets a flag, unlike the SDK, which scans
 * for readers over Bluetooth Low Energy.
 */
public final class ReaderConnectionController {

    static final int NOTIFICATION_ID = 1;

    final List<ReaderConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final MobileKeys mobileKeys;
    private final Map<String, Reader> readers = new LinkedHashMap<>();
    private boolean scanning;

    public ReaderConnectionController(Context context, ScanConfiguration scanConfiguration, MobileKeys mobileKeys) {
        this.context = context;
        this.scanConfiguration = scanConfiguration;
        this.mobileKeys = mobileKeys;
        for (OpeningTrigger trigger : scanConfiguration.openingTriggers) {
            trigger.bleScanner = this;
        }
    }

    public ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }

    public synchronized void startForegroundScanning(Notification notification) {
        context.getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
        scanning = true;
    }

    public synchronized void stopScanning() {
        scanning = false;
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized List<Reader> listReaders() {
        return new ArrayList<>(readers.values());
    }

    /** A reader advertises: while scanning it is listed and offered to the opening triggers. */
    public void advertise(Reader reader) {
        synchronized (this) {
            if (!scanning) {
                return;
            }
            reader.lastScanTimeStamp = new Date();
            readers.put(reader.address(), reader);
        }
        for (OpeningTrigger trigger : scanConfiguration.openingTriggers) {
            OpeningTriggerAction action = trigger.onScanReceived(reader);
            if (action != OpeningTriggerAction.noOpening()) {
                open(action.reader, action.openingType);
            }
        }
    }

    /** Connects to the reader, which opens when the endpoint holds an activated key and the reader supports the type. */
    void open(Reader reader, OpeningType openingType) {
        for (ReaderConnectionListener listener : listeners) {
            listener.onReaderConnectionOpened(reader, openingType);
        }
        // The outcome here comes only from the reader's opening types and MobileKeys.authenticate,
        // with no exchange with a real reader.
        OpeningStatus status = !reader.supportsOpeningType(openingType) ? OpeningStatus.OPENING_TYPE_NOT_SUPPORTED
                : mobileKeys.authenticate() ? OpeningStatus.SUCCESS : OpeningStatus.NO_ACTIVATED_KEY;
        for (ReaderConnectionListener listener : listeners) {
            if (status == OpeningStatus.SUCCESS) {
                listener.onReaderConnectionClosed(reader, new OpeningResult(openingType, status));
            } else {
                listener.onReaderConnectionFailed(reader, openingType, status);
            }
        }
    }
}
