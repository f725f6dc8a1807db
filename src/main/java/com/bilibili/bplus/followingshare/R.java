package com.bilibili.bplus.followingshare;

public final class R {
    private R() {}

    public static final class color {
        public static final int bili_dynamic_main_color = 2131034142;

        private color() {}
    }

    public static final class drawable {
        public static final int bili_dynamic_ic_progress_bg = 2131165269;
        public static final int bili_dynamic_ic_progress_primary = 2131165270;
        public static final int bili_dynamic_ic_progress_secondary = 2131165271;
        public static final int bili_dynamic_layerlist_progress_horizontal = 2131165272;

        private drawable() {}
    }

    public static final class string {
        public static final int app_name = 2131558439;
        public static final int bili_dynamic_dialog_btn_i_know = 2131558443;
        public static final int bili_dynamic_dialog_btn_i_know_v2 = 2131558444;
        public static final int bili_dynamic_dialog_msg_request_storage_permissions = 2131558445;
        public static final int bili_dynamic_following_file_not_exit = 2131558446;
        public static final int bili_dynamic_following_version_not_support = 2131558447;
        public static final int bili_dynamic_no_support_type = 2131558448;
        public static final int bili_dynamic_not_support_type = 2131558449;
        public static final int bili_dynamic_upload_failure = 2131558450;

        private string() {}
    }

    public static final class style {
        public static final int BiliDynamic_AppTheme_NoActionBar = 2131624097;
        public static final int BiliDynamic_FullScreen_Translucent = 2131624098;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131755011;
        public static final int share_file_paths = 2131755012;

        private xml() {}
    }
}
