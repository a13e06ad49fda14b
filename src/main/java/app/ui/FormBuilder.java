/*
 * Holds the state of a dynamically built form. Views are created through a ViewFactory and added
 * to currentContainer, and each field registers a ValueProvider under its key. The widget maps let
 * VisibilityRules decide what to show. The rules receive the checks and choices maps plus a
 * callback on this builder, so those maps must be filled before rules.apply can see the widgets.
 * collectValues reads every registered provider at the time it is called.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoren.checker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a dynamic form and collects its field values.
 */
public final class FormBuilder {

    public final Context context;
    public final LinearLayout container;
    /**
     * This starts as the root container, and addNote appends to whatever it currently points to.
     */
    public LinearLayout currentContainer;
    public final ViewFactory factory;

    /**
     * Insertion order is kept, so collected values come out in the order the fields were
     * registered; a repeated key replaces the earlier provider.
     */
    public final LinkedHashMap<String, ValueProvider> fields = new LinkedHashMap<String, ValueProvider>();
    public final LinkedHashMap textValues = new LinkedHashMap();
    public final LinkedHashMap spinners = new LinkedHashMap();
    public final LinkedHashMap checks = new LinkedHashMap();
    public final LinkedHashMap seekBars = new LinkedHashMap();
    public final LinkedHashMap choices = new LinkedHashMap();

    public List notes = new ArrayList();
    public final VisibilityRules rules;

    public FormBuilder(Activity activity, LinearLayout container) {
        this.context = activity;
        this.container = container;
        this.currentContainer = container;
        this.factory = new ViewFactory(activity);
        this.rules = new VisibilityRules(checks, choices, new CallbackAdapter(this));
    }

    public static boolean isValid(FieldSpec item) {
        // Returns true only for items whose type equals the decrypted constant and that depend on
        // no other field.
        return StringDecryptor.fog.decrypt(new byte[0], new byte[0]).equals(item.type) && item.dependsOn.isEmpty();
    }

    public void addNote(FieldSpec item) {
        // An item with an empty label produces no view.
        if (item.label.isEmpty()) return;
        Context viewContext = factory.context;
        TextView tv = new TextView(viewContext);
        tv.setText(item.label);
        tv.setTextColor(UiHelper.sectionTextColor);
        tv.setTextSize(13.0F);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(UiHelper.dpToPx(viewContext, 4), UiHelper.dpToPx(viewContext, 8), UiHelper.dpToPx(viewContext, 4), UiHelper.dpToPx(viewContext, 6));
        currentContainer.addView(tv);
    }

    public String messageFor(ValidationResult result) {
        int res;
        // This relies on the declaration order of ValidationResult. Ordinals 1 to 12 map to
        // messages, ordinal 0 and anything past 12 return null, and reordering the enum changes
        // which message is shown.
        switch (result.ordinal()) {
            case 1: res = R.string.dyn_validation_field_required; break;
            case 2: res = R.string.dyn_validation_enter_imei; break;
            case 3: res = R.string.dyn_validation_imei_digits_only; break;
            case 4: res = R.string.dyn_validation_imei_length; break;
            case 5: res = R.string.dyn_validation_digits_only; break;
            case 6: res = R.string.dyn_validation_phone_digits_only; break;
            case 7: res = R.string.dyn_validation_phone_invalid; break;
            case 8: res = R.string.dyn_validation_enter_email; break;
            case 9: res = R.string.dyn_validation_email_invalid; break;
            case 10: res = R.string.dyn_validation_csc_empty; break;
            case 11: res = R.string.dyn_validation_csc_format; break;
            case 12: res = R.string.dyn_validation_pattern; break;
            default: return null;
        }
        return context.getString(res);
    }

    public LinkedHashMap<String, String> collectValues() {
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        for (Map.Entry<String, ValueProvider> entry : fields.entrySet()) {
            // Each call asks every provider again and returns a new map.
            values.put(entry.getKey(), entry.getValue().getValue());
        }
        return values;
    }

}
