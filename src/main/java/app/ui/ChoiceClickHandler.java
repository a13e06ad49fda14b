package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.github.megatronking.stringfog.xor.StringFogImpl;
import com.alnoren.checker.feature.home.MainActivity;
import com.alnoren.checker.feature.login.LoginActivity;

import java.io.Serializable;

/**
 * Handles item-click events from choice dialogs.
 *
 * <p>The {@code type} field differentiates the callback semantics:
 * <ul>
 *   <li><b>type=0</b> — store the selected language and recreate the activity if it changed.</li>
 *   <li><b>any other type</b> — hand the string to the login screen and run its task.</li>
 * </ul>
 *
 * <p>{@code items} is a {@code String[]} of choices for type 0, or a {@code String} otherwise,
 * stored as a {@code Serializable} field so one class serves both callers.
 */
public final class ChoiceClickHandler implements DialogInterface.OnClickListener {

    public final int type;
    public final Object owner;
    public final Serializable items;

    public ChoiceClickHandler(Object owner, Serializable items, int type) {
        this.type = type;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        switch (type) {
            case 0: {
                QrDecoder handler = (QrDecoder) owner;
                String[] choices = (String[]) items;
                String selected = choices[which];
                d.dismiss();
                if (!selected.equals(LocaleHelper.getSavedLanguage((MainActivity) handler.matrix))) {
                    Context context = (MainActivity) handler.matrix;
                    StringFogImpl fog = StringFogHolder.IMPL;
                    context.getSharedPreferences(fog.decrypt(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE)
                            .edit()
                            .putString(fog.decrypt(new byte[]{}, new byte[]{}), selected)
                            .apply();
                    LocaleHelper.currentLanguage = selected;
                    ((MainActivity) handler.matrix).recreate();
                }
                break;
            }
            default: {
                LoginActivity activity = (LoginActivity) owner;
                activity.showMessageDialog((String) items);
                LoginStepTask task = new LoginStepTask(activity, 5);
                activity.executor.execute(task);
                break;
            }
        }
    }
}
