// Stand-in for the IGAWorks SDK's AdPOPcornStyler: the offerwall's title and theme colours.
package com.igaworks.adpopcorn.style;

public class AdPOPcornStyler {
	public static class offerwall {
		public static String Title;
	}

	public static class themeStyle {
		public static int themeColor;
		public static int textThemeColor;
		public static int rewardThemeColor;
		public static int rewardCheckThemeColor;
	}
}
