/*
 * Callers register one SyncContactsApiCallback, and the sync code reports its result through
 * sendSyncSuccess or sendSyncFailed, which reach whichever callback is set at that moment.
 */
package com.renrelio.hybrid.synccontacts;

/**
 * Singleton that passes the end of a contact sync on to the one registered callback.
 */
public class SyncContactsApiLookup {

    private static SyncContactsApiLookup sSyncContactsApiLookup;
    private SyncContactsApiCallback mSyncContactsApiCallback;

    private SyncContactsApiLookup() {
    }

    public static SyncContactsApiLookup getInstance() {
        if (sSyncContactsApiLookup == null) {
            sSyncContactsApiLookup = new SyncContactsApiLookup();
        }
        return sSyncContactsApiLookup;
    }

    /**
     * This replaces any earlier callback; passing null makes later results go nowhere.
     */
    public void setSyncContactsApiCallback(SyncContactsApiCallback callback) {
        mSyncContactsApiCallback = callback;
    }

    public void sendSyncSuccess() {
        if (mSyncContactsApiCallback != null) {
            mSyncContactsApiCallback.OnContactSyncSuccessfull();
        }
    }

    public void sendSyncFailed() {
        if (mSyncContactsApiCallback != null) {
            mSyncContactsApiCallback.OnContactSyncFailed();
        }
    }
}
