/*
 * Groups resource ids by kind into nested holders that mirror R's nesting, so callers write
 * AppResources.IdRes.decode where they would otherwise write R.id.decode. Every value is read
 * straight from the generated R class, so the two cannot diverge, and renaming or deleting a
 * resource makes the matching line here fail to compile. The decoding classes use several id
 * aliases as Message.what codes passed between the main thread and the decode thread, not as view
 * ids.
 */
package com.lc.baselib;

/**
 * Named aliases for the resources baselib's code looks up; each field is the R id of the same
 * name.
 */
public final class AppResources {

    /**
     * Color ids; each alias has exactly the name of its resource, so a color is found here by the
     * same spelling the resource files use.
     */
    public static final class ColorRes {
        public static final int color_00000000 = R.color.color_00000000;
        public static final int color_7f000000 = R.color.color_7f000000;
        public static final int color_ffbe16 = R.color.color_ffbe16;
        public static final int color_ffffff = R.color.color_ffffff;
    }

    /**
     * Drawable ids, copied one to one; a drawable that code looks up through this class needs its
     * own line here, since nothing in this class is generated.
     */
    public static final class DrawableRes {
        public static final int bg_btn_selected_01ccd4 = R.drawable.bg_btn_selected_01ccd4;
        public static final int bg_btn_selected_93e8ce = R.drawable.bg_btn_selected_93e8ce;
        public static final int bg_loading = R.drawable.bg_loading;
        public static final int circle_pic_def = R.drawable.circle_pic_def;
        public static final int icon_back = R.drawable.icon_back;
        public static final int icon_choose_pic_selected = R.drawable.icon_choose_pic_selected;
        public static final int icon_choose_pic_unselect = R.drawable.icon_choose_pic_unselect;
        public static final int icon_dynamic_publish_camera_choice = R.drawable.icon_dynamic_publish_camera_choice;
        public static final int red_point_dot_border = R.drawable.red_point_dot_border;
        public static final int red_point_double_digit_border = R.drawable.red_point_double_digit_border;
        public static final int red_point_more_border = R.drawable.red_point_more_border;
        public static final int red_point_single_digit_border = R.drawable.red_point_single_digit_border;
        public static final int scan_corner_bottom_left = R.drawable.scan_corner_bottom_left;
        public static final int scan_corner_bottom_right = R.drawable.scan_corner_bottom_right;
        public static final int scan_corner_top_left = R.drawable.scan_corner_top_left;
        public static final int scan_corner_top_right = R.drawable.scan_corner_top_right;
        public static final int scan_green = R.drawable.scan_green;
    }

    /**
     * View ids and message codes. Every R.id entry gets a distinct value, which lets decode,
     * decode_succeeded, decode_failed, quit and restart_preview act as unambiguous Message.what
     * codes in CaptureHandler and DecodeThread.
     */
    public static final class IdRes {
        public static final int base_layout = R.id.base_layout;
        public static final int btn_left = R.id.btn_left;
        public static final int btn_right_btn = R.id.btn_right_btn;
        public static final int btn_right_v7 = R.id.btn_right_v7;
        public static final int capture_flashlight = R.id.capture_flashlight;
        public static final int capture_preview_view = R.id.capture_preview_view;
        public static final int capture_viewfinder_view = R.id.capture_viewfinder_view;
        /**
         * Sent to the decode thread's handler with a preview frame in obj and its width and height
         * in arg1 and arg2.
         */
        public static final int decode = R.id.decode;
        /**
         * Sent back to CaptureHandler when a frame held no readable code or was too short;
         * CaptureHandler answers it by requesting the next frame.
         */
        public static final int decode_failed = R.id.decode_failed;
        /**
         * Carries the Result in obj, and a JPEG thumbnail plus scale factor in the message data.
         */
        public static final int decode_succeeded = R.id.decode_succeeded;
        public static final int fake_status_bar = R.id.fake_status_bar;
        public static final int gv_photo_video = R.id.gv_photo_video;
        public static final int imageView = R.id.imageView;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_base_loading = R.id.iv_base_loading;
        public static final int iv_select = R.id.iv_select;
        public static final int iv_selected_bg = R.id.iv_selected_bg;
        public static final int ll_base_loading = R.id.ll_base_loading;
        public static final int photo_img_view = R.id.photo_img_view;
        public static final int photo_select = R.id.photo_select;
        public static final int photo_video_tv = R.id.photo_video_tv;
        public static final int photoalbum_item_image = R.id.photoalbum_item_image;
        public static final int photoalbum_item_name = R.id.photoalbum_item_name;
        public static final int preview_tv = R.id.preview_tv;
        /**
         * Stops the decode thread's looper; after it, the decode handler ignores any further
         * message.
         */
        public static final int quit = R.id.quit;
        /**
         * Handled by CaptureHandler, which resumes scanning only when the last state was SUCCESS,
         * so it is ignored while a frame is already out for decoding.
         */
        public static final int restart_preview = R.id.restart_preview;
        public static final int right_btn = R.id.right_btn;
        public static final int rl_select = R.id.rl_select;
        public static final int root_layout = R.id.root_layout;
        public static final int rv_photoalbum = R.id.rv_photoalbum;
        public static final int title_bar = R.id.title_bar;
        public static final int tv_sub_title = R.id.tv_sub_title;
        public static final int tv_tips = R.id.tv_tips;
        public static final int tv_title = R.id.tv_title;
        public static final int view_line = R.id.view_line;
        public static final int vp_photo_browser = R.id.vp_photo_browser;
        public static final int vs_loading_view = R.id.vs_loading_view;
        public static final int vs_title_bar = R.id.vs_title_bar;
        public static final int zoom_img = R.id.zoom_img;
    }

    /**
     * Layout ids, copied one to one from R.layout.
     */
    public static final class LayoutRes {
        public static final int act_base = R.layout.act_base;
        public static final int act_base_album_browser = R.layout.act_base_album_browser;
        public static final int act_capture = R.layout.act_capture;
        public static final int act_fragment = R.layout.act_fragment;
        public static final int act_photo_album = R.layout.act_photo_album;
        public static final int act_select_photo_video = R.layout.act_select_photo_video;
        public static final int item_photo_browser = R.layout.item_photo_browser;
        public static final int item_photo_gridview = R.layout.item_photo_gridview;
        public static final int item_photoalbum = R.layout.item_photoalbum;
    }

    /**
     * String ids copied from R.string; a field holds only the id, so the text itself and any
     * translations come from the resource files at runtime.
     */
    public static final class StringRes {
        public static final int app_name = R.string.app_name;
        public static final int button_ok = R.string.button_ok;
        public static final int code_bar = R.string.code_bar;
        public static final int complete = R.string.complete;
        public static final int msg_camera_framework_bug = R.string.msg_camera_framework_bug;
        public static final int select_photo = R.string.select_photo;
        public static final int album_select_total = R.string.album_select_total;
        public static final int china_mobile = R.string.china_mobile;
        public static final int china_telecom = R.string.china_telecom;
        public static final int china_unicom = R.string.china_unicom;
        public static final int loading_text = R.string.loading_text;
        public static final int select_album = R.string.select_album;
    }
}
