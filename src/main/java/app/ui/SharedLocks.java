package app.ui;

public abstract class SharedLocks {

    public static final Object lock;
    public static final LruCache2 workerPool;

    static {
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        lock = new Object();
        workerPool = new LruCache2(4, 1);
    }
}
