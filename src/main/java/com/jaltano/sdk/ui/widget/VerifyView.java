/*
 * Shows a fixed row of boxes for a numeric verification code, backed by a 1 by 1 pixel EditText
 * that receives the typed digits. init builds the boxes and the input field, and a text watcher
 * copies each character of the field into its box after every edit. input focuses the field and
 * raises the soft keyboard, and getContent returns the raw typed text.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

public class VerifyView extends LinearLayout {
    private LinearLayout linearLayout;
    /**
     * Holds the boxes in display order; index i shows the i-th typed character.
     */
    private List<TextView> textviews = new ArrayList<>();
    private List<String> verifys = new ArrayList<>();
    /**
     * Number of boxes and the maximum input length. The watcher only redraws when the box list has
     * exactly this many entries.
     */
    private int count = 6;

    /**
     * Every constructor calls init, so each view gets its boxes and input field.
     */
    public VerifyView(Context context) {
        super(context);
        this.init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        this.setOrientation(VERTICAL);
        this.edtSoftInput = new EditText(getContext());
        // The 1 by 1 pixel field holds input focus and receives keyboard input while the boxes
        // display the digits.
        this.edtSoftInput.setLayoutParams(new LayoutParams(1, 1));

        this.linearLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(-1, -1);
        this.linearLayout.setLayoutParams(params);
        this.addView(linearLayout);
        // The box row is added first, so the tiny input field sits below it.
        this.addView(edtSoftInput);

        // Runs before the loop builds the boxes; the watcher checks the list size, so it never
        // acts on a partial row.
        initTextChanged();

        for (int i = 0; i < this.count; ++i) {
            TextView text = new TextView(getContext());
            // Weight 1 shares the row width evenly among the boxes. The margins are raw pixels,
            // not dp.
            LayoutParams params1 = new LayoutParams(DisplayUtils.dp2px(getContext(), 30.0F), DisplayUtils.dp2px(getContext(), 30.0F), 1);
            params1.setMargins(25, 0, 25, 0);
            // 17 is Gravity.CENTER.
            text.setGravity(17);
            text.setBackgroundResource(UIManager.getDrawable(getContext(), BnR.Drawable.verify));
            text.setLayoutParams(params1);
            text.setTextSize((float) DisplayUtils.dp2px(this.getContext(), 7.0F));
            this.linearLayout.addView(text);
            this.textviews.add(text);
        }

    }

    private void initTextChanged() {
        // 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits. The length filter caps
        // input at count characters.
        edtSoftInput.setInputType(2);
        edtSoftInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.count)});
        final VerifyView self = VerifyView.this;
        edtSoftInput.addTextChangedListener(new TextWatcher() {
            // Redraws every box from the whole text each time. Boxes with a character get a white
            // background and that character; the rest are cleared back to the empty box drawable.
            // Example: with "42", boxes 0 and 1 show 4 and 2, and boxes 2 to 5 are empty.
            private void update(Editable editable) {
                if (self.textviews.size() == self.count) {
                    if (editable.length() > 0) {
                        char[] chars = editable.toString().toCharArray();

                        int i;
                        for (i = 0; i < self.count; ++i) {
                            if (i < chars.length) {
                                ((TextView) self.textviews.get(i)).setBackgroundColor(self.getResources().getColor(UIManager.getColor(self.getContext(), BnR.Color2.white)));
                                ((TextView) self.textviews.get(i)).setText("" + chars[i]);
                            } else {
                                ((TextView) self.textviews.get(i)).setText("");
                                ((TextView) self.textviews.get(i)).setBackgroundResource(UIManager.getDrawable(self.getContext(), BnR.Drawable.verify));
                            }
                        }
                    } else {
                        // Empty text resets every box, the same result the loop above gives with
                        // no characters.
                        for (int j = 0; j < self.count; ++j) {
                            ((TextView) self.textviews.get(j)).setText("");
                            ((TextView) self.textviews.get(j)).setBackgroundResource(UIManager.getDrawable(self.getContext(), BnR.Drawable.verify));
                        }
                    }
                }

            }

            public final void afterTextChanged(Editable editable) {
                this.update(editable);
            }

            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void input() {
        // "input_method" is Context.INPUT_METHOD_SERVICE. Focus is requested before showSoftInput
        // so the keyboard attaches to the hidden field.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getApplicationContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            this.edtSoftInput.requestFocus();
            this.edtSoftInput.requestFocusFromTouch();
            inputMethodManager.showSoftInput(this.edtSoftInput, 0);
        }

    }

    public String getContent() {
        return this.edtSoftInput != null ? this.edtSoftInput.getText().toString() : "";
    }

    public View getInputView() {
        // Falls back to a new empty View when no field exists, so callers never receive null.
        return (View) (this.edtSoftInput != null ? this.edtSoftInput : new View(this.getContext()));
    }

    /**
     * Declared last but assigned in init, which every constructor runs.
     */
    private EditText edtSoftInput;
}
