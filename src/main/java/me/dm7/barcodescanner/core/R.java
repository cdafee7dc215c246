package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 0x7f070032;
        public static final int viewfinder_laser = 0x7f070033;
        public static final int viewfinder_mask = 0x7f070034;
    }
    public static final class id {
        public static final int camera_preview = 0x7f0800df;
        public static final int view_finder_view = 0x7f0800e0;
    }
    public static final class integer {
        public static final int viewfinder_border_length = 0x7f0a0002;
        public static final int viewfinder_border_width = 0x7f0a0003;
    }
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f030042;
    }
}
