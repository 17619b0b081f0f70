package com.baidu.vrbrowser2d;

/**
 * Resource ids under the names the code uses, grouped by kind. Each constant is the matching
 * field of the generated {@link R}.
 */
public final class Resources {

    public static final class IdRes {
        public static final int btn_supplyid = R.id.btn_supplyid;
        public static final int btn_versioncode = R.id.btn_versioncode;
        public static final int channel_content_frame = R.id.channel_content_frame;
        public static final int channel_list_view = R.id.channel_list_view;
        public static final int close_2vr_frame = R.id.close_2vr_frame;
        public static final int close_btn = R.id.close_btn;
        public static final int close_btn1 = R.id.close_btn1;
        public static final int close_btn_nonet = R.id.close_btn_nonet;
        public static final int close_feed_panorama = R.id.close_feed_panorama;
        public static final int close_video_recommend = R.id.close_video_recommend;
        public static final int download_video = R.id.download_video;
        public static final int edit_supplyid = R.id.edit_supplyid;
        public static final int edit_versioncode = R.id.edit_versioncode;
        public static final int first_enter_top = R.id.first_enter_top;
        public static final int ftchange_toast = R.id.ftchange_toast;
        public static final int mine_item_button_value = R.id.mine_item_button_value;
        public static final int mode_0 = R.id.mode_0;
        public static final int mode_1 = R.id.mode_1;
        public static final int mode_2 = R.id.mode_2;
        public static final int next_btn = R.id.next_btn;
        public static final int no = R.id.no;
        public static final int no_network_linear = R.id.no_network_linear;
        public static final int no_wifi_tips = R.id.no_wifi_tips;
        public static final int open_automation = R.id.open_automation;
        public static final int open_feed_panorama = R.id.open_feed_panorama;
        public static final int open_video_recommend = R.id.open_video_recommend;
        public static final int pause_play_btn = R.id.pause_play_btn;
        public static final int play_2vr_btn = R.id.play_2vr_btn;
        public static final int play_next_go_on_btn = R.id.play_next_go_on_btn;
        public static final int play_next_linear = R.id.play_next_linear;
        public static final int play_next_progress_bar = R.id.play_next_progress_bar;
        public static final int play_next_replay_btn = R.id.play_next_replay_btn;
        public static final int play_next_replay_layout = R.id.play_next_replay_layout;
        public static final int play_next_video_name = R.id.play_next_video_name;
        public static final int progress_frame = R.id.progress_frame;
        public static final int progress_text = R.id.progress_text;
        public static final int reload_btn = R.id.reload_btn;
        public static final int render_view_frame = R.id.render_view_frame;
        public static final int seek_bar = R.id.seek_bar;
        public static final int seek_bar_frame = R.id.seek_bar_frame;
        public static final int select_ft = R.id.select_ft;
        public static final int share_video = R.id.share_video;
        public static final int title2 = R.id.title2;
        public static final int update_cancel = R.id.update_cancel;
        public static final int update_ok = R.id.update_ok;
        public static final int vedio_title = R.id.vedio_title;
        public static final int video_detail_next_fragment_full = R.id.video_detail_next_fragment_full;
        public static final int video_loading_view = R.id.video_loading_view;
        public static final int video_thumbnail_big = R.id.video_thumbnail_big;
        public static final int yes = R.id.yes;
    }

