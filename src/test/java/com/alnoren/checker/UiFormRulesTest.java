/*
 * Robolectric tests of FormBuilder's field rules with hand-built widgets in place of a generated
 * form. Each test fills form.fields with value sources and the choices or checks map with the
 * widgets the rules act on, sets form.rules.rules to the specs, then attaches the listeners that
 * run the rules again on each change. The first test shows a field only while a radio group holds
 * its required value; the second shows that checkboxes sharing a choiceGroup uncheck one another
 * while a box with an empty group stays independent.
 */
package com.alnoren.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.CheckBoxChangeListener;
import app.ui.FieldSpec;
import app.ui.FormBuilder;
import app.ui.NamePair;
import app.ui.RadioChangeListener;
import app.ui.SelectedRadioValue;
import app.ui.WidgetTextSource;

/** The check form's rules: a field shows only while the fields it depends on hold its values; group options exclude each other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiFormRulesTest {

    /**
     * Only the name is set; dependsOn and choiceGroup default to whatever FieldSpec gives and are
     * filled per test.
     */
    private static FieldSpec field(String name) {
        FieldSpec spec = new FieldSpec();
        spec.name = name;
        return spec;
    }

    @Test
    public void dependentFieldFollowsTheRadioChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormBuilder form = new FormBuilder(activity, new LinearLayout(activity));
        RadioGroup brand = new RadioGroup(activity);
        // Radio ids 1 and 2 are matched to "apple" and "samsung"; checking id 2 is what shows the
        // samsung-only field.
        for (int id = 1; id <= 2; id++) {
            RadioButton radio = new RadioButton(activity);
            radio.setId(id);
            brand.addView(radio);
        }
        brand.check(1);
        form.fields.put("brand", new SelectedRadioValue(brand, new ArrayList<>(Arrays.asList("apple", "samsung"))));
        FieldSpec model = field("model");
        model.dependsOn.add(new NamePair("brand", "samsung"));
        LinearLayout modelGroup = new LinearLayout(activity);
        // The rules change the visibility of the view registered under the field's name in
        // choices.
        form.choices.put("model", modelGroup);
        form.rules.rules = new ArrayList<>(Arrays.asList(field("brand"), model));
        brand.setOnCheckedChangeListener(new RadioChangeListener(form));

        // Applied once by hand because the listener only fires on later changes; brand starts on
        // apple, so model is hidden.
        form.rules.apply();
        assertEquals(View.GONE, modelGroup.getVisibility());
        brand.check(2);
        assertEquals(View.VISIBLE, modelGroup.getVisibility());
        brand.check(1);
        assertEquals(View.GONE, modelGroup.getVisibility());
    }

    @Test
    public void optionsOfOneGroupExcludeEachOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormBuilder form = new FormBuilder(activity, new LinearLayout(activity));
        ArrayList<FieldSpec> specs = new ArrayList<>();
        ArrayList<CheckBox> boxes = new ArrayList<>();
        for (String name : new String[]{"fast", "full", "extra"}) {
            FieldSpec spec = field(name);
            // fast and full share the "speed" group, while extra has the empty group.
            spec.choiceGroup = "extra".equals(name) ? "" : "speed";
            specs.add(spec);
            CheckBox box = new CheckBox(activity);
            boxes.add(box);
            form.checks.put(name, box);
            form.fields.put(name, new WidgetTextSource(box, 0));
        }
        form.rules.rules = specs;
        for (int i = 0; i < specs.size(); i++) {
            boxes.get(i).setOnCheckedChangeListener(new CheckBoxChangeListener(form.rules, specs.get(i).name));
        }
        // Trace: fast is checked, then extra, then full; checking full unchecks fast from the same
        // group, and extra stays checked.
        boxes.get(0).setChecked(true);
        boxes.get(2).setChecked(true);
        boxes.get(1).setChecked(true);
        assertFalse(boxes.get(0).isChecked());
        assertTrue(boxes.get(1).isChecked());
        assertTrue(boxes.get(2).isChecked());
    }
}
