/*
 * Checks a drawn pattern with PatternHelper. A mismatch keeps the pattern shown in the wrong state
 * until clearRunnable, posted on the pattern view, clears it. Starting a new stroke, clearing the
 * pattern, a new wrong attempt and onDestroy each remove any pending clear first, so an old timer
 * never wipes a newer attempt and no clear runs once the activity is gone.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.LockPatternView;
import com.app.free.studio.view.PatternHelper;

import java.util.List;

/**
 * Asks for the current pattern before SecuritySettings opens. The right pattern opens it and
 * closes this screen; a wrong one is shown in red and cleared 2 s later, and the screen stays.
 */
public class PatternVerify extends Activity implements LockPatternView.PatternListener {

    private TextView prompt;
    private LockPatternView patternView;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_pattern);
        // Created before any pattern can be detected, ahead of the static checkPattern calls.
        new PatternHelper(this);
        prompt = (TextView) findViewById(R.id.sec_prompt);
        prompt.setText(R.string.sec_draw_pattern);
        patternView = (LockPatternView) findViewById(R.id.sec_pattern);
        patternView.setPathVisible(true);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        // A new stroke cancels a pending clear, so the timer of an earlier wrong attempt can't
        // erase the pattern being drawn.
        patternView.removeCallbacks(clearRunnable);
    }

    @Override
    public void onPatternCleared() {
        patternView.removeCallbacks(clearRunnable);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (PatternHelper.checkPattern(pattern)) {
            LockSettings.openActivity(this, SecuritySettings.class, true);
        } else {
            prompt.setText(R.string.label_wrong_pattern);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // Removing before posting leaves only one clear pending after two wrong attempts in a
            // row, timed from the later one.
            patternView.removeCallbacks(clearRunnable);
            patternView.postDelayed(clearRunnable, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending clear from running on the view after the activity is destroyed.
        patternView.removeCallbacks(clearRunnable);
        super.onDestroy();
    }
}