    public static final class IdRes2 {
        public static final int about_app_version = R.id.about_app_version;
        public static final int about_official_forum = R.id.about_official_forum;
        public static final int about_us_version = R.id.about_us_version;
        public static final int app_detail = R.id.app_detail;
        public static final int app_download_counts = R.id.app_download_counts;
        public static final int app_file_size = R.id.app_file_size;
        public static final int app_name = R.id.app_name;
        public static final int app_thumbnail_big = R.id.app_thumbnail_big;
        public static final int bookmark_check_box = R.id.bookmark_check_box;
        public static final int bookmark_delete_btn = R.id.bookmark_delete_btn;
        public static final int bookmark_delete_layout = R.id.bookmark_delete_layout;
        public static final int bookmark_item = R.id.bookmark_item;
        public static final int bookmark_list_view = R.id.bookmark_list_view;
        public static final int bookmark_name = R.id.bookmark_name;
        public static final int bookmark_url = R.id.bookmark_url;
        public static final int cache_offline_check_box = R.id.cache_offline_check_box;
        public static final int cache_offline_delete_btn = R.id.cache_offline_delete_btn;
        public static final int cache_offline_delete_layout = R.id.cache_offline_delete_layout;
        public static final int cache_offline_list_view = R.id.cache_offline_list_view;
        public static final int cache_offline_net_image = R.id.cache_offline_net_image;
        public static final int cache_offline_process_size = R.id.cache_offline_process_size;
        public static final int cache_offline_total_size = R.id.cache_offline_total_size;
        public static final int cache_offline_video_name = R.id.cache_offline_video_name;
        public static final int cache_offline_video_progess_bar = R.id.cache_offline_video_progess_bar;
        public static final int click = R.id.click;
        public static final int click_progress_event_frame = R.id.click_progress_event_frame;
        public static final int close = R.id.close;
        public static final int close_2vr_frame = R.id.close_2vr_frame;
        public static final int close_btn = R.id.close_btn;
        public static final int close_btn_nonet = R.id.close_btn_nonet;
        public static final int close_img = R.id.close_img;
        public static final int common_network_fail = R.id.common_network_fail;
        public static final int container = R.id.container;
        public static final int contentFrame = R.id.contentFrame;
        public static final int detail_info = R.id.detail_info;
        public static final int do_adjust = R.id.do_adjust;
        public static final int download_btn = R.id.download_btn;
        public static final int download_video = R.id.download_video;
        public static final int filter_mask = R.id.filter_mask;
        public static final int first_enter_center = R.id.first_enter_center;
        public static final int fl_content = R.id.fl_content;
        public static final int history_feed_content_frame = R.id.history_feed_content_frame;
        public static final int img = R.id.img;
        public static final int item_image = R.id.item_image;
        public static final int item_title = R.id.item_title;
        public static final int iv_glass_image_guide = R.id.iv_glass_image_guide;
        public static final int listView = R.id.listView;
        public static final int list_glass = R.id.list_glass;
        public static final int list_view_layout = R.id.list_view_layout;
        public static final int local_video_mode_select = R.id.local_video_mode_select;
        public static final int localvideo_frame = R.id.localvideo_frame;
        public static final int lock_btn = R.id.lock_btn;
        public static final int mode_3d_lr = R.id.mode_3d_lr;
        public static final int mode_3d_tb = R.id.mode_3d_tb;
        public static final int mode_full = R.id.mode_full;
        public static final int mode_full_lr = R.id.mode_full_lr;
        public static final int mode_full_tb = R.id.mode_full_tb;
        public static final int mode_raw = R.id.mode_raw;
        public static final int mode_split_screen = R.id.mode_split_screen;
        public static final int next_btn = R.id.next_btn;
        public static final int no_bookmark_tips = R.id.no_bookmark_tips;
        public static final int no_network_linear = R.id.no_network_linear;
        public static final int no_wifi_tips = R.id.no_wifi_tips;
        public static final int open_btn = R.id.open_btn;
        public static final int pause_btn = R.id.pause_btn;
        public static final int pause_play_btn = R.id.pause_play_btn;
        public static final int pause_play_btn_part = R.id.pause_play_btn_part;
        public static final int play_2vr_btn = R.id.play_2vr_btn;
        public static final int play_2vr_btn2 = R.id.play_2vr_btn2;
        public static final int play_2vr_btn3 = R.id.play_2vr_btn3;
        public static final int play_btn = R.id.play_btn;
        public static final int play_err_ok_btn = R.id.play_err_ok_btn;
        public static final int play_err_text_1 = R.id.play_err_text_1;
        public static final int play_err_text_2 = R.id.play_err_text_2;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_frame = R.id.progress_frame;
        public static final int progress_frame_part = R.id.progress_frame_part;
        public static final int progress_text = R.id.progress_text;
        public static final int progress_text_part = R.id.progress_text_part;
        public static final int pull_space = R.id.pull_space;
        public static final int radioGroupTabBottom = R.id.radioGroupTabBottom;
        public static final int recommend_GirdViewNext = R.id.recommend_GirdViewNext;
        public static final int reload_btn = R.id.reload_btn;
        public static final int render_view_frame = R.id.render_view_frame;
        public static final int screen_switch_btn = R.id.screen_switch_btn;
        public static final int seek_bar = R.id.seek_bar;
        public static final int seek_bar_frame = R.id.seek_bar_frame;
        public static final int seek_bar_frame_part = R.id.seek_bar_frame_part;
        public static final int seek_bar_part = R.id.seek_bar_part;
        public static final int select_all = R.id.select_all;
        public static final int select_all_bookmark = R.id.select_all_bookmark;
        public static final int select_all_bookmark_text_view = R.id.select_all_bookmark_text_view;
        public static final int select_all_text_view = R.id.select_all_text_view;
        public static final int select_ft = R.id.select_ft;
        public static final int share_video = R.id.share_video;
        public static final int swipeToLoadLayout = R.id.swipeToLoadLayout;
        public static final int swipe_container = R.id.swipe_container;
        public static final int swipe_target = R.id.swipe_target;
        public static final int tab_0 = R.id.tab_0;
        public static final int tab_1 = R.id.tab_1;
        public static final int tab_2 = R.id.tab_2;
        public static final int tab_3 = R.id.tab_3;
        public static final int textView = R.id.textView;
        public static final int text_no_cached_video = R.id.text_no_cached_video;
        public static final int title2 = R.id.title2;
        public static final int toolbar_frame = R.id.toolbar_frame;
        public static final int topic_bar = R.id.topic_bar;
        public static final int topic_list = R.id.topic_list;
        public static final int topic_title = R.id.topic_title;
        public static final int tv_dropdown_glass_name = R.id.tv_dropdown_glass_name;
        public static final int tv_dropdown_glass_selector = R.id.tv_dropdown_glass_selector;
        public static final int tv_glass_arrows = R.id.tv_glass_arrows;
        public static final int tv_glass_name = R.id.tv_glass_name;
        public static final int update_cancel = R.id.update_cancel;
        public static final int update_ok = R.id.update_ok;
        public static final int vedio_title = R.id.vedio_title;
        public static final int video_error_tips = R.id.video_error_tips;
        public static final int video_filter_btn = R.id.video_filter_btn;
        public static final int video_loading_layout = R.id.video_loading_layout;
        public static final int video_loading_tips = R.id.video_loading_tips;
        public static final int video_loading_view = R.id.video_loading_view;
        public static final int video_local_mode_radio_group = R.id.video_local_mode_radio_group;
        public static final int video_network_fail = R.id.video_network_fail;
        public static final int video_panoramic_filter_popupwindow = R.id.video_panoramic_filter_popupwindow;
        public static final int video_panoramic_image = R.id.video_panoramic_image;
        public static final int video_panoramic_name = R.id.video_panoramic_name;
        public static final int video_panoramic_point_tag = R.id.video_panoramic_point_tag;
        public static final int video_panoramic_short_desc = R.id.video_panoramic_short_desc;
        public static final int video_panoramic_tabs = R.id.video_panoramic_tabs;
        public static final int video_panoramic_viewpager = R.id.video_panoramic_viewpager;
        public static final int video_preview_recommemd_image = R.id.video_preview_recommemd_image;
        public static final int video_preview_recommemd_name = R.id.video_preview_recommemd_name;
        public static final int video_preview_recommemd_short_desc = R.id.video_preview_recommemd_short_desc;
        public static final int video_thumbnail_big = R.id.video_thumbnail_big;
        public static final int videodetail_full = R.id.videodetail_full;
        public static final int videodetail_fullinfo = R.id.videodetail_fullinfo;
        public static final int videodetail_info = R.id.videodetail_info;
        public static final int videodetail_recommend_layout = R.id.videodetail_recommend_layout;
        public static final int videodetail_selectft_radio_groupfull = R.id.videodetail_selectft_radio_groupfull;
        public static final int videodetail_top = R.id.videodetail_top;
        public static final int viewGroupFragments = R.id.viewGroupFragments;
        public static final int vrImageView = R.id.vrImageView;
        public static final int waiting_btn = R.id.waiting_btn;
        public static final int web_video_fullscreen_textureView = R.id.web_video_fullscreen_textureView;
    }

