package com.app.free.studio.quick.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.app.free.studio.customer.SettingListAdapter;

/**
 * One row of a settings list (SettingListAdapter): its type, title, subtitle, optional switch,
 * title typeface, colour swatch and selection mark. -1 means "no resource" / "not set".
 */
public class ToolItem {

    /** Switch bound to a preference key, or null for a plain row. */
    public SettingListAdapter.SwitchSetting prefToggle;
    /** One of SettingListAdapter.ItemType. */
    public int itemType;
    /**
     * Titles come either from a resource id or from text. The constructor used decides which one
     * is set; the other keeps -1 or null.
     */
    public int titleResId = -1;
    public String titleText;
    public int subtitleResId = -1;
    /** Wins over subtitleResId when set. */
    public String subtitleText;
    public Typeface typeface;
    /**
     * -1 until the last constructor sets it.
     */
    public int typefaceStyle = -1;
    /** 0 shows the colour swatch with colorValue; any other value the arrow and subtitle. */
    public int colorMode = -1;
    public int colorValue;
    /** Visibility of the row's selection mark (View.VISIBLE / INVISIBLE / GONE). */
    public int selectVisibility = View.GONE;

    /**
     * The two resource-title constructors leave selectVisibility at GONE, so their rows show no
     * selection mark.
     */
    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, int titleResId, int subtitleResId) {
        this.prefToggle = prefToggle;
        this.itemType = itemType;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
    }

    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, int titleResId, String subtitleText) {
        this.prefToggle = prefToggle;
        this.itemType = itemType;
        this.titleResId = titleResId;
        this.subtitleText = subtitleText;
    }

    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, String titleText, int subtitleResId,
            int selectVisibility) {
        this.prefToggle = prefToggle;
        this.itemType = itemType;
        this.titleText = titleText;
        this.subtitleResId = subtitleResId;
        this.selectVisibility = selectVisibility;
    }

    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, String titleText, String subtitleText,
            int selectVisibility) {
        this.prefToggle = prefToggle;
        this.itemType = itemType;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.selectVisibility = selectVisibility;
    }

    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, String titleText, int subtitleResId,
            Typeface typeface, int selectVisibility) {
        // Chains to the text-title constructor, then adds the typeface on top.
        this(prefToggle, itemType, titleText, subtitleResId, selectVisibility);
        this.typeface = typeface;
    }

    public ToolItem(SettingListAdapter.SwitchSetting prefToggle, int itemType, String titleText, int subtitleResId,
            Typeface typeface, int typefaceStyle, int selectVisibility) {
        this(prefToggle, itemType, titleText, subtitleResId, typeface, selectVisibility);
        this.typefaceStyle = typefaceStyle;
    }

    /**
     * Presses a media button (down, then up) for "play", "pause", "next" or "previous": handed to
     * the active media session through AudioManager, or sent as a media-button broadcast before
     * API 19.
     */
    public static void sendMediaCommand(Context context, String command) {
        // Any other command, including an unknown one, presses "previous". A null command throws,
        // as a switch on a null String always does.
        int keyCode;
        switch (command) {
        case "play":
            keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
            break;
        case "pause":
            keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
            break;
        case "next":
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
            break;
        default: // "previous"
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            break;
        }
        // Down then up make one full press, for receivers that act on either edge.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // AudioManager.dispatchMediaKeyEvent exists only from API 19 (KITKAT).
        if (Platform.sdkInt >= Build.VERSION_CODES.KITKAT) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(down);
            audioManager.dispatchMediaKeyEvent(up);
        } else {
            // Ordered broadcast with no receiver permission. Each event is its own broadcast, down
            // first.
            context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, down), null);
            context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, up), null);
        }
    }
}
