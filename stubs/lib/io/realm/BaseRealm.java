// Stand-in for Realm (io.realm, pre-2.0 API): no usable version is served and its native core can't run on the JVM.
package io.realm;

import java.io.Closeable;

/**
 * One open instance on a configuration's in-memory store. A write transaction holds the store's
 * write lock, so writers on other threads wait; cancelTransaction (or close inside a transaction)
 * puts back the data as it was at beginTransaction.
 */
public abstract class BaseRealm implements Closeable {

    final RealmConfiguration configuration;
    final RealmStore store;
    final RealmSchema schema;
    final long threadId = Thread.currentThread().getId();
    private RealmStore.Snapshot transactionStart;
    private boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = configuration.openStore();
        this.schema = store.schema;
    }

    public void beginTransaction() {
        checkIfValid();
        if (transactionStart != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
        transactionStart = store.snapshot();
    }

    public void commitTransaction() {
        checkIfInTransaction();
        transactionStart = null;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkIfInTransaction();
        store.restore(transactionStart);
        transactionStart = null;
        store.writeLock.unlock();
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (transactionStart != null) {
            cancelTransaction();
        }
        closed = true;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkIfInTransaction() {
        checkIfValid();
        if (transactionStart == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
