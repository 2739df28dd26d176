// Stand-in for the host server's storage scheduler: a task scheduled now runs at once, in the caller's thread.
package com.adventnet.me.opmanager.server;

public class StorageScheduler {
    private static final StorageScheduler instance = new StorageScheduler();

    public static StorageScheduler getInstance() {
        return instance;
    }

    public void scheduleNow(Runnable task) {
        task.run();
    }
}
