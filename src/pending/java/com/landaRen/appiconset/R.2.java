/*
 * Holds generated Android resource IDs as int constants, grouped by resource type into nested
 * color, drawable and mipmap classes. Every class has a private constructor, so the constants are
 * only read statically.
 */
package com.landaRen.appiconset;

public final class R {
    private R() {}

    public static final class color {
        public static final int ic_launcher_background = 0x7f05003f;

        private color() {}
    }

    public static final class drawable {
        public static final int jpush_notification_icon = 0x7f07006a;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0b0003;
        public static final int ic_launcher_foreground = 0x7f0b0004;
        public static final int ic_launcher_round = 0x7f0b0005;

        private mipmap() {}
    }
}
