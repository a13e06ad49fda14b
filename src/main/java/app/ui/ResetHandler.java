package app.ui;

import android.content.Context;

/** What the API client calls when the licence is refused: stop the order reminders. */
public interface ResetHandler {
    void cancelReminders(Context context);
}
