package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A round key of a PIN pad: a ring with its number, or the key's photo when photos are shown.
 *
 * The mode is static because the screen that opens a keypad sets it before the keypad is
 * inflated (setValues); each key copies it when it is created. The mode holds:
 * photoMode, the keys show the photos stored under key_photo_index0..9 (PIN) or
 * key_pattern_photo_index0..8 (pattern cells, drawn by LockPatternView);
 * skin, 0 a translucent white ring, 1 the photo cropped to a circle without ring, 2 and above a
 * ring in key_photo_color;
 * cut, unused: the lock screen draws its keys itself (PasswordView);
 * pin, the photos belong to the PIN keys rather than to the pattern cells;
 * letters, the letters are drawn under the digits 2 to 9.
 * Every screen that builds keys sets the mode first.
 */
public class CutView extends View {

    private static final int DEFAULT_RING_COLOR = 0x55FFFFFF;

    /**
     * These defaults hold until setValues is first called.
     */
    private static boolean sPhotoMode = true;
    private static int sSkin = 2;
    private static boolean sPin = true;
    private static boolean sLetters = true;
    private static String[] sLetterRows;

    private final boolean photoMode;
    private final boolean pin;
    private final boolean letters;
    /**
     * Not final: setSkin changes it per key.
     */
    private int skin;

