/*
 * Shows a fixed set of five navigation entries, each an icon paired with a label, as rows of the
 * home site list layout. The constructor fills the adapter's data from two parallel resource
 * arrays, and convert writes each entry's label and icon into the row.
 */
package com.baidu.vrbrowser.ui.home;

import com.baidu.vrbrowser.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NavEntryAdapter extends BaseQuickAdapter<NavEntryAdapter.NavEntryBean> {

    private int[] mIconIDList = new int[]{R.mipmap.nav_entry_site, R.mipmap.nav_entry_video, R.mipmap.nav_entry_zhibo, R.mipmap.nav_entry_pic, R.mipmap.nav_entry_film};
    private int[] mNameIDList = new int[]{R.string.nav_entry_site, R.string.nav_entry_video, R.string.nav_entry_zhibo, R.string.nav_entry_pic, R.string.nav_entry_film};

    public NavEntryAdapter() {
        super(R.layout.home_site_list_item, null);

        // Both arrays are read at the same index, so they must keep the same length and order; the
        // icon array's length sets the entry count.
        for (int i = 0; i < mIconIDList.length; i++) {
            mData.add(new NavEntryBean(mIconIDList[i], mNameIDList[i]));
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NavEntryBean navEntryBean) {
        baseViewHolder.setText(R.id.tv, navEntryBean.nameID)
                .setImageResource(R.id.iv, navEntryBean.iconID);
    }

    /**
     * Plain holder for one entry's icon and label resource ids.
     */
    static class NavEntryBean {

        int iconID;
        int nameID;

        NavEntryBean(int iconID, int nameID) {

            this.iconID = iconID;
            this.nameID = nameID;
        }
    }
}
