package androidx.navigation.common;

public final class R {

	public static final class attr {

		public static int action = 0x7f010000;

		public static int argType = 0x7f010011;

		public static int destination = 0x7f010006;

		public static int enterAnim = 0x7f01000c;

		public static int exitAnim = 0x7f01000d;

		public static int launchSingleTop = 0x7f010007;

		public static int mimeType = 0x7f010013;

		public static int nullable = 0x7f010010;

		public static int popEnterAnim = 0x7f01000e;

		public static int popExitAnim = 0x7f01000f;

		public static int popUpTo = 0x7f010009;

		public static int popUpToInclusive = 0x7f01000a;

		public static int popUpToSaveState = 0x7f01000b;

		public static int restoreState = 0x7f010008;

		public static int route = 0x7f010015;

		public static int startDestination = 0x7f010014;

		public static int uri = 0x7f010012;

		private attr() {
		}

	}

	public static final class styleable {

		public static int NavAction_android_id = 0;

		public static int NavAction_destination = 1;

		public static int NavAction_enterAnim = 7;

		public static int NavAction_exitAnim = 8;

		public static int NavAction_launchSingleTop = 2;

		public static int NavAction_popEnterAnim = 9;

		public static int NavAction_popExitAnim = 10;

		public static int NavAction_popUpTo = 4;

		public static int NavAction_popUpToInclusive = 5;

		public static int NavAction_popUpToSaveState = 6;

		public static int NavAction_restoreState = 3;

		public static int NavArgument_android_defaultValue = 1;

		public static int NavArgument_android_name = 0;

		public static int NavArgument_argType = 3;

		public static int NavArgument_nullable = 2;

		public static int NavDeepLink_action = 1;

		public static int NavDeepLink_android_autoVerify = 0;

		public static int NavDeepLink_mimeType = 3;

		public static int NavDeepLink_uri = 2;

		public static int NavGraphNavigator_startDestination = 0;

		public static int Navigator_android_id = 1;

		public static int Navigator_android_label = 0;

		public static int Navigator_route = 2;

		public static int[] NavAction = new int[] {
			0x010100d0, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f
		};

		public static int[] NavArgument = new int[] {
			0x01010003, 0x010101ed, 0x7f010010, 0x7f010011
		};

		public static int[] NavDeepLink = new int[] {
			0x010104ee, 0x7f010000, 0x7f010012, 0x7f010013
		};

		public static int[] NavGraphNavigator = new int[] {
			0x7f010014
		};

		public static int[] Navigator = new int[] {
			0x01010001, 0x010100d0, 0x7f010015
		};

		private styleable() {
		}

	}

	private R() {
	}

}
