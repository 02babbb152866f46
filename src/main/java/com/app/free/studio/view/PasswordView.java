/*
 * Lock-screen unlock panel that shows either a number keypad or a pattern grid, depending on the
 * security mode read when inflation finishes. In keypad mode the ten keys are painted on this
 * view's own canvas in dispatchDraw and hit-tested by hand in onTouchEvent. Entered characters
 * build up in inputBuffer, counted by enteredCount, which also lights the step images. onClick
 * handles the cancel/delete button and clickable digit views. Once the count reaches the number of
 * steps, the input is compared with the stored password: a mismatch shakes the step row, whose
 * animation end resets the input, while a match posts checkRunnable to a LockManagerView that
 * setLockManager must have supplied. In pattern mode touches go to a LockPatternView, and
 * onPatternDetected posts the same checkRunnable.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.PageHost;
import com.app.free.studio.customer.ViewPagerHost;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener,
        Animation.AnimationListener, LockPatternView.PatternListener {

    /**
     * Step indicator images in display order, one per expected digit; the image at enteredCount -
     * 1 is the one most recently turned on.
     */
    private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();

    /**
     * Characters entered so far; compared as a whole string with password once enteredCount
     * reaches stepIds.length.
     */
    private StringBuffer inputBuffer = new StringBuffer();

    /**
     * Drawn with the DST_OUT mode below to punch key-shaped holes through the background bitmap;
     * it is recreated in the keypad setup.
     */
    private Paint circlePaint = new Paint();
    /**
     * Its alpha, set by setBackgroundAlpha, controls how opaque the stretched background bitmap is
     * drawn.
     */
    private Paint backgroundPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint letterPaint = new Paint();
    private Paint bitmapPaint = new Paint();
    /**
     * Key photos keyed by key position as a string, "0" to "9"; a present key changes how that
     * key's ring and label are drawn. The map is set to null on detach.
     */
    private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();

    /**
     * Outline colour of the key rings; replaced by the key_photo_color setting when the skin value
     * is 2 or more.
     */
    private int ringColor = 0x55FFFFFF;
    /**
     * Fill colour of the pressed key; same as ringColor unless the photo colour path caps its
     * alpha.
     */
    private int fillColor = ringColor;

    /**
     * Number of characters entered, from 0 up to stepIds.length; indexes stepImages and decides
     * whether the cancel button deletes.
     */
    private int enteredCount;
    private TextView cancelButton;
    private Animation shakeAnimation;
    private Vibrator vibrator;
    private LockManagerView lockManager;
    private boolean blurEffect;
    /**
     * The pending flags are read by checkRunnable in the order camera, calculator, alarm,
     * calendar, notification; the first one set wins.
     */
    private boolean pendingCamera;
    private boolean pendingCalculator;
    private boolean pendingAlarm;
    private boolean pendingCalendar;
    private boolean pendingNotification;
    private LockPatternView patternView;
    private PatternHelper patternHelper;
    private boolean blurSupported;
    /**
     * Set only in keypad mode; onSizeChanged and dispatchDraw do nothing keypad-related while it
     * is false, as in pattern mode.
     */
    private boolean ready;
    /**
     * When true, key labels come from LockSettings.createDigits, so a label no longer equals its
     * key position and positions are found by searching digits.
     */
    private boolean useNumbers;
    /**
     * True from a down on a key until its up or cancel, so only a gesture that started on a key
     * enters a character.
     */
    private boolean touching = false;
    private boolean showLetters;
    /**
     * When true, keys that have a photo get no ring drawn.
     */
    private boolean photoCropCircle;

    private String password;
    /**
     * Label of the key under the current touch, or null when the touch is not on a key.
     */
    private String pressedDigit = null;
    /**
     * Ten key labels indexed by key position 0 to 9; both hit-testing and drawing use this index.
     */
    private String[] digits;

    /**
     * Covers the whole background bitmap; stretched onto dstRect, which covers the whole view.
     */
    private Rect srcRect;
    private Rect dstRect;

    /**
     * Centre of key 5; keys 1 to 9 form a 3x3 grid around it one spacing apart, and key 0 sits two
     * spacings below it.
     */
    private int centerX;
    private int centerY;
    private int strokeWidth = 3;
    /**
     * Reused x, y buffer for the centre of the pressed key.
     */
    private int[] highlightPoint = new int[2];
    /**
     * A quarter of the digit font's line height, added to the baseline so the digit sits roughly
     * centred on its key.
     */
    private int textOffset;
    private int letterOffset;

    /**
     * dispatchDraw punches the key holes only when this is at least 0.5.
     */
    private float alpha;
    private float pinScale;
    private float letterGap;
    private float letterMargin;
    private float letterBaseline;

    private Context context;

    /**
     * DST_OUT removes destination pixels wherever the source is drawn, so a circle drawn with it
     * erases the background under a key.
     */
    private PorterDuffXfermode clearEffect = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    private LinearLayout stepGroup;

    /**
     * Defaults only; radius and spacing are recomputed from resources in the keypad setup. Spacing
     * is the centre-to-centre distance, 115 * 2 + 60 = 290 by default.
     */
    private int radius = 115;
    private int gap = 60;
    private int spacing = radius * 2 + gap;
    /**
     * Step view ids chosen by password length: a four-character password uses four steps, any
     * other length uses six.
     */
    private int[] stepIds;
    /**
     * Shared by all instances and filled at most once; letters[d - 2] is drawn under key d for d
     * of 2 or more.
     */
    private static String[] letters = null;     //initialize letters if needed

    public PasswordView(Context context) {
        super(context);
        this.context = context;
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Maps key position i to the id of its digit view.
     */
    private static final int[] digitIds = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
            R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8,
            R.id.pin_btn9};
    private static final int[] shortStepIds = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3,
            R.id.pin_step_4};
    private static final int[] longStepIds = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3,
            R.id.pin_step_4, R.id.pin_step_5, R.id.pin_step_6};

    /**
     * Builds one of the two modes from settings. Security mode 1 sets up the keypad: labels, step
     * images sized by pinScale, paints, radius and spacing, optional key photos, and an eme
     * button. Any other mode shows the pattern layout, hides the keypad and leaves ready false. It
     * must finish before any touch or draw, because those read the fields set here.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final int pinPatternColor = com.app.free.studio.lockscreen.LockSettings.getInt(context,
                "key_pin_pattern_color", Color.WHITE);
        TextView title = (TextView) findViewById(R.id.enter_passcode);

        if (com.app.free.studio.lockscreen.LockSettings.getSecurityMode(context) == 1) {
            // use PIN code lock screen

            boolean opaque = com.app.free.studio.lockscreen.LockSettings.getBoolean(context,
                    "key_enable_wake",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
            // A hardware layer is used only when key_enable_wake is off and the API level is
            // Honeycomb or later.
            if (!opaque && Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            useNumbers = com.app.free.studio.lockscreen.LockSettings.getBoolean(context,
                    "key_number", false);
            if (useNumbers) {
                // Custom labels replace the plain digits; every later lookup indexes digits by key
                // position.
                digits = com.app.free.studio.lockscreen.LockSettings.createDigits(10);
            } else {
                digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }

            stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
            cancelButton = (TextView) findViewById(R.id.cancel);

            // connect to button
            cancelButton.setOnClickListener(this);

            cancelButton.setTextColor(pinPatternColor);
            title.setTextColor(pinPatternColor);
            com.app.free.studio.libs.FontHelper.applyFont(context,
                    "key_pin_pattern_font",
                    cancelButton, false);
            com.app.free.studio.libs.FontHelper.applyFont(context,
                    "key_pin_pattern_font",
                    (TextView) findViewById(R.id.enter_passcode), false);

            pinScale = com.app.free.studio.lockscreen.LockSettings.getFloat(context,
                    "key_pin_size", 1.0f);
            // View scaling through setScaleX/setScaleY needs Honeycomb or later; older devices get
            // a resized width instead.
            boolean canScale = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB;

            Resources resources = getResources();

            password = com.app.free.studio.lockscreen.LockSettings.getString(context,
                    "key_password", "");
            // Step count follows the stored password length: four for length 4, six for any other
            // length.
            if (password.length() == 4) {
                stepIds = shortStepIds;
            } else {
                stepIds = longStepIds;
            }

            int stepSize = resources.getDimensionPixelSize(R.dimen.pin_setup_size);
            for (int i = 0; i < stepIds.length; i++) {
                ImageView iv = (ImageView) findViewById(stepIds[i]);

                // Six-step rows are resized through their layout params; four-step rows are scaled
                // when the API allows it.
                if (password.length() == 6) {
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    lp.height = (int) (stepSize * pinScale);
                    lp.width = (int) (stepSize * pinScale);
                    iv.setLayoutParams(lp);
                } else {
                    if (canScale) {
                        iv.setScaleX(pinScale);
                        iv.setScaleY(pinScale);
                    } else {
                        ViewGroup.LayoutParams lp = iv.getLayoutParams();
                        lp.width = (int) (com.app.free.studio.crop.GlUtils.ShaderFactory.dpToPx(context, 15) * pinScale);
                        lp.height = lp.width;
                    }
                }
                iv.setVisibility(View.VISIBLE);
                stepImages.add(iv);
            }

            int numColor = com.app.free.studio.lockscreen.LockSettings.getInt(context,
                    "key_pin_num_color", Color.WHITE);
            // Button size and digit text size both scale with pinScale; for example, 120 px at a
            // pinScale of 0.8 gives 96 px.
            int btnSize = (int) (context.getResources().getDimensionPixelSize(
                    R.dimen.pin_r_btn_size) * pinScale);
            float numTextSize = context.getResources().getDimensionPixelSize(
                    R.dimen.pin_passcode_text_size)
                    * pinScale;

            blurSupported = LockSettings.isBlurSupported(context);
            // ready is true from here on, so the canvas-drawn keypad in the else branch below is
            // the one set up, and onSizeChanged and dispatchDraw become active.
            ready = true;
            LockSettings.prepare();

            // Blur holes need both the setting and device support.
            blurEffect = LockSettings.getBoolean(context,
                    "key_blur_effect", true)
                    && blurSupported;

            if (!ready) {
                CutView.setValues(
                        com.app.free.studio.lockscreen.LockSettings.getBoolean(context,
                                "key_enable_pin_photo", true),
                        com.app.free.studio.lockscreen.LockSettings.getInt(context, "key_default",
                                2), true, true, true);

                findViewById(R.id.password_group).setVisibility(View.VISIBLE);

                for (int i = 0; i < 10; i++) {
                    CutView btn = (CutView) findViewById(digitIds[i]);
                    ViewGroup.LayoutParams lp = btn.getLayoutParams();
                    lp.height = btnSize;
                    lp.width = btnSize;

                    btn.setScaleFactor(pinScale);

                    // connect to button
                    btn.setOnClickListener(this);

                    btn.setNumberColor(numColor);
                    if (useNumbers) {
                        btn.setNumberText(digits[i]);
                    } else {
                        btn.setNumberText("" + i);
                    }
                }
            } else {
                // Re-read without pinScale; the scale is applied once, through radius and spacing
                // below.
                btnSize = context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
                int padding = context.getResources().getDimensionPixelSize(
                        R.dimen.pin_left_right_padding);

                // The stroke width also gates the letters under the digits, which need a value
                // above 3.
                strokeWidth = resources.getInteger(R.integer.stroke_width);

                if (com.app.free.studio.lockscreen.LockSettings.getBoolean(context,
                        "key_enable_pin_photo", true)) {
                    // Photos are sized to the button minus the stroke width so they sit inside the
                    // ring's stroke.
                    loadPhotos(btnSize - strokeWidth);
                    int defaultSkin = LockSettings.getInt(context,
                            "key_default",
                            0);

                    // A skin value of 2 or more takes the ring colour from key_photo_color; lower
                    // values keep the default translucent white.
                    if (defaultSkin >= 2) {
                        ringColor = com.app.free.studio.lockscreen.LockSettings.getInt(context,
                                "key_photo_color",
                                0xAAFFFFFF);
                        // The alpha is capped at 0xaa, so the pressed fill stays translucent. For
                        // example, 0xFF336699 gives 0xAA336699, while an alpha of 0x55 stays 0x55.
                        fillColor = Math.min(ringColor >>> 24, 0xaa) << 24 | ringColor & 0xffffff;
                    }
                    photoCropCircle = (defaultSkin == 1);
                }
                // For example, btnSize 120, pinScale 0.8 and padding 20 give radius 60 * 0.8 = 48
                // and spacing 96 + 16 = 112.
                radius = (int) ((btnSize / 2) * pinScale);
                spacing = radius * 2 + (int) (padding * pinScale);

                com.app.free.studio.crop.GlUtils.ShaderFactory.dpToPx(context, 2);

                // scale the bottom margin of the password step group with the pin size
                View v = findViewById(R.id.pin_step_group);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                // At a pinScale of 1 the margin is unchanged. With margin 100, padding 20, btnSize
                // 120 and pinScale 0.8: 100 * 0.8 - (20 + 180) * 0.2 = 80 - 40 = 40. A pinScale
                // above 1 turns the subtraction into an addition.
                lp.bottomMargin = (int) (lp.bottomMargin * pinScale - (padding + 1.5 * btnSize)
                        * (1f - pinScale));
                v.setLayoutParams(lp);

                circlePaint = new Paint();
                circlePaint.setStyle(Style.STROKE);
                circlePaint.setStrokeWidth(strokeWidth);
                circlePaint.setAntiAlias(true);

                // Stroke-only rings; the pressed key switches this paint to fill for one draw and
                // restores the colour afterwards.
                ringPaint.setColor(ringColor);
                ringPaint.setStyle(Style.STROKE);
                ringPaint.setStrokeWidth(strokeWidth);
                ringPaint.setAntiAlias(true);

                textPaint.setAntiAlias(true);
                textPaint.setSubpixelText(true);
                textPaint.setStyle(Style.FILL_AND_STROKE);
                textPaint.setTextAlign(Align.CENTER);
                textPaint.setColor(numColor);

                textPaint.setTextSize(numTextSize);
                FontHelper.applyPaintFont(context, "key_pin_num_font", textPaint, true, false);

                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // For example, a line height of 40 px gives textOffset 10.
                textOffset = (int) (Math.ceil(fontMetrics.bottom - fontMetrics.top) / 4);

                // Letters are drawn only with a stroke width above 3 and key_draw_let on;
                // otherwise letterMargin and letterBaseline stay 0.
                if(strokeWidth > 3 && LockSettings.getBoolean(context, "key_draw_let", true)){
                    if (letters == null) {
                        letters = Native.getIntLet().split(",");    //initialize letters if needed
                    }
                    showLetters = true;
                    letterPaint.setAntiAlias(true);
                    letterPaint.setSubpixelText(true);
                    letterPaint.setStyle(Style.FILL_AND_STROKE);
                    letterPaint.setTextAlign(Align.CENTER);
                    letterPaint.setColor(numColor);
                    // 11 sp rounded to pixels, then scaled: a scaledDensity of 2 gives (int) 22.5
                    // = 22 px, or 17.6 at a pinScale of 0.8.
                    letterPaint.setTextSize((int) (11 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f) * pinScale);
                    FontHelper.applyPaintFont(context,
                            "key_pin_num_font", letterPaint, true,
                            true);
                    FontMetrics metrics = letterPaint.getFontMetrics();
                    letterGap = com.app.free.studio.crop.GlUtils.ShaderFactory.dpToPx(context, 10) * pinScale;
                    letterOffset = (int) (Math.ceil(metrics.bottom - metrics.top) / 4);

                    letterMargin = com.app.free.studio.crop.GlUtils.ShaderFactory.dpToPx(context, 5) * pinScale;
                    // Letters are drawn this far below the digit's baseline, one gap plus twice
                    // the letter offset.
                    letterBaseline = letterGap + letterOffset * 2;

                    bitmapPaint.setAntiAlias(true);
                    bitmapPaint.setSubpixelText(true);
                    bitmapPaint.setTextAlign(Align.CENTER);
                }
            }

            // The vibrator is only fetched when vibration is enabled; shakeAndVibrate skips
            // vibrating while it is null.
            if (com.app.free.studio.lockscreen.LockSettings.isVibrationEnabled(context)) {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }

            // Converted from pixels to sp and multiplied by pinScale, so the title and button text
            // follow the key scale.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.app.free.studio.crop.GlUtils.ShaderFactory.pxToSp(context,
                    title.getTextSize()) * pinScale);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.app.free.studio.crop.GlUtils.ShaderFactory.pxToSp(
                    context, cancelButton.getTextSize()) * pinScale);

            // In keypad mode patternView stays null, which routes both touch handlers to the
            // keypad logic.
            findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);

            try {
                // The eme button appears only with blur support, a telephony feature and key_eme
                // on; clicking it calls lockManager.openTextActivity(true).
                if (blurSupported
                        && context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_TELEPHONY)
                        && com.app.free.studio.lockscreen.LockSettings.getBoolean(context,
                        "key_eme", false)) {

                    TextView emeButton = (TextView) findViewById(R.id.eme);
					emeButton.setVisibility(View.VISIBLE);
					emeButton.setTextColor(pinPatternColor);
					com.app.free.studio.libs.FontHelper.applyFont(context,
							"key_pin_pattern_font", emeButton,
								false);
					emeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, com.app.free.studio.crop.GlUtils.ShaderFactory.pxToSp(context,
							emeButton.getTextSize())* pinScale);

					emeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lockManager.openTextActivity(true);
                        }
                    });
                }
            } catch (Exception e) {
                // A failure here is only printed; the keypad set up above stays usable.
                e.printStackTrace();
            }
        } else {
            // use pattern lock screen

            findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.pattern_cancel).setOnClickListener(this);

            // A non-null patternView marks pattern mode for onInterceptTouchEvent and
            // onTouchEvent.
            patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);

            try {
                if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                    patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            findViewById(R.id.pin_keypad).setVisibility(View.GONE);

            patternView.setOnPatternListener(this);
            // Tactile feedback follows the same vibration setting as the keypad.
            patternView.setTactileFeedbackEnabled(LockSettings.isVibrationEnabled(context));

            patternHelper = new PatternHelper(context);

            // Each time the layout is inflated, the grid starts empty in Correct mode.
            patternView.clearPattern();

            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

            // The drawn path is shown only when key_pattern_insivible is false.
            if (!LockSettings.getBoolean(context, "key_pattern_insivible", true)) {
                patternView.setPathVisible(true);
            }

            ((TextView) findViewById(R.id.pattern_cancel)).setTextColor(pinPatternColor);

            ((TextView) findViewById(R.id.pattern_wrong_text)).setTextColor(pinPatternColor);

            FontHelper.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_cancel), false);

            FontHelper.applyFont(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_wrong_text), false);
        }
    }

    /**
     * In pattern mode, a down or move hides the wrong-pattern text, stops the parent from taking
     * the gesture and cancels a scheduled clear; up or cancel releases the parent again. It always
     * returns the superclass result, so it adds no interception of its own.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disable the scroll of the ViewPager when user is drawing the pattern.
        try {
            if (patternView != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        findViewById(R.id.pattern_wrong_text).setVisibility(View.INVISIBLE);

                        getParent().requestDisallowInterceptTouchEvent(true);

                        // Cancel the pending pattern clear
                        patternView.removeCallbacks(wrongRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Pattern mode forwards every event to patternView. In keypad mode a down is hit-tested
     * against the painted keys, and the up on a key enters its label exactly as onClick does for
     * digit views. The bounds cover the 3x3 grid plus key 0 below it: with centre (540, 900),
     * spacing 290 and radius 115 they are x 135 to 945 and y 495 to 1485.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (patternView != null) {
                return patternView.onTouchEvent(event);
            }

            float x = event.getX();
            float y = event.getY();

            int left = centerX - spacing - radius;
            int right = centerX + spacing + radius;
            int top = centerY - spacing - radius;
            int bottom = centerY + (spacing * 2) + radius;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //0-9
                    if (x > left && x < right && y > top && y < bottom) {
                        // Middle column: rows are tested top to bottom, and y values between rings
                        // leave pressedDigit null.
                        if (x >= centerX - radius && x <= centerX + radius) {
                            //0, 2, 5, 8
                            if (y <= (centerY - spacing + radius)) {
                                //2
                                pressedDigit = digits[2];
                            } else if (y >= centerY + spacing * 2 - radius) {
                                //0
                                pressedDigit = digits[0];
                            } else if (y >= centerY - radius && y <= centerY + radius) {
                                //5
                                pressedDigit = digits[5];
                            } else if (y >= centerY + spacing - radius
                                    && y <= centerY + spacing + radius) {
                                pressedDigit = digits[8];
                            }
                        } else if (x > left + radius * 2 && x < right - radius * 2) {
                        } else {
                            // Side columns: the left one spans 2 * radius from left, and anything
                            // past the middle gap is the right column.
                            boolean isLeft = x <= left + radius * 2;
                            // Keys 7 and 9 are tested before 4 and 6, whose range reaches a full
                            // spacing above and below centre; side columns have no key 0 row, so
                            // touches below keys 7 and 9 press nothing.
                            if (y <= top + radius * 2) {
                                //1,3
                                pressedDigit = isLeft ? digits[1] : digits[3];
                            } else if (y >= centerY + spacing - radius
                                    && y <= centerY + spacing + radius) {
                                //7,9
                                pressedDigit = isLeft ? digits[7] : digits[9];
                            } else if (y >= centerY - spacing && y <= centerY + spacing) {
                                //4,6
                                pressedDigit = isLeft ? digits[4] : digits[6];
                            }
                        }

                        // Only a hit claims the gesture; a miss falls through to the superclass
                        // handler.
                        if (pressedDigit != null) {
                            touching = true;
                            invalidate();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // If the button is clicked on a viable key
                    if (touching) {
                        touching = false;
                        // A cancelled touch, e.g. the pager taking over the gesture, enters
                        // nothing.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            pressedDigit = null;
                            invalidate();
                            return true;
                        }
                        String c = String.valueOf(pressedDigit);
                        // The cancel button turns into delete as soon as anything has been
                        // entered.
                        if (enteredCount < stepIds.length) {
                            cancelButton.setText(R.string.btn_delete_text);
                            inputBuffer.append(c);
                            enteredCount++;
                        }
                        // A mismatch shakes and later resets; a match posts the check 200 ms
                        // later, after removing any earlier post so only one runs.
                        if (enteredCount >= stepIds.length) {
                            if (!inputBuffer.toString().equals(password)) {
                                shakeAndVibrate();
                            } else {
                                removeCallbacks(checkRunnable);
                                postDelayed(checkRunnable, 200);
                            }
                        }
                        // Lights the step that matches the newest character.
                        if (enteredCount > 0) {
                            stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_on);
                        }

                        invalidate();

                        pressedDigit = null;

                        return true;
                    }
            }
        } catch (Exception e) {
            // Any failure is printed and the event goes to the superclass handler.
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }

    /**
     * The cancel button goes to pager page 1 when nothing is entered, otherwise deletes the last
     * character and turns its step off. The pattern cancel always goes to page 1. Any other
     * clicked view is treated as a digit, and only a CutView adds its text to the buffer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (enteredCount == 0) {
                    ViewParent parent = getParent();
                    // Only PageHost and ViewPagerHost parents can switch pages; any other parent
                    // ignores the tap.
                    if (parent instanceof PageHost) {
                        ((PageHost)parent).setCurrentItem(1);
                    } else if (parent instanceof ViewPagerHost) {
                        ((ViewPagerHost) parent).setCurrentItem(1);
                    }
                } else { // delete
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);

                    stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                    enteredCount--;
                    // With the buffer empty again the button reads cancel, so the next tap leaves
                    // the lock screen.
                    if (enteredCount == 0) {
                        cancelButton.setText(R.string.cancel);
                    }
                }
                break;
            case R.id.pattern_cancel:
                ViewParent parent = getParent();
                if (parent instanceof PageHost) {
                    ((PageHost)parent).setCurrentItem(1);
                } else if (parent instanceof ViewPagerHost) {
                    ((ViewPagerHost) parent).setCurrentItem(1);
                }
                break;
            default:
                if (enteredCount < stepIds.length) {
                    cancelButton.setText(R.string.btn_delete_text);
                    if (v instanceof CutView) {
                        inputBuffer.append(((CutView) v).getNumberText());
                    }
                    enteredCount++;
                }
                // Same completion check as onTouchEvent: a mismatch shakes, a match schedules
                // checkRunnable.
                if (enteredCount >= stepIds.length) {
                    if (!inputBuffer.toString().equals(password)) {
                        shakeAndVibrate();
                    } else {
                        removeCallbacks(checkRunnable);
                        postDelayed(checkRunnable, 200);
                    }
                }
                if (enteredCount > 0) {
                    stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_on);
                }
                break;
        }
    }

    /**
     * Clears the drawn pattern after a wrong attempt.
     */
    private Runnable wrongRunnable = new Runnable() {

        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * Loads up to ten key photos from the file paths saved under key_photo_index0 to
     * key_photo_index9. Empty paths, undecodable files and exceptions skip that key. Each photo is
     * scaled to a size x size square, then resized to size * pinScale; for example, 117 at a
     * pinScale of 0.8 gives 93. The result is stored under its key position as a string.
     */
    private void loadPhotos(int size) {
        for (int i = 0; i < 10; i++) {
            Bitmap originBitmap;
            try {
                String path = com.app.free.studio.lockscreen.LockSettings.getString(context,
                        "key_photo_index" + i, "");

                if (path.equals("")) {
                    continue;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                FileInputStream photoFIS = new FileInputStream(path);
                originBitmap = BitmapFactory.decodeStream(photoFIS, null,
                        options);
                photoFIS.close();

                if (originBitmap == null) {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // Square scaling ignores the aspect ratio, so non-square photos are stretched.
            if (originBitmap.getWidth() != size || originBitmap.getHeight() != size) {
                originBitmap = Bitmap.createScaledBitmap(originBitmap, size, size, true);
            }

            Bitmap sampledBitmap = com.app.free.studio.lockscreen.LockSettings.resizeBitmap(originBitmap,
                    (int) (originBitmap.getWidth() * pinScale));
            photoCache.put("" + i, sampledBitmap);
        }
    }

    /**
     * These flags are only read when checkRunnable runs after a correct entry.
     */
    public final void setPendingCamera(boolean pendingCamera) {
        this.pendingCamera = pendingCamera;
    }

    public final void setPendingCalculator(boolean pendingCalculator) {
        this.pendingCalculator = true;
    }

    public final void setPendingAlarm(boolean pendingAlarm) {
        this.pendingAlarm = true;
    }

    public final void setPendingCalendar(boolean pendingCalendar) {
        this.pendingCalendar = true;
    }

    /**
     * Resets camera, calculator, alarm and calendar; pendingNotification is left as it is.
     */
    public final void clearPending() {
        pendingCamera = false;
        pendingCalculator = false;
        pendingAlarm = false;
        pendingCalendar = false;
    }

    public final void setPendingNotification(boolean pendingNotification) {
        this.pendingNotification = pendingNotification;
    }

    /** Executes a shake animation and vibrates the phone. */
    private void shakeAndVibrate() {
        // The first call loads the animation and registers this view as its listener. Later calls
        // restart it only after it has ended, so repeated mismatches do not restart a running
        // shake.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
            shakeAnimation.setAnimationListener(this);
            stepGroup.startAnimation(shakeAnimation);
        } else if (shakeAnimation.hasEnded()) {
            stepGroup.startAnimation(shakeAnimation);
        }

        if (vibrator != null) {
            // Vibrates for 500 ms when a vibrator was obtained.
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * The input is reset only here, at the end of the shake: the count and buffer are cleared and
     * every step is turned off.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        enteredCount = 0;

        inputBuffer.delete(0, inputBuffer.length());

        // reset the password step images
        for (ImageView iv : stepImages) {
            iv.setImageResource(R.drawable.pin_step_off);
        }

        cancelButton.setText(R.string.btn_cancel_text);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    public final void setLockManager(LockManagerView lockManager) {
        this.lockManager = lockManager;
    }

    // Runs the pending action; only the pending camera action is followed by unlocking.
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingCamera) {
                lockManager.launchCamera(null);
            } else if (pendingCalculator) {
                lockManager.launchCalculator();
                return;
            } else if (pendingAlarm) {
                lockManager.openAlarm();
                return;
            } else if (pendingCalendar) {
                lockManager.addCalendarEvent();
                return;
            } else if (pendingNotification) {
                lockManager.openSelectedNotification();
                return;
            }
            lockManager.unlockScreen();
        }
    };

    /////for pattern view
    @Override
    public final void onPatternStart() {
        // No-op
    }

    @Override
    public final void onPatternCleared() {
        // No-op
    }

    /**
     * A null pattern is ignored. A correct pattern posts the same delayed checkRunnable as the
     * keypad; a wrong one shows the error text and schedules the clear.
     */
    @Override
    public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return;
        }

        if (PatternHelper.checkPattern(pattern)) {
            removeCallbacks(checkRunnable);
            postDelayed(checkRunnable, 200);
        } else {
            findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);

            // Keep the wrong pattern visible for two seconds before clearing it.
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // Removing first keeps only one scheduled clear, so the two seconds count from the
            // latest wrong attempt.
            patternView.removeCallbacks(wrongRunnable);
            patternView.postDelayed(wrongRunnable, 2000);
        }
    }

    /**
     * Skipped for empty sizes and in pattern mode. The background is a single opaque black pixel
     * created once and stretched over the whole view, so its visible darkness comes only from
     * backgroundPaint's alpha. The key centre is the view centre.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w <= 0 || h <= 0 || !ready) {
            return;
        }

        if (blurBitmap == null) {
            blurBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            blurBitmap.eraseColor(0xFF000000);
            srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
        }

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        dstRect = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * Sets the transparency of the background image.
     */
    public final void setBackgroundAlpha(float alpha) {
        this.alpha = alpha;
        // For example, 0.5 gives an alpha of (int) 127.5 = 127.
        backgroundPaint.setAlpha((int) (255f * alpha));
        invalidate();
    }

    private Bitmap blurBitmap;

    /**
     * Keys with a photo in crop-circle mode get no circle. Otherwise the circle is filled when the
     * key has a photo and stroked when it has none. It changes the paint's style, so callers that
     * need a given style set it themselves.
     */
    private void drawCircle(float x, float y, float radius, Paint paint, int digit, Canvas canvas) {
        try {
            boolean isCircle = photoCache.containsKey("" + digit)
                    && photoCropCircle;
            if (!isCircle) {
                paint.setStyle(photoCache.containsKey("" + digit) ? Style.FILL_AND_STROKE : Style.STROKE);
                canvas.drawCircle(x, y, radius, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw order matters: background, then holes erased with DST_OUT, then rings, then the
     * pressed-key highlight, then labels, and child views last so they sit on top. The holes need
     * an alpha of at least 0.5 and blurEffect on.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(ready){
            if(blurBitmap != null && blurBitmap.isRecycled() == false){
                canvas.drawBitmap(blurBitmap, srcRect, dstRect, backgroundPaint);

                if(alpha >= 0.5f){
                    circlePaint.setXfermode(clearEffect);
                    if (blurEffect) {
                        drawCircle(centerX, centerY + spacing * 2, radius, circlePaint, 0, canvas);

                        drawCircle(centerX - spacing, centerY - spacing, radius, circlePaint, 1, canvas);
                        drawCircle(centerX, centerY - spacing, radius, circlePaint, 2, canvas);
                        drawCircle(centerX + spacing, centerY - spacing, radius, circlePaint, 3, canvas);

                        drawCircle(centerX - spacing, centerY, radius, circlePaint, 4, canvas);
                        drawCircle(centerX, centerY, radius, circlePaint, 5, canvas);
                        drawCircle(centerX + spacing, centerY, radius, circlePaint, 6, canvas);

                        drawCircle(centerX - spacing, centerY + spacing, radius, circlePaint, 7, canvas);
                        drawCircle(centerX, centerY + spacing, radius, circlePaint, 8, canvas);
                        drawCircle(centerX + spacing, centerY + spacing, radius, circlePaint, 9, canvas);
                    }
                    // The xfermode is cleared so the rings and highlight below draw normally.
                    circlePaint.setXfermode(null);
                }

                drawCircle(centerX, centerY + spacing * 2, radius, ringPaint, 0, canvas);

                drawCircle(centerX - spacing, centerY - spacing, radius, ringPaint, 1, canvas);
                drawCircle(centerX, centerY - spacing, radius, ringPaint, 2, canvas);
                drawCircle(centerX + spacing, centerY - spacing, radius, ringPaint, 3, canvas);

                drawCircle(centerX - spacing, centerY, radius, ringPaint, 4, canvas);
                drawCircle(centerX, centerY, radius, ringPaint, 5, canvas);
                drawCircle(centerX + spacing, centerY, radius, ringPaint, 6, canvas);

                drawCircle(centerX - spacing, centerY + spacing, radius, ringPaint, 7, canvas);
                drawCircle(centerX, centerY + spacing, radius, ringPaint, 8, canvas);
                drawCircle(centerX + spacing, centerY + spacing, radius, ringPaint, 9, canvas);

                // Keys with a photo get no highlight; their photo is drawn at half opacity in
                // drawDigit instead.
                if (pressedDigit != null && touching && photoCache != null && !photoCache.containsKey(pressedDigit)) {
                    // The label's integer value is used as the key position, except with custom
                    // labels, where the position is found by searching digits.
                    int digit = Integer.valueOf(pressedDigit);

                    if(useNumbers){
                        for (int i =0; i < digits.length; ++i) {
                            if (pressedDigit.equals(digits[i])) {
                                digit = i;
                                break;
                            }
                        }
                    }

                    // Same layout as the rings: 1 to 9 in rows around the centre, 0 two spacings
                    // below it.
                    switch(digit) {
                        case 0:
                            highlightPoint[0] = centerX;
                            highlightPoint[1] = centerY + spacing * 2;
                            break;
                        case 1:
                            highlightPoint[0] = centerX - spacing;
                            highlightPoint[1] = centerY - spacing;
                            break;
                        case 2:
                            highlightPoint[0] = centerX;
                            highlightPoint[1] = centerY - spacing;
                            break;
                        case 3:
                            highlightPoint[0] = centerX +spacing;
                            highlightPoint[1] = centerY - spacing;
                            break;
                        case 4:
                            highlightPoint[0] = centerX - spacing;
                            highlightPoint[1] = centerY;
                            break;
                        case 5:
                            highlightPoint[0] = centerX;
                            highlightPoint[1] = centerY;
                            break;
                        case 6:
                            highlightPoint[0] = centerX +spacing;
                            highlightPoint[1] = centerY;
                            break;
                        case 7:
                            highlightPoint[0] = centerX - spacing;
                            highlightPoint[1] = centerY + spacing;
                            break;
                        case 8:
                            highlightPoint[0] = centerX;
                            highlightPoint[1] = centerY + spacing;
                            break;
                        case 9:
                            highlightPoint[0] = centerX + spacing;
                            highlightPoint[1] = centerY + spacing;
                            break;
                    }

                    // Erases a full disc, not just a ring, under the pressed key.
                    if (blurEffect) {
                        circlePaint.setXfermode(clearEffect);
                        circlePaint.setStyle(Style.FILL_AND_STROKE);
                        canvas.drawCircle(highlightPoint[0], highlightPoint[1], radius, circlePaint);
                        circlePaint.setXfermode(null);
                    }

                    // Filled with fillColor, which has its alpha capped, so the digit drawn
                    // afterwards stays readable. The rings of later frames take ringColor again.
                    ringPaint.setStyle(Style.FILL_AND_STROKE);
                    ringPaint.setColor(fillColor);
                    canvas.drawCircle(highlightPoint[0], highlightPoint[1], radius, ringPaint);
                    ringPaint.setColor(ringColor);
                }
            }

            // Labels are drawn even without a background bitmap. Each baseline is the key centre
            // plus textOffset, raised by letterMargin to leave room for the letters below.
            drawDigit(canvas, digits[0], centerX, centerY + textOffset + spacing * 2 - letterMargin, letterPaint);

            drawDigit(canvas, digits[1], centerX - spacing, centerY + textOffset - spacing - letterMargin, letterPaint);
            drawDigit(canvas, digits[2], centerX, centerY + textOffset - spacing - letterMargin, letterPaint);
            drawDigit(canvas, digits[3], centerX + spacing, centerY + textOffset - spacing - letterMargin, letterPaint);

            drawDigit(canvas, digits[4], centerX - spacing, centerY + textOffset - letterMargin, letterPaint);
            drawDigit(canvas, digits[5], centerX, centerY + textOffset - letterMargin, letterPaint);
            drawDigit(canvas, digits[6], centerX + spacing, centerY + textOffset - letterMargin, letterPaint);

            drawDigit(canvas, digits[7], centerX - spacing, centerY + textOffset + spacing - letterMargin, letterPaint);
            drawDigit(canvas, digits[8], centerX, centerY + textOffset + spacing - letterMargin, letterPaint);
            drawDigit(canvas, digits[9], centerX + spacing, centerY + textOffset + spacing - letterMargin, letterPaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Draws one key's photo, digit and letters at baseline (x, y). The photo top is y - half +
     * letterMargin - textOffset, which undoes the caller's offsets and centres the photo on the
     * key. Keys 0 and 1 have no letters, so their digit is moved down by letterMargin. Any
     * exception skips the rest of that key.
     */
    private void drawDigit(Canvas canvas, String text, float x, float y, Paint paint) {
        try {
            int digit = Integer.valueOf(text);
            Bitmap sampledBitmap = photoCache.get(text);
            if (sampledBitmap != null) {
                int halfOfWidth = sampledBitmap.getWidth() / 2;
                // The pressed key's photo is drawn at half opacity, 128 of 255.
                bitmapPaint.setAlpha(pressedDigit != null && text.equals(pressedDigit) ? 128 : 255);
                canvas.drawBitmap(sampledBitmap, x - halfOfWidth, y - halfOfWidth + letterMargin - textOffset,
                        bitmapPaint);
            }
            canvas.drawText(text, x, y + (digit > 1 ? 0 : letterMargin), textPaint);
            if (showLetters && digit > 1) {
                // letters[0] belongs to key 2.
                canvas.drawText(letters[digit -2], x, y + letterBaseline, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles the background and every cached photo, then sets photoCache to null, so the photos
     * are not available to this instance after detaching. onSizeChanged can create a new
     * background bitmap.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }

        try {
            for (int i = 0; i < 10; i++) {
                String key = "" + i;
                if (photoCache.containsKey(key)) {
                    photoCache.get(key).recycle();
                    photoCache.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoCache != null) {
            photoCache.clear();
            photoCache = null;
        }
    }
}
