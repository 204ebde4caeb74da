package elmevik.uniplugin.trtc;

public final class R {

	public static final class string {

		public static int app_name = 0x7f0e0090;

		private string() {
		}

	}

	private R() {
	}

}
