/*
 * Dialog item handler with two uses chosen by kind. With 0, owner is a MatrixReader whose matrix
 * is a MainActivity and payload is the array of language codes; a new pick is saved, copied into
 * LocaleHelper.currentLanguage and applied by recreating the activity. With any other kind, owner
 * is a LoginActivity and payload a URL string; the link is tried, then a LoginStepTask is queued
 * and runStartupTask runs.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.R;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import java.io.Serializable;

//kind 0: 언어 선택 다이얼로그에서 언어를 선택했을 때 호출
//keys[which]에서 선택한 언어 코드 읽음
//LocaleHelper.getSavedLanguage(act)와 다를 때만 저장, 같으면 아무것도 안 함
//MainActivity recreate()로 Activity 재생성 → 전체 화면 새 언어로 재렌더링
//kind 1: 링크 열기 (실패 시 토스트) 후 로그인 작업 실행
public final class LanguageChoiceListener implements DialogInterface.OnClickListener {

    public final int  kind;
    public final Object owner;
    public final Serializable payload;

    public LanguageChoiceListener(Object owner, Serializable payload, int kind) {
        this.kind    = kind;
        this.owner   = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface iface, int which) {
        switch (kind) {
            case 0: {
                MatrixReader holder2 = (MatrixReader) owner;
                String[] keys = (String[]) payload;
                // which is the tapped row, so keys must be in the same order as the labels shown;
                // tapping row 1 reads keys[1].
                String chosen = keys[which];
                // Dismissed before the comparison, so picking the language already in use still
                // closes the dialog.
                iface.dismiss();
                MainActivity a = (MainActivity) holder2.matrix;
                if (!chosen.equals(LocaleHelper.getSavedLanguage(a))) {
                    MainActivity act3 = (MainActivity) holder2.matrix;
                    StringFogImpl fog = StringDecoder.fog;
                    // The preference file and key names come from StringDecoder.fog at run time;
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background.
                    act3.getSharedPreferences(fog.decrypt(
                            new byte[]{}, new byte[]{}), Context.MODE_PRIVATE)
                        .edit().putString(
                            fog.decrypt(
                            new byte[]{}, new byte[]{}), chosen)
                        .apply();
                    // The static field is set as well, so code reading
                    // LocaleHelper.currentLanguage during recreation sees the new code.
                    LocaleHelper.currentLanguage = chosen;
                    ((MainActivity) holder2.matrix).recreate();
                }
                break;
            }
            default: {
                LoginActivity activity = (LoginActivity) owner;
                String url = (String) payload;
                // A false result from openLink only adds a toast; the login step and startup task
                // below run either way.
                if (!UiHelper.openLink(activity, url)) {
                    Toast.makeText(activity,
                            activity.getString(R.string.open_link_failed),
                            Toast.LENGTH_SHORT).show();
                }
                activity.executor2.execute(new LoginStepTask(activity, 5));
                activity.runStartupTask();
                break;
            }
        }
    }
}
