/*
 * Groups four holders for brand-zone report events, one of them empty, whose public fields are set
 * by their constructors.
 */
package com.baidu.vrbrowser.report.events;

public class BrandZoneStatisticEvent {

    //品牌专区页面 模块
    public static class BrandZoneTypesDisplay {
    }

    //品牌专区页面 内容点击模块
    public static class BrandZoneTypeClick {
        public String title;

        public BrandZoneTypeClick(String strTitle){
            title = strTitle;
        }
    }

    //品牌专区详情页 模块
    public static class BrandZoneTypeDetailsDisplay {
        public int from;
        public String title;

        /**
         * The parameter from shadows its field, so this. is required for it, while strTitle is
         * assigned to title directly.
         */
        public BrandZoneTypeDetailsDisplay(int from, String strTitle){
            this.from = from;
            title = strTitle;
        }
    }

    //品牌专区详情页 内容点击模块
    public static class BrandZoneTypeDetailClick {
        public int videoId;
        public String title;

        /**
         * The title comes before the id here, the reverse of the field order.
         */
        public BrandZoneTypeDetailClick(String strTitle, int id){
            this.title = strTitle;
            videoId = id;
        }
    }
}
