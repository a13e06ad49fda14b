/*
 * Steps an integer held in an EditText by one: step 0 decrements it and any other step increments
 * it.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

public final class StepButtonListener implements View.OnClickListener {
    public final int step;
    public final EditText input;

    public StepButtonListener(EditText input, int step) {
        this.step = step;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        switch (step) {
            case 0:
                String text = input.getText().toString();

                int num;
                try {
                    // Blank or non-numeric text counts as 0, so "abc" becomes -1 here, or 1 in the
                    // other branch. Surrounding spaces are trimmed before parsing.
                    num = Integer.parseInt(text.trim());
                } catch (Exception e) {
                    num = 0;
                }
                num = num - 1;
                input.setText(String.valueOf(num));


                break;

            default:
                // text and num were declared in case 0. That is legal because every case of the
                // switch shares one scope.
                text = input.getText().toString();

                try {
                    num = Integer.parseInt(text.trim());
                } catch (Exception e) {
                    num = 0;
                }
                num = num + 1;
                input.setText(String.valueOf(num));

                break;
        }
    }
}
