package dallador.android.switchapps;

/**
 * One favourite slot: its position, type (FavoriteApps.TYPE_*), group and two values; for an app,
 * val1 is the package and val2 the activity class.
 */
public class FavAppInfo {
	private int position;
	private int type;
	private int group;
	private String val1;
	private String val2;

	public FavAppInfo(int position, int type, int group, String val1, String val2) {
		this.position = position;
		this.type = type;
		this.group = group;
		this.val1 = val1;
		this.val2 = val2;
	}

	public int getPosition() {
		return position;
	}

	public int getType() {
		return type;
	}

	public int getGroup() {
		return group;
	}

	public String getVal1() {
		return val1;
	}

	public String getVal2() {
		return val2;
	}
}
