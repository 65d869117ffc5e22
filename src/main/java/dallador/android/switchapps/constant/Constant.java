/*
 * Holds the preference key strings for the icon layout type and the on-screen position ratios.
 */
package dallador.android.switchapps.constant;

public class Constant {
	public static final String PREF_ICON_LAYOUT_TYPE = "pref_icon_layout_type";
	public static final String PREF_POSITION_RATIO_X = "pref_position_ratio_x";
	public static final String PREF_POSITION_RATIO_Y = "pref_position_ratio_y";
}
