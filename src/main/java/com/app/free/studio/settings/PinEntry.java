/*
 * Turns clicks on ten digit keys and a delete key into a PIN of fixed length. The constructor
 * labels and wires the keys and builds one dot per digit. Each click edits the input buffer, then
 * repaints the dots from the buffer's length. Reaching the set length hands the PIN to the
 * Listener only after the buffer and the dots have been reset.
 */
package com.app.free.studio.settings;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CutView;

/**
 * The keypad of res/layout/security_keypad.xml with its row of dots, as PasswordVerify and
 * SecuritySettings use it: digits fill the dots, the delete key takes the last one back, and a
 * full row hands the PIN to the listener and empties the row.
 */
final class PinEntry implements View.OnClickListener {

    interface Listener {
        void onPinEntered(String pin);
    }

    /**
     * Position i holds the key for digit i; the constructor labels each key with its own index, so
     * getNumberText returns that digit.
     */
    static final int[] KEY_IDS = {R.id.sec_key0, R.id.sec_key1, R.id.sec_key2, R.id.sec_key3,
            R.id.sec_key4, R.id.sec_key5, R.id.sec_key6, R.id.sec_key7, R.id.sec_key8,
            R.id.sec_key9};

    private final Context context;
    private final LinearLayout dots;
    private final View deleteKey;
    private final Listener listener;
    /**
     * Digits typed so far; between clicks its length stays below length, because reaching length
     * empties it.
     */
    private final StringBuilder input = new StringBuilder();
    private final int length;

    PinEntry(View root, int length, Listener listener) {
        this.context = root.getContext();
        this.length = length;
        this.listener = listener;
        for (int i = 0; i < KEY_IDS.length; i++) {
            CutView key = (CutView) root.findViewById(KEY_IDS[i]);
            key.setNumberText(String.valueOf(i));
            key.setOnClickListener(this);
        }
        deleteKey = root.findViewById(R.id.sec_delete);
        deleteKey.setOnClickListener(this);
        dots = (LinearLayout) root.findViewById(R.id.sec_dots);
        // 16 dp in pixels, used for both the dot size and the gap between dots; at density 2 each
        // dot is 32 px with 16 px of margin on each side.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            dots.addView(dot, lp);
        }
        // With the buffer empty, every dot starts off.
        updateDots();
    }

    /** Shakes the dots, after a wrong or mismatched PIN. */
    void shake() {
        dots.startAnimation(AnimationUtils.loadAnimation(context, R.anim.erro_shake_x));
    }

    /**
     * The first input.length() dots show as on and the rest as off, so two digits of four light
     * dots 0 and 1.
     */
    private void updateDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(i < input.length()
                    ? R.drawable.pin_step_on : R.drawable.pin_step_off);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == deleteKey) {
            // Delete on an empty row changes nothing.
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else {
            input.append(((CutView) v).getNumberText());
        }
        updateDots();
        if (input.length() == length) {
            String pin = input.toString();
            // The row is emptied before the listener runs, so a shake or a new prompt after a
            // mismatch plays on an empty row.
            input.setLength(0);
            updateDots();
            listener.onPinEntered(pin);
        }
    }
}
