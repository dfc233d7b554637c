/*
 * Holds the thirteen LCD strings of the main screen and names the keys under which they are kept
 * in the default shared preferences. PhotographerActivity.onResume reads every key with "" as the
 * default and passes the strings to Utils.setDisplayTexts, so a slot that was never saved shows as
 * empty. The calculators write these same keys. For example, the depth of field screen leaves
 * "DOF" in the main slot and the hyperfocal distance "10.47m" in text 1.
 */
package it.sylenix.activities;

/**
 * The texts of the main screen's LCD: a main line and six label and value pairs. Utils.saveDisplayTexts
 * stores them under these keys. Every slot starts empty.
 */
public class DisplayText {

	/**
	 * Each value equals its constant's name. Changing one would orphan texts already saved under
	 * the old key.
	 */
	public static final String DISPLAY_TEXT_MAIN = "DISPLAY_TEXT_MAIN";
	public static final String DISPLAY_LABEL_1 = "DISPLAY_LABEL_1";
	public static final String DISPLAY_TEXT_1 = "DISPLAY_TEXT_1";
	public static final String DISPLAY_LABEL_2 = "DISPLAY_LABEL_2";
	public static final String DISPLAY_TEXT_2 = "DISPLAY_TEXT_2";
	public static final String DISPLAY_LABEL_3 = "DISPLAY_LABEL_3";
	public static final String DISPLAY_TEXT_3 = "DISPLAY_TEXT_3";
	public static final String DISPLAY_LABEL_4 = "DISPLAY_LABEL_4";
	public static final String DISPLAY_TEXT_4 = "DISPLAY_TEXT_4";
	public static final String DISPLAY_LABEL_5 = "DISPLAY_LABEL_5";
	public static final String DISPLAY_TEXT_5 = "DISPLAY_TEXT_5";
	public static final String DISPLAY_LABEL_6 = "DISPLAY_LABEL_6";
	public static final String DISPLAY_TEXT_6 = "DISPLAY_TEXT_6";

	/**
	 * Starting from "" rather than null lets any getter be drawn on the LCD without a null check.
	 */
	private String displayTextMain = "";
	private String displayLabel1 = "";
	private String displayText1 = "";
	private String displayLabel2 = "";
	private String displayText2 = "";
	private String displayLabel3 = "";
	private String displayText3 = "";
	private String displayLabel4 = "";
	private String displayText4 = "";
	private String displayLabel5 = "";
	private String displayText5 = "";
	private String displayLabel6 = "";
	private String displayText6 = "";

	public String getDisplayTextMain() {
		return displayTextMain;
	}

	public void setDisplayTextMain(String displayTextMain) {
		this.displayTextMain = displayTextMain;
	}

	public String getDisplayLabel1() {
		return displayLabel1;
	}

	public void setDisplayLabel1(String displayLabel1) {
		this.displayLabel1 = displayLabel1;
	}

	public String getDisplayText1() {
		return displayText1;
	}

	public void setDisplayText1(String displayText1) {
		this.displayText1 = displayText1;
	}

	public String getDisplayLabel2() {
		return displayLabel2;
	}

	public void setDisplayLabel2(String displayLabel2) {
		this.displayLabel2 = displayLabel2;
	}

	public String getDisplayText2() {
		return displayText2;
	}

	public void setDisplayText2(String displayText2) {
		this.displayText2 = displayText2;
	}

	public String getDisplayLabel3() {
		return displayLabel3;
	}

	public void setDisplayLabel3(String displayLabel3) {
		this.displayLabel3 = displayLabel3;
	}

	public String getDisplayText3() {
		return displayText3;
	}

	public void setDisplayText3(String displayText3) {
		this.displayText3 = displayText3;
	}

	public String getDisplayLabel4() {
		return displayLabel4;
	}

	public void setDisplayLabel4(String displayLabel4) {
		this.displayLabel4 = displayLabel4;
	}

	public String getDisplayText4() {
		return displayText4;
	}

	public void setDisplayText4(String displayText4) {
		this.displayText4 = displayText4;
	}

	public String getDisplayLabel5() {
		return displayLabel5;
	}

	public void setDisplayLabel5(String displayLabel5) {
		this.displayLabel5 = displayLabel5;
	}

	public String getDisplayText5() {
		return displayText5;
	}

	public void setDisplayText5(String displayText5) {
		this.displayText5 = displayText5;
	}

	public String getDisplayLabel6() {
		return displayLabel6;
	}

	public String getDisplayText6() {
		return displayText6;
	}
}
