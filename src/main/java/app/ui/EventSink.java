/*
 * Callback interface through which list loading and result checks report progress, items,
 * selection, errors, page opens and completion back to a screen.
 */
package app.ui;

import java.util.ArrayList;

public interface EventSink {
    void clear();
    void addItems(ArrayList items, SettingsData s, ReportBuilder rb);
    void setSelected(SettingsData s, boolean selected);
    void refresh();
    boolean isCancelled();
    void showLoading();
    void showMessage(String msg);
    void showError(int requestCode, ErrorInfo code, String msg);
    void openPage(int requestCode, String tx, boolean trackCount);
    void onComplete();
    void onResult(ErrorKind status, String result, String checkedIn);
}