    public static final class LayoutRes {
        public static final int dialog_change_storage = R.layout.dialog_change_storage;
        public static final int dialog_common = R.layout.dialog_common;
        public static final int mine_channel_act = R.layout.mine_channel_act;
        public static final int mine_channel_automation_act = R.layout.mine_channel_automation_act;
        public static final int mine_channel_frag = R.layout.mine_channel_frag;
    }

    public static final class LayoutRes2 {
        public static final int activity_main = R.layout.activity_main;
        public static final int appdetail_fragment = R.layout.appdetail_fragment;
        public static final int appstore_detail_activity = R.layout.appstore_detail_activity;
        public static final int common_simple_appbar = R.layout.common_simple_appbar;
        public static final int dialog_common = R.layout.dialog_common;
        public static final int dialog_image_action = R.layout.dialog_image_action;
        public static final int feed_history_act = R.layout.feed_history_act;
        public static final int feed_history_fragment = R.layout.feed_history_fragment;
        public static final int feed_history_topic = R.layout.feed_history_topic;
        public static final int feed_history_topic_item = R.layout.feed_history_topic_item;
        public static final int guide_glass_select_activity = R.layout.guide_glass_select_activity;
        public static final int guide_glass_select_dropdwon_item = R.layout.guide_glass_select_dropdwon_item;
        public static final int guide_glass_select_list_item = R.layout.guide_glass_select_list_item;
        public static final int lcoal_video_new_mode_popup = R.layout.lcoal_video_new_mode_popup;
        public static final int localvideo_act = R.layout.localvideo_act;
        public static final int localvideo_frag = R.layout.localvideo_frag;
        public static final int mine_about_us_frag = R.layout.mine_about_us_frag;
        public static final int mine_bookmark_activity = R.layout.mine_bookmark_activity;
        public static final int mine_bookmark_list_item = R.layout.mine_bookmark_list_item;
        public static final int mine_cache_offline_activity = R.layout.mine_cache_offline_activity;
        public static final int mine_cache_offline_list_item = R.layout.mine_cache_offline_list_item;
        public static final int mine_device_guide_setting_popwindows = R.layout.mine_device_guide_setting_popwindows;
        public static final int resource_offline_activity = R.layout.resource_offline_activity;
        public static final int topic_film_network_fail = R.layout.topic_film_network_fail;
        public static final int video_filter_button = R.layout.video_filter_button;
        public static final int video_local_play_error_dialog = R.layout.video_local_play_error_dialog;
        public static final int video_panoramic_tag_fragment = R.layout.video_panoramic_tag_fragment;
        public static final int video_panoramic_tag_fragment_base = R.layout.video_panoramic_tag_fragment_base;
        public static final int video_panoramic_tag_grid_item = R.layout.video_panoramic_tag_grid_item;
        public static final int videodetail_fullrecommend_cell = R.layout.videodetail_fullrecommend_cell;
        public static final int videodetail_page3d = R.layout.videodetail_page3d;
        public static final int videodetail_pagevr = R.layout.videodetail_pagevr;
        public static final int videodetail_previewfull = R.layout.videodetail_previewfull;
        public static final int videodetail_web_preview = R.layout.videodetail_web_preview;
    }

