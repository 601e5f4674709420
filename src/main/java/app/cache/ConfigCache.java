/*
 * Keeps two in-memory key/value stores, one plain and one secure, and writes each back to storage
 * on a background executor after it changes. create loads both stores and the stored key hash
 * through a CacheWriter before returning the cache. putSecure goes through CacheBuffer.putEntry,
 * which marks the store dirty and queues a flush task only when none is already pending. The flush
 * takes a snapshot and clears the dirty mark under the buffer's lock, then writes outside it, so
 * puts are not held up by storage writes.
 */
package app.cache;

import app.storage.StorageContext;
import text.pair.TaskExecutor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigCache {
    private final CacheBuffer plainCache;
    private final CacheBuffer secureCache;
    /**
     * Starts as null with mark false; create replaces it with the hash read from storage, again
     * with mark false.
     */
    private final AtomicMarkableReference<String> keyHash;
    private final String cacheName;
    private final CacheWriter writer;
    private final TaskExecutor executor;

    public ConfigCache(String name, StorageContext storage, TaskExecutor taskExecutor) {
        this.plainCache = new CacheBuffer(false);
        this.secureCache = new CacheBuffer(true);
        this.keyHash = new AtomicMarkableReference<>(null, false);
        this.cacheName = name;
        this.writer = new CacheWriter(storage);
        this.executor = taskExecutor;
    }

    public static ConfigCache create(String name, StorageContext storage, TaskExecutor taskExecutor) {
        CacheWriter writer = new CacheWriter(storage);
        ConfigCache cache = new ConfigCache(name, storage, taskExecutor);
        EntryStore plainBuffer = cache.plainCache.buffer.getReference();
        // Loaded entries go straight into the stores, bypassing putEntry, so they are not marked
        // dirty and no flush is scheduled for them.
        plainBuffer.putAll(writer.readEntries(name, false));
        EntryStore secureBuffer = cache.secureCache.buffer.getReference();
        secureBuffer.putAll(writer.readEntries(name, true));
        cache.keyHash.set(writer.readKeyHash(name), false);
        return cache;
    }

    /**
     * Reads the stored key hash for a name without building a cache or loading any entries.
     */
    public static String hashKey(String name, StorageContext storage) {
        CacheWriter writer = new CacheWriter(storage);
        return writer.readKeyHash(name);
    }

    public Map<String, String> getPlainEntries() {
        return this.plainCache.getEntries();
    }

    public Map<String, String> getSecureEntries() {
        return this.secureCache.getEntries();
    }

    public boolean putSecure(String key, String value) {
        return this.secureCache.putEntry(key, value);
    }

    private class CacheBuffer {
        /**
         * Holds the flush task that is queued but not yet started; null means none is pending, and
         * the compare-and-set in scheduleFlush admits one at a time.
         */
        private final AtomicReference<Callable<Void>> pendingFlush = new AtomicReference<>(null);
        private final boolean secure;
        /**
         * The mark is the dirty flag: putEntry sets it and flushToStorage clears it, both under
         * this buffer's lock, while the EntryStore reference itself stays the same.
         */
        final AtomicMarkableReference<EntryStore> buffer;

        public CacheBuffer(boolean secure) {
            this.secure = secure;
            // The secure and plain stores differ only in the second EntryStore argument, 8192
            // against 1024.
            EntryStore store = new EntryStore(64, secure ? 8192 : 1024);
            this.buffer = new AtomicMarkableReference<>(store, false);
        }

        private Void runFlush() throws Exception {
            // Clearing pendingFlush before flushing lets a put that arrives during the write queue
            // a fresh task, so that change is written by the next flush.
            this.pendingFlush.set(null);
            this.flushToStorage();
            return null;
        }

        private void scheduleFlush() {
            CacheBuffer owner = this;
            Callable<Void> next = () -> owner.runFlush();
            if (this.pendingFlush.compareAndSet(null, next)) {
                ConfigCache.this.executor.submit(next);
            }
        }

        private void flushToStorage() {
            Map<String, String> snapshot;
            synchronized (this) {
                if (this.buffer.isMarked()) {
                    snapshot = this.buffer.getReference().snapshot();
                    // The mark is cleared in the same lock as the snapshot, so a put made after
                    // this point sets it again and is picked up next time.
                    this.buffer.set(this.buffer.getReference(), false);
                } else {
                    snapshot = null;
                }
            }
            if (snapshot != null) {
                // The storage write runs outside the lock so putEntry callers do not wait on it.
                ConfigCache.this.writer.writeEntries(ConfigCache.this.cacheName, snapshot, this.secure);
            }
        }

        public boolean putEntry(String key, String value) {
            synchronized (this) {
                EntryStore store = this.buffer.getReference();
                // A rejected put returns false without marking the store dirty or scheduling a
                // flush.
                if (!store.tryPut(key, value)) {
                    return false;
                }
                this.buffer.set(this.buffer.getReference(), true);
            }
            this.scheduleFlush();
            return true;
        }

        public Map<String, String> getEntries() {
            // Reads without the lock and returns whatever snapshot the EntryStore gives at that
            // moment.
            return this.buffer.getReference().snapshot();
        }
    }
}
