// Stand-in for EMF Transaction (org.eclipse.emf.transaction), not served at a version that runs here.
package org.eclipse.emf.transaction;

import java.util.concurrent.locks.ReentrantLock;

/**
 * An editing domain that runs each runnable exclusively, under one lock.
 */
public interface TransactionalEditingDomain {

    void runExclusive(Runnable runnable) throws InterruptedException;

    /**
     * Creates editing domains.
     */
    interface Factory {

        Factory INSTANCE = () -> {
            ReentrantLock lock = new ReentrantLock();
            return runnable -> {
                lock.lockInterruptibly();
                try {
                    runnable.run();
                } finally {
                    lock.unlock();
                }
            };
        };

        TransactionalEditingDomain createEditingDomain();
    }
}
