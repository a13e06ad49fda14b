package app.ui;

import java.util.ArrayList;

/** UI-thread step of a running batch: new result rows arrived, with the counters so far (total = lines in the batch). */
public final class BatchResultTask implements Runnable {
    public final ActionHandler progress;
    public final ArrayList rows;
    public final int total;
    public final int unlocked;
    public final int locked;
    public final int unknown;

    public BatchResultTask(ActionHandler progress, ArrayList rows, int total, int unlocked, int locked, int unknown, int pageSize) {
        this.progress = progress;
        this.rows = rows;
        this.total = total;
        this.unlocked = unlocked;
        this.locked = locked;
        this.unknown = unknown;
    }

    @Override
    public final void run() {
        BatchController bc = (BatchController) progress.target;
        for (DeviceRecord row : (ArrayList<DeviceRecord>) rows) {
            String body = row.description == null ? "" : row.description;
            if (row.address != null && !row.address.isEmpty()) body = body + "\n" + row.address;
            bc.recordEntry(row.title, body, UiHelper.colorForLabel(row.typeName), row.typeName);
        }
        bc.ui.updateCounts(total, unlocked, locked, unknown, bc.invalidCount);
        bc.ui.setButtonsEnabled(true);
        if (bc.scheduler != null) bc.scheduler.refresh();
    }
}
