package app.ui;

public abstract class SharedLocks {

    public static final Object lock;
    public static final LruMap workerPool;

    static {
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        Decryptor.decrypt(new byte[]{}, new byte[]{});
        lock = new Object();
        workerPool = new LruMap(4, 1);
    }
}
