package com.lo.Android_PFUPermission;

public final class R {
	private R() {
	}

	public static final class animator {
		private animator() {
		}

		public static final int in_anim = 0x7f020000;
		public static final int out_anim = 0x7f020001;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int agree_btn_bg = 0x7f070053;
		public static final int disagree_btn_bg = 0x7f070060;
		public static final int pfu_back = 0x7f0700e1;
		public static final int tips_dialog_bg = 0x7f0700e6;
	}


	public static final class id {
		private id() {
		}

		public static final int bottom = 0x7f080027;
		public static final int btn_close = 0x7f08002a;
		public static final int end = 0x7f080047;
		public static final int image1 = 0x7f080065;
		public static final int image2 = 0x7f080066;
		public static final int splash_container = 0x7f0800e5;
		public static final int top = 0x7f0800f8;
	}

	public static final class layout {
		private layout() {
		}

		public static final int first_activity = 0x7f0a001a;
		public static final int splash_layout = 0x7f0a0049;
	}

	public static final class string {
		private string() {
		}

		public static final int permissions_tips = 0x7f0c008e;
		public static final int tips_content_1 = 0x7f0c0096;
		public static final int tips_content_10 = 0x7f0c0097;
		public static final int tips_content_2 = 0x7f0c0098;
		public static final int tips_content_3 = 0x7f0c0099;
		public static final int tips_content_4 = 0x7f0c009a;
		public static final int tips_content_5 = 0x7f0c009b;
		public static final int tips_content_6 = 0x7f0c009c;
		public static final int tips_content_7 = 0x7f0c009d;
		public static final int tips_content_8 = 0x7f0c009e;
		public static final int tips_content_9 = 0x7f0c009f;
	}

	public static final class style {
		private style() {
		}

		public static final int dialogNoBg = 0x7f0d0166;
	}
}
