/*
 * Shared constants for the app model: operation and advertising resource type codes, JSON and
 * header field names, and account API URLs. The two account URLs carry a {bduid} placeholder that
 * AccountManager.makeUrl fills in. They are built from SupplyIdController.getApiDomain() once,
 * when this interface is first initialized.
 */
package com.baidu.vrbrowser.appmodel.constant;

import com.baidu.vrbrowser.utils.SupplyIdController;

/**
 * Fields in an interface are implicitly public static final, so the entries without those
 * modifiers are constants too.
 */
public interface AppModelConst {
    /**
     * 操作类型(格式：kOperationType[运营位置][类型])
     */
    public final int kOperationTypGlassesGIf = 100;
    /**开屏广告*/
    public final int kOperationTypeOpenScreenAdvertising = 101;

    /**
     * 资源类型，图片、视频、GIF等
     */
    
    /**未知类型*/
    public static final int kAdvertisingTypeUnKnow = 0;
    /**普通图片*/
    public static final int kAdvertisingTypeNormalImage = 1;

    /**图片GIF*/
    public static final int kAdvertisingTypeGIFImage = 2;

    /**全景图片*/
    public static final int kAdvertisingTypePanoramicImage = 3;

    /**普通视频*/
    public static final int kAdvertisingTypeNormalVideo = 4;

    /**全景视频*/
    public static final int kAdvertisingTypePanoramicVideo = 5;

    public static final String cuid = "cuid";
    public static final String version = "version";
    
    /**接口相关参数*/
    /**账号中心*/
    public static final String bduid = "bduid";
    public static final String nickname = "nickname";
    public static final String sex = "sex";
    public static final String age = "age";
    
    public static final String data = "data";
    /**
     * A response whose code field is 0 is treated as success by AccountManager; any other value
     * counts as failure.
     */
    public static final String code = "code";
    public static final String query_invalid_operationInfoId_url = "http://api.example/v1/op_heicha_ad_revert_list";
    
    public static final String feed_data = "feedData";
    public static final String feed_offset = "feedOffset";
    public static final String need_refresh = "needRefresh";
    public static final String fixed_data = "fixedData";
    public static final String type = "type";
    
    /**
     * Save and fetch share one URL; AccountManager tells them apart by using POST for saving and
     * GET for fetching.
     */
    public static final String account_info_save_url = SupplyIdController.getApiDomain() + "api/v1/user/{bduid}";
    public static final String account_info_fetch_url = SupplyIdController.getApiDomain() + "api/v1/user/{bduid}";
}
