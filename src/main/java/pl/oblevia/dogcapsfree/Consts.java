package pl.oblevia.dogcapsfree;

/**
 * Each ...Times array pairs by index with the ...Frames array of the same background, so both must
 * keep equal length (8, 6 and 9 entries).
 */
public class Consts {
	/**
	 * Enum representing animation keys
	 */
	public static enum Backgrounds {
		first(1), second(2), third(3);
		private final int number;

		Backgrounds(int number) {
			this.number = number;
		}

		/**
		 * Returns the 1-based number, not ordinal(): third.getOrd() is 3 while third.ordinal() is
		 * 2.
		 */
		public int getOrd() {
			return number;
		}
	}

	/**
	 * First background animation times (screen duration in milliseconds)
	 */
	public static int[] firstAnimationTimes = { 200, 200, 500, 200, 1000, 200, 1000, 200 };
	/**
	 * First background animation frames
	 */
	public static String[] firstAnimationFrames = { "1", "2", "1", "4", "1", "6", "1", "8" };

	/**
	 * Second background animation times (screen duration in milliseconds)
	 */
	public static int[] secondAnimationTimes = { 0, 200, 200, 200, 200, 200 };

	/**
	 * Third background animation times (screen duration in milliseconds)
	 */
	public static int[] thirdAnimationTimes = { 0, 200, 200, 200, 200, 200, 200, 200, 200 };

	/**
	 * Second background animation frames
	 */
	public static String[] secondAnimationFrames = { "1", "1", "3", "1", "3", "1" };

	/**
	 * Third background animation frames
	 */
	public static String[] thirdAnimationFrames = { "5", "5", "7", "5", "9", "5", "7", "5", "10" };

	public static final String VERSION = "1_5_0_1";

}
