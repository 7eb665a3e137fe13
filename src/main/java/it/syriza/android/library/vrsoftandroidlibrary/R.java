package it.syriza.android.library.vrsoftandroidlibrary;

public final class R {
	private R() {}

	public static final class string {
		public static final int app_name = 2131755041;

		private string() {}
	}
}
