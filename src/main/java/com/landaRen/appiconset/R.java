package com.landaRen.appiconset;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int ic_launcher_background = 0x7f06007d;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int jpush_notification_icon = 0x7f08007a;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0d0008;
        public static final int ic_launcher_foreground = 0x7f0d0009;
        public static final int ic_launcher_round = 0x7f0d000a;
    }
}
