/*
 * Binds a list of ToolItem settings rows to one shared row layout, switching parts of that layout
 * on and off per row. getView recycles rows through SettingViewHolder and hands each item to
 * bindItem along with its type. Separators hide the row background and are disabled for clicks.
 * Other rows show a title and one right-hand control: a switch backed by a LockSettings boolean, a
 * color swatch, or an arrow with a subtitle. Because views are recycled, bindItem resets the
 * visibility of most parts it uses so a row doesn't keep the previous item's state.
 */
package com.app.free.studio.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CustomerView;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

@SuppressLint("UseSparseArrays")
public final class SettingListAdapter extends BaseAdapter {
    private int itemHeight;
    private List<ToolItem> items;
    private Context context;
    private AbsListView.LayoutParams itemLayoutParams;

    public SettingListAdapter(List<ToolItem> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Separator rows can't be clicked or selected.
        return (items.get(position)).itemType != ItemType.SEPARATOR;
    }

    @Override
    public final int getCount() {
        // A null list gives an empty list view instead of a crash.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SettingViewHolder holder;
        if (view == null) {
            holder = new SettingViewHolder();
            // Inflated without a parent, so the root's layout params from the XML are not applied
            // here.
            view = LayoutInflater.from(context).inflate(R.layout.setting_list_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.image_icon);
            holder.title = (TextView) view.findViewById(R.id.textValue);
            holder.toggle = (IosSwitch) view.findViewById(R.id.ios_switch);
            holder.arrow = (TextView) view.findViewById(R.id.arrow_left);
            holder.background = (LinearLayout) view.findViewById(R.id.item_bg);
            holder.subtitle = (TextView) view.findViewById(R.id.arrow_left);
            holder.selectText = (TextView) view.findViewById(R.id.select);
            holder.colorView = (CustomerView) view.findViewById(R.id.color);
            view.setTag(holder);
        } else {
            holder = (SettingViewHolder) view.getTag();
        }
        // Computed lazily on the first getView and then kept; with a screen height of 1920,
        // itemHeight is (int) (1920 * 0.18) = (int) 345.6 = 345.
        if (itemLayoutParams == null) {
            itemHeight = (int) (LockSettings.getScreenHeight(context) * 0.18d);
            itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        }
        ToolItem itemInfo = items.get(position);
        // Every non-separator type gets the list background and then the same bindItem path. An
        // itemType outside 1 to 5 matches no case and leaves the recycled row as it was last
        // bound.
        switch (itemInfo.itemType) {
            case ItemType.SEPARATOR:
                bindItem(holder, itemInfo, ItemType.SEPARATOR);
                break;
            case ItemType.TEXT:
                holder.background.setBackgroundResource(R.drawable.setting_list_bg);
                bindItem(holder, itemInfo, ItemType.TEXT);
                break;
            case ItemType.SWITCH:
                holder.background.setBackgroundResource(R.drawable.setting_list_bg);
                bindItem(holder, itemInfo, ItemType.SWITCH);
                break;
            case ItemType.ARROW:
                holder.background.setBackgroundResource(R.drawable.setting_list_bg);
                bindItem(holder, itemInfo, ItemType.ARROW);
                break;
            case ItemType.OPTION:
                holder.background.setBackgroundResource(R.drawable.setting_list_bg);
                bindItem(holder, itemInfo, ItemType.OPTION);
                break;
        }
        return view;
    }

    /**
     * itemType decides only separator versus content; which right-hand control shows comes from
     * the item's own fields.
     */
    private void bindItem(SettingViewHolder holder, ToolItem itemInfo, int itemType) {
        if (itemType == ItemType.SEPARATOR) {
            holder.background.setVisibility(View.GONE);
        } else {
            holder.background.setVisibility(View.VISIBLE);
            // -1 marks no title resource; with neither a resource nor text, the title is hidden.
            if (itemInfo.titleResId == -1 && itemInfo.titleText == null) {
                holder.title.setVisibility(View.GONE);
            } else {
                // When both are set, the resource id wins over the text.
                if (itemInfo.titleResId != -1) {
                    holder.title.setText(itemInfo.titleResId);
                } else {
                    holder.title.setText(itemInfo.titleText);
                }
                if (itemInfo.typeface != null) {
                    // A style of -1 means the typeface is applied as it is, with no extra style.
                    if (itemInfo.typefaceStyle != -1) {
                        holder.title.setTypeface(itemInfo.typeface, itemInfo.typefaceStyle);
                    } else {
                        holder.title.setTypeface(itemInfo.typeface);
                    }
                }
                // The icon is hidden whenever a title shows; with no title, its visibility stays
                // as the recycled row had it.
                holder.icon.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
            }
            // A preference switch takes precedence over the color swatch and the arrow.
            if (itemInfo.prefToggle != null) {
                holder.toggle.setKey(itemInfo.prefToggle.key);
                holder.toggle.setChecked(LockSettings.getBoolean(context, itemInfo.prefToggle.key, itemInfo.prefToggle.defaultChecked));
                holder.toggle.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.colorView.setVisibility(View.GONE);
            } else {
                // colorMode 0 shows a color swatch filled with colorValue; any other value shows
                // the arrow and subtitle.
                if (itemInfo.colorMode == 0) {
                    holder.colorView.setVisibility(View.VISIBLE);
                    holder.toggle.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.GONE);
                    holder.subtitle.setVisibility(View.GONE);
                    holder.colorView.setColor(itemInfo.colorValue);
                } else {
                    holder.toggle.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.colorView.setVisibility(View.GONE);
                }
            }
            // Set to empty rather than left alone, so a recycled row does not keep the previous
            // item's subtitle.
            if (itemInfo.subtitleResId == -1 && itemInfo.subtitleText == null) {
                holder.subtitle.setText("");
            } else {
                // Unlike the title, the text wins over the resource id when both are set.
                if (itemInfo.subtitleText != null) {
                    holder.subtitle.setText(itemInfo.subtitleText);
                } else {
                    holder.subtitle.setText(itemInfo.subtitleResId);
                }
            }
        }
        // Applied to every row, separators included, so selectVisibility must hold a View
        // visibility constant.
        holder.selectText.setVisibility(itemInfo.selectVisibility);
    }

    public static final class ItemType {
        public static final int SEPARATOR = 1;
        public static final int TEXT = 2;
        public static final int SWITCH = 3;
        public static final int ARROW = 4;
        public static final int OPTION = 5;
        private static final int[] VALUES = new int[]{SEPARATOR, TEXT, SWITCH, ARROW, OPTION};

        /**
         * Returns a copy, so callers can't change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    public static final class SwitchSetting {
        public String key;
        public boolean defaultChecked;

        public SwitchSetting(String key, boolean defaultChecked) {
            this.key = key;
            this.defaultChecked = defaultChecked;
        }
    }

    static final class SettingViewHolder {
        IosSwitch toggle;
        TextView title;
        TextView subtitle;
        TextView arrow;
        LinearLayout background;
        TextView selectText;
        CustomerView colorView;
        ImageView icon;
    }
}
