package com.baidu.vrbrowser2d.ui.mine;

import android.view.View;

import com.baidu.vrbrowser2d.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * One row of the mine, setting and channel lists: its name, what a tap does, and how it is drawn.
 */
public class MineItem {

    public enum Category {
        MINE_PAGE_ITEM_DIVISION,
        MINE_PAGE_ITEM_GLASS_SHOPPING_MAll,
        MINE_PAGE_ITEM_SHARE,
        MINE_PAGE_ITEM_GLASS_SETTING,
        MINE_PAGE_ITEM_SETTING,
        MINE_PAGE_ITEM_FEEDBACK,
        MINE_PAGE_ITEM_ABOUT_US,
        MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING,
        MINE_PAGE_ITEM_PHONE_SCREEN_ORIENTATION,
        MINE_PAGE_ITEM_CACHE_OFFLINE_IN_WIFI,
        MINE_PAGE_ITEM_STORAGE,
        MINE_PAGE_ITEM_CHECK_UPDATE,
        MINE_PAGE_ITEM_CHANNEL_TEST,
        MINE_PAGE_ITEM_CHANNEL_OFFICIAL,
        MINE_PAGE_ITEM_CHANNEL_HUAWEI,
        MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE,
        MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE,
        MINE_PAGE_ITEM_CHANNEL_NEWUSER,
        MINE_PAGE_ITEM_CHANNEL_CUID,
        MINE_PAGE_ITEM_CHANNEL_XUID,
        MINE_PAGE_ITEM_CHANNEL_HISTORYTOPIC
    }

    /**
     * The ordinal is the adapter's view type; ITEM_TYPE_MAX is the count of the real types.
     */
    public enum Type {
        ITEM_TYPE_DIVISION,
        ITEM_TYPE_BUTTON,
        ITEM_TYPE_SWITCH,
        ITEM_TYPE_MAX
    }

    public static final Map<Category, Integer> iconMap = new EnumMap<Category, Integer>(Category.class);

    static {
        iconMap.put(Category.MINE_PAGE_ITEM_GLASS_SHOPPING_MAll, R.mipmap.mine_icon_glass_mall);
        iconMap.put(Category.MINE_PAGE_ITEM_SHARE, R.mipmap.mine_icon_share);
        iconMap.put(Category.MINE_PAGE_ITEM_GLASS_SETTING, R.mipmap.mine_icon_glass_setting);
        iconMap.put(Category.MINE_PAGE_ITEM_SETTING, R.mipmap.mine_icon_setting);
        iconMap.put(Category.MINE_PAGE_ITEM_FEEDBACK, R.mipmap.mine_icon_feedback);
        iconMap.put(Category.MINE_PAGE_ITEM_ABOUT_US, R.mipmap.mine_icon_about);
    }

    public String mName;
    public Category mCategory;
    public Type mType;
    /**
     * Shown in place of the value text, e.g. the new-version tip of the check-update row.
     */
    public View mRightValueView;

    public MineItem(String name, Category category, Type type) {
        this(name, category, type, null);
    }

    public MineItem(String name, Category category, Type type, View rightValueView) {
        mName = name;
        mCategory = category;
        mType = type;
        mRightValueView = rightValueView;
    }

    public static int getLayoutId(int viewType) {
        if (viewType == Type.ITEM_TYPE_BUTTON.ordinal()) {
            return R.layout.mine_list_item_button;
        } else if (viewType == Type.ITEM_TYPE_SWITCH.ordinal()) {
            return R.layout.mine_list_item_switch;
        }
        return R.layout.mine_list_item_division;
    }

    public boolean isIconVisible() {
        return iconMap.containsKey(mCategory);
    }

    public boolean isDividerVisible() {
        return mType == Type.ITEM_TYPE_BUTTON;
    }

    /**
     * Rows whose right side shows a value: the screen size, the version or update tip, and the
     * cache rows of the channel page.
     */
    public boolean isValueVisible() {
        switch (mCategory) {
            case MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING:
            case MINE_PAGE_ITEM_CHECK_UPDATE:
            case MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE:
            case MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE:
                return true;
            default:
                return false;
        }
    }
}
