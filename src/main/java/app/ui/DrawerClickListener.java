/*
 * Click handler for MainActivity controls, picking its action by kind. The picker branch hands the
 * result back through onActivityResult, while the drawer branch reads and updates the shared
 * drawerController, whose cachedVersion, cachedFormat and matrix fields must hold a drawer view,
 * an optional view and the MainActivity.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;

//메인 화면 버튼 클릭 핸들러
//kind 0: 파일 가져오기 → OPEN_DOCUMENT 인텐트 → ImeiUtils.MIME_TYPES → requestCode 1001
//kind 1: 스캔 시작
//kind 2: 사이드바 열기 → 이름/주문 배지 갱신 후 표시
//kind 3: activity.showLockedDialog() 호출
public final class DrawerClickListener implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public DrawerClickListener(MainActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                int zero = MainActivity.zeroValue;
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                i.putExtra(Intent.EXTRA_MIME_TYPES, FileImporter.SUPPORTED_MIME_TYPES);
                // The activity must match request code 1001 in its result handling to receive the
                // chosen document.
                activity.startActivityForResult(i, 1001);
                break;
            }
            case 1: {
                // An empty string and false are passed straight to startScan; what they select is
                // decided there.
                activity.permissionHelper.startScan("", false);
                break;
            }
            case 2: {
                MainActivity act    = activity;
                QrDecoder holder = act.drawerController;
                Object navView = holder.cachedVersion;
                // When the cached drawer view is null the whole branch does nothing and mirrored
                // keeps its old value.
                if ((View) navView != null) {
                    TextView tvDrawerName = (TextView) ((View) navView).findViewById(R.id.tvDrawerName);
                    if (tvDrawerName != null) {
                        // holder.matrix is cast to MainActivity here and below, so the drawer
                        // controller must hold the activity in that field.
                        tvDrawerName.setText(PrefsStore.getStoredOrDefault((MainActivity) holder.matrix));
                    }

                    TextView tvOrdBadge = (TextView) ((View) holder.cachedVersion).findViewById(R.id.tvDrawerOrdersBadge);
                    if (tvOrdBadge != null) {
                        Context appContext = ((MainActivity) holder.matrix).getApplicationContext();
                        // The order count is fetched by ActionTask kind 11 on a new thread with
                        // the application context, so the click does not wait for it.
                        Thread th = new Thread(new ActionTask(appContext, tvOrdBadge, 11));
                        th.start();
                    }

                    ((View) holder.cachedVersion).setVisibility(View.VISIBLE);
                    // cachedFormat is optional; it is made visible only when present.
                    View cached = (View) holder.cachedFormat;
                    if (cached != null) {
                        cached.setVisibility(View.VISIBLE);
                    }
                    // Set only on the path where the drawer view existed and was made visible.
                    holder.mirrored = true;
                }
                break;
            }
            default: {
                int zero = MainActivity.zeroValue;
                activity.showLockedDialog();
                break;
            }
        }
    }
}
