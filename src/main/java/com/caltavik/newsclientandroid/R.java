package com.caltavik.newsclientandroid;

public final class R {
	private R() {

	}
	public static final class string {
		public static int app_name = 2131951680;
		private string() {
			
		}
	}
}
