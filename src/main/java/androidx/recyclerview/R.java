package androidx.recyclerview;

public final class R {

	public static final class attr {

		public static int fastScrollEnabled = 0x7f030098;

		public static int fastScrollHorizontalThumbDrawable = 0x7f030099;

		public static int fastScrollHorizontalTrackDrawable = 0x7f03009a;

		public static int fastScrollVerticalThumbDrawable = 0x7f03009b;

		public static int fastScrollVerticalTrackDrawable = 0x7f03009c;

		public static int layoutManager = 0x7f0300c8;

		public static int recyclerViewStyle = 0x7f030117;

		public static int reverseLayout = 0x7f03011b;

		public static int spanCount = 0x7f03014a;

		public static int stackFromEnd = 0x7f030150;

		private attr() {
		}

	}

	public static final class dimen {

		public static int fastscroll_default_thickness = 0x7f06005f;

		public static int fastscroll_margin = 0x7f060060;

		public static int fastscroll_minimum_range = 0x7f060061;

		public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f06006c;

		public static int item_touch_helper_swipe_escape_max_velocity = 0x7f06006d;

		public static int item_touch_helper_swipe_escape_velocity = 0x7f06006e;

		private dimen() {
		}

	}

	public static final class id {

		public static int item_touch_helper_previous_elevation = 0x7f0800dd;

		private id() {
		}

	}

	public static final class styleable {

		public static int[] RecyclerView = new int[] {
			0x010100c4, 0x010100eb, 0x010100f1, 0x7f030098, 0x7f030099,
			0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f0300c8, 0x7f03011b,
			0x7f03014a, 0x7f030150
		};

		public static int RecyclerView_android_clipToPadding = 1;

		public static int RecyclerView_android_descendantFocusability = 2;

		public static int RecyclerView_android_orientation = 0;

		public static int RecyclerView_fastScrollEnabled = 3;

		public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

		public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

		public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;

		public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;

		public static int RecyclerView_layoutManager = 8;

		public static int RecyclerView_reverseLayout = 9;

		public static int RecyclerView_spanCount = 10;

		public static int RecyclerView_stackFromEnd = 11;

		private styleable() {
		}

	}

	private R() {
	}

}
