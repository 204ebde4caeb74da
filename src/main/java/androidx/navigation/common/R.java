package androidx.navigation.common;

public final class R {

	public static final class attr {

		public static int action = 0x7f030000;

		public static int argType = 0x7f030033;

		public static int destination = 0x7f030077;

		public static int enterAnim = 0x7f030092;

		public static int exitAnim = 0x7f030093;

		public static int launchSingleTop = 0x7f0300c6;

		public static int mimeType = 0x7f0300e5;

		public static int nullable = 0x7f0300ec;

		public static int popEnterAnim = 0x7f030101;

		public static int popExitAnim = 0x7f030102;

		public static int popUpTo = 0x7f030103;

		public static int popUpToInclusive = 0x7f030104;

		public static int popUpToSaveState = 0x7f030105;

		public static int restoreState = 0x7f030118;

		public static int route = 0x7f03012a;

		public static int startDestination = 0x7f030151;

		public static int uri = 0x7f03018a;

		private attr() {
		}

	}

	public static final class styleable {

		public static int NavAction_android_id = 0;

		public static int NavAction_destination = 1;

		public static int NavAction_enterAnim = 2;

		public static int NavAction_exitAnim = 3;

		public static int NavAction_launchSingleTop = 4;

		public static int NavAction_popEnterAnim = 5;

		public static int NavAction_popExitAnim = 6;

		public static int NavAction_popUpTo = 7;

		public static int NavAction_popUpToInclusive = 8;

		public static int NavAction_popUpToSaveState = 9;

		public static int NavAction_restoreState = 10;

		public static int NavArgument_android_defaultValue = 1;

		public static int NavArgument_android_name = 0;

		public static int NavArgument_argType = 2;

		public static int NavArgument_nullable = 3;

		public static int NavDeepLink_action = 1;

		public static int NavDeepLink_android_autoVerify = 0;

		public static int NavDeepLink_mimeType = 2;

		public static int NavDeepLink_uri = 3;

		public static int NavGraphNavigator_startDestination = 0;

		public static int Navigator_android_id = 1;

		public static int Navigator_android_label = 0;

		public static int Navigator_route = 2;

		public static int[] NavAction = new int[] {
			0x010100d0, 0x7f030077, 0x7f030092, 0x7f030093, 0x7f0300c6,
			0x7f030101, 0x7f030102, 0x7f030103, 0x7f030104, 0x7f030105,
			0x7f030118
		};

		public static int[] NavArgument = new int[] {
			0x01010003, 0x010101ed, 0x7f030033, 0x7f0300ec
		};

		public static int[] NavDeepLink = new int[] {
			0x010104ee, 0x7f030000, 0x7f0300e5, 0x7f03018a
		};

		public static int[] NavGraphNavigator = new int[] {
			0x7f030151
		};

		public static int[] Navigator = new int[] {
			0x01010001, 0x010100d0, 0x7f03012a
		};

		private styleable() {
		}

	}

	private R() {
	}

}