    public static final class StringRes {
        public static final int cached_video_error = R.string.cached_video_error;
        public static final int connection_fail_tips = R.string.connection_fail_tips;
        public static final int download_complete = R.string.download_complete;
        public static final int install_apk = R.string.install_apk;
        public static final int internal_storage_full = R.string.internal_storage_full;
        public static final int network_download_tips = R.string.network_download_tips;
        public static final int press_one_more_to_exit_app = R.string.press_one_more_to_exit_app;
        public static final int run_apk = R.string.run_apk;
        public static final int video_cannot_play = R.string.video_cannot_play;
        public static final int video_check_error_or_download = R.string.video_check_error_or_download;
        public static final int video_player_error = R.string.video_player_error;
        public static final int video_reopen = R.string.video_reopen;
        public static final int videodetail_download_finish = R.string.videodetail_download_finish;
        public static final int videodetail_download_start = R.string.videodetail_download_start;
        public static final int videodetail_downloading = R.string.videodetail_downloading;
        public static final int without_wifi_download = R.string.without_wifi_download;
    }

    public static final class StringRes2 {
        public static final int about_version = R.string.about_version;
        public static final int connection_fail_tips = R.string.connection_fail_tips;
    }

    public static final class DrawableRes {
        public static final int bookmark_default_icon = R.drawable.bookmark_default_icon;
        public static final int divider_history_feed = R.drawable.divider_history_feed;
        public static final int selector_video_preview_lock = R.drawable.selector_video_preview_lock;
        public static final int selector_video_preview_pause = R.drawable.selector_video_preview_pause;
        public static final int selector_video_preview_play = R.drawable.selector_video_preview_play;
        public static final int selector_video_preview_unlock = R.drawable.selector_video_preview_unlock;
        public static final int topic_default = R.mipmap.topic_default;
        public static final int video_detial_default_icon = R.mipmap.video_detial_default_icon;
        public static final int video_grid_view_default_icon = R.drawable.video_grid_view_default_icon;
        public static final int video_preview_mengban = R.mipmap.video_preview_mengban;
    }

