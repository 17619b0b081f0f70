/*
 * Two fixed rows, phone and SD card, each with its name text. isSelected compares a row's type
 * with the storage flag from StorageHelper.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.R;

/**
 * The rows of the storage dialog: where cached videos are saved, and which one is in use.
 */
public class StorageSelectCellConfig {

    public enum StorageType {
        kStoragePhone,
        kStorageSDCard
    }

    public final StorageType type;
    public final int nameResId;

    private StorageSelectCellConfig(StorageType type, int nameResId) {
        this.type = type;
        this.nameResId = nameResId;
    }

    /**
     * The array order is the order of rows in the dialog.
     */
    public static final StorageSelectCellConfig[] CELLS = {
            new StorageSelectCellConfig(StorageType.kStoragePhone, R.string.setting_storage_phone),
            new StorageSelectCellConfig(StorageType.kStorageSDCard, R.string.setting_storage_sdcard)
    };

    public boolean isSelected() {
        // With getPhoneStorage() true, the phone row gives true == true and is marked, while the
        // SD row gives true == false and is not; exactly one row is marked.
        return StorageHelper.getPhoneStorage() == (type == StorageType.kStoragePhone);
    }
}
