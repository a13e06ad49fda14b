/*
 * Dialog button handler whose meaning depends on kind, with target cast to a different type per
 * kind. With 0, target is a CameraPermissionHelper and the system details page for this app is
 * opened from its MainActivity. With any other value, target is a LoginActivity that gets a
 * LoginStepTask queued and its startup task run.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

//kind 0: 다이얼로그 "설정" 버튼 클릭 → 앱 설정 화면으로 이동
//설정 화면 이동 실패 시 조용히 무시
//kind 1: 로그인 작업 실행 후 시작 작업 재개
public final class AppSettingsClickListener implements DialogInterface.OnClickListener {

    public final int  kind;
    /**
     * Must be a CameraPermissionHelper whose activity is a MainActivity when kind is 0, otherwise
     * a LoginActivity; a mismatch fails with ClassCastException inside onClick.
     */
    public final Object target;

    public AppSettingsClickListener(Object target, int kind) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface iface, int btn) {
        // The dialog and the pressed button index are not consulted; only kind decides the action.
        switch (kind) {
            case 0: {
                CameraPermissionHelper helper = (CameraPermissionHelper) target;
                MainActivity act = (MainActivity) helper.activity;
                try {
                    // The "package:" URI built from getPackageName() points
                    // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own entry.
                    Intent it = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + act.getPackageName()));
                    act.startActivity(it);
                } catch (Exception ignored) {}
                break;
            }
            default: {
                LoginActivity activity = (LoginActivity) target;
                // runStartupTask is called right after the step task is handed to executor2.
                activity.executor2.execute(new LoginStepTask(activity, 5));
                activity.runStartupTask();
                break;
            }
        }
    }
}