    public static final class DrawableRes2 {
        public static final int select_device_adjust_button_state = R.drawable.select_device_adjust_button_state;
        public static final int select_device_adjust_image_state = R.drawable.select_device_adjust_image_state;
        public static final int unselect_device_adjust_button_state = R.drawable.unselect_device_adjust_button_state;
        public static final int unselect_device_adjust_image_state = R.drawable.unselect_device_adjust_image_state;
    }

    public static final class SelectorRes {
        public static final int selector_video_preview_lock = R.drawable.selector_video_preview_lock;
        public static final int selector_video_preview_pause = R.drawable.selector_video_preview_pause;
        public static final int selector_video_preview_play = R.drawable.selector_video_preview_play;
        public static final int selector_video_preview_unlock = R.drawable.selector_video_preview_unlock;
    }

    public static final class AnimRes {
        public static final int bottomview_anim_enter = R.anim.bottomview_anim_enter;
        public static final int bottomview_anim_exit = R.anim.bottomview_anim_exit;
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
        public static final int filter_move_in = R.anim.filter_move_in;
        public static final int filter_move_out = R.anim.filter_move_out;
        public static final int video_local_mode_ydelta_in = R.anim.video_local_mode_ydelta_in;
        public static final int video_local_mode_ydelta_out = R.anim.video_local_mode_ydelta_out;
    }

    public static final class ColorRes {
        public static final int color_66FFFFFF_text_disable = R.color.color_66FFFFFF_text_disable;
        public static final int color_878B93_text_p1 = R.color.color_878B93_text_p1;
        public static final int color_FF4141_warn = R.color.color_FF4141_warn;
        public static final int color_Main_Style_716AFF = R.color.color_Main_Style_716AFF;
    }

    public static final class ColorRes2 {
        public static final int color_878C93_text_p1 = R.color.color_878C93_text_p1;
        public static final int color_FFFFFF_text_on_pic = R.color.color_FFFFFF_text_on_pic;
    }

    public static final class DimenRes {
        public static final int dp_6 = R.dimen.dp_6;
        public static final int video_preview_detail_halftop_normal_height_with_toolbar = R.dimen.video_preview_detail_halftop_normal_height_with_toolbar;
    }

    public static final class StyleRes {
        public static final int ActionDialog = R.style.ActionDialog;
        public static final int popup_mode_xdelta_anim = R.style.popup_mode_xdelta_anim;
    }
}
