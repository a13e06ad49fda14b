/*
 * Runnable that hands a saved or resumed batch to its BatchController, reached through
 * owner.owner, and does nothing while the host fragment is detached.
 */
package app.ui;

public final class BatchSaveTask implements Runnable {
    public final ScanHost owner;
    public final String batchId;
    public final int index;
    public final boolean isFinal;
    public final long timestamp;

    public BatchSaveTask(ScanHost owner, String batchId, int index, boolean isFinal, long timestamp) {
        this.owner = owner;
        this.batchId = batchId;
        this.index = index;
        this.isFinal = isFinal;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        BatchController owner = (BatchController) this.owner.owner;
        if (!((ImeiCheckFragment) owner.gate).isAttached()) {
            return;
        }
        BatchController o = (BatchController) this.owner.owner;
        // isFinal is passed as saveBatch's isResume and index as the total count.
        o.saveBatch(this.batchId, this.index, this.isFinal, this.timestamp);
        BatchController o2 = (BatchController) this.owner.owner;
        // For a new batch with the category sink disabled, the result counters restart with index
        // as the first value and zeros for the rest.
        if (!this.isFinal && !o2.batch.sink.enabled) {
            o2.ui.setValues(this.index, 0, 0, 0, 0);
        }
    }
}
