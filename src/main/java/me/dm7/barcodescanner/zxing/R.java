package me.dm7.barcodescanner.zxing;

public final class R {
	public final static class layout {
		public final static int merge_camera_preview_view_finder = 0x7f030042;
	}

	public final static class integer {
		public final static int viewfinder_border_length = 0x7f0a0002;
		public final static int viewfinder_border_width = 0x7f0a0003;
	}
	
	public final static class id {
		public final static int camera_preview = 0x7f0800df;
		public final static int view_finder_view = 0x7f0800e0;
	}
	
	public final static class color {
		public final static int viewfinder_border = 0x7f070032;
		public final static int viewfinder_laser = 0x7f070033;
		public final static int viewfinder_mask = 0x7f070034;
	}
}
