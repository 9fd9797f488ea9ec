package com.renrelio.hybrid.synccontacts;

/**
 * Told by SyncContactsApiLookup how a contact sync ended.
 */
public interface SyncContactsApiCallback {

    void OnContactSyncSuccessfull();

    void OnContactSyncFailed();
}