    private String numberText = "";
    private int numberColor = 0xFFFFFFFF;
    private float scaleFactor = 1f;
    private Bitmap photo;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each key keeps the mode in force when it was created; later setValues calls do not
        // change it.
        photoMode = sPhotoMode;
        skin = sSkin;
        pin = sPin;
        letters = sLetters;
        // The stroke width is an integer resource, used as pixels.
        ringPaint.setStrokeWidth(getResources().getInteger(R.integer.stroke_width));
        textPaint.setTextAlign(Align.CENTER);
        letterPaint.setTextAlign(Align.CENTER);
        // Clickable so the key gets press states and click events.
        setClickable(true);
    }

    /**
     * Sets the mode of the keys created from now on; see the class comment for each value.
     */
    public static void setValues(boolean photoMode, int skin, boolean cut, boolean pin,
                                 boolean letters) {
        sPhotoMode = photoMode;
        sSkin = skin;
        sPin = pin;
        sLetters = letters;
    }

    /**
     * These getters report the static mode for keys yet to be created, not the mode of any one
     * key.
     */
    public static boolean isPhotoMode() {
        return sPhotoMode;
    }

    public static int getSkin() {
        return sSkin;
    }

    public static boolean isPinMode() {
        return sPin;
    }

    /**
     * Decodes the image at path into a size × size square, cropped to a circle when asked.
     * Returns null for an empty path or a file that does not decode.
     */
    public static Bitmap loadPhoto(String path, int size, boolean circle) {
        if (path == null || path.length() == 0 || size <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; outWidth and outHeight stay at or below 0 when the
        // file is not an image.
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = LockSettings.calculateInSampleSize(options, size, size);
        // Fresh options for the real decode; the first ones still ask for bounds only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = decode(path, options);
        if (decoded == null) {
            return null;
        }
        // Centre square of the image.
        int side = Math.min(decoded.getWidth(), decoded.getHeight());
        Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2,
                (decoded.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        if (!circle) {
            return scaled;
        }
        // A new ARGB_8888 bitmap starts transparent, so everything outside the drawn circle stays
        // clear.
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the scaled square through the circle; both are size wide, so no
        // clamped edge shows.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return round;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // A missing file throws FileNotFoundException, an IOException, and so ends as null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Ring colour for a skin: key_photo_color from skin 2 on, translucent white below. */
    static int ringColor(Context context, int skin) {
        if (skin >= 2) {
            // 0xAAFFFFFF when no colour is stored.
            return LockSettings.getInt(context, "key_photo_color", 0xAAFFFFFF);
        }
        return DEFAULT_RING_COLOR;
    }

    public void setNumberText(String text) {
        // Null becomes "", so the length checks elsewhere need no null test.
        numberText = text == null ? "" : text;
        loadPhoto();
        invalidate();
    }

    public String getNumberText() {
        return numberText;
    }

    public void setNumberColor(int color) {
        numberColor = color;
        invalidate();
    }

    public void setScaleFactor(float scale) {
        scaleFactor = scale;
        invalidate();
    }

    /** Changes the skin of this key (PhotoSettings shows the choice at once). */
    public void setSkin(int skin) {
        this.skin = skin;
        loadPhoto();
        invalidate();
    }

    /** Reads this key's photo again after its path was stored. */
    public void reloadPhoto() {
        loadPhoto();
        invalidate();
    }

    private void loadPhoto() {
        photo = null;
        // Only PIN keys carry photos; pattern cells are drawn by LockPatternView.
        if (!photoMode || !pin || numberText.length() == 0 || getWidth() <= 0) {
            // A width of 0 means the key has not been laid out yet; onSizeChanged loads the photo
            // then.
            return;
        }
        // The path is stored per digit, e.g. key_photo_index7 for key 7; an empty path gives no
        // photo.
        String path = LockSettings.getString(getContext(), "key_photo_index" + numberText, "");
        // Sized to the smaller side; cropped to a circle only for skin 1.
        photo = loadPhoto(path, Math.min(getWidth(), getHeight()), skin == 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The photo depends on the size, so each new size loads it again.
        loadPhoto();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws so the pressed fill or dimmed photo shows and clears with the touch.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // Half the stroke is taken off so the ring stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        if (radius <= 0) {
            return;
        }
        int color = ringColor(getContext(), skin);

        if (photo != null) {
            // A pressed photo is drawn at half alpha.
            photoPaint.setAlpha(isPressed() ? 128 : 255);
            canvas.drawBitmap(photo, cx - photo.getWidth() / 2f, cy - photo.getHeight() / 2f,
                    photoPaint);
        } else if (isPressed()) {
            // The pressed fill keeps its alpha at most 0xAA so the number stays readable.
            ringPaint.setStyle(Style.FILL_AND_STROKE);
            // For example 0xFFFF0000 becomes 0xAAFF0000, and 0x55FFFFFF stays as it is.
            ringPaint.setColor(Math.min(color >>> 24, 0xaa) << 24 | color & 0xffffff);
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        // A photo cropped to a circle has no ring.
        if (photo == null || skin != 1) {
            ringPaint.setStyle(Style.STROKE);
            ringPaint.setColor(color);
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }

        if (numberText.length() == 0) {
            return;
        }
        // Text sizes follow the lock screen's: the passcode size and 11 sp letters, both scaled
        // like the key itself.
        textPaint.setColor(numberColor);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size)
                * scaleFactor);
        String row = letters ? letterRow(numberText) : null;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this centres the digit's glyph box on cy.
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        if (row != null) {
            letterPaint.setColor(numberColor);
            letterPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity
                    * scaleFactor);
            // The digit moves up to leave room for the letter line below it.
            baseline -= letterPaint.getTextSize() / 2;
            // With 22 px letters the digit rises 11 px and the letters sit 33 px below it, 22 px
            // below the centred baseline.
            canvas.drawText(row, cx, baseline + letterPaint.getTextSize() * 1.5f, letterPaint);
        }
        canvas.drawText(numberText, cx, baseline, textPaint);
    }

    /** The letters under digit 2..9, from the native letter list; null when there are none. */
    private static String letterRow(String number) {
        // numberText is a number here; onDraw has already returned for empty text.
        int digit = Integer.parseInt(number);
        // Digits 0 and 1 have no letters; digit 2 reads entry 0.
        if (digit < 2) {
            return null;
        }
        if (sLetterRows == null) {
            // Split once and kept for every key.
            sLetterRows = Native.getIntLet().split(",");
        }
        // A short list or an empty entry means no letter line.
        if (digit - 2 >= sLetterRows.length || sLetterRows[digit - 2].length() == 0) {
            return null;
        }
        return sLetterRows[digit - 2];
    }
}
