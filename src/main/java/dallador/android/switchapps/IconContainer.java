/*
 * Holds one shared, lazily built list of five drawable ids and returns them by position.
 */
package dallador.android.switchapps;

import java.util.ArrayList;

public class IconContainer {
	// Singleton
	private static IconContainer instance;

	private ArrayList<Integer> iconIdList;
	
	public static IconContainer instance(){
		if(instance==null){
			instance = new IconContainer();
			instance.initializeIconList();
		}
		return instance;
	}
	
	public int getIconId(int position){
		if(iconIdList==null){
			initializeIconList();
		}
		// A position at or past the end, such as 7 with five icons, returns the first icon instead
		// of failing.
		if(position>=getSize()){
			position = 0;
		}
		return iconIdList.get(position);
	}
	
	private void initializeIconList(){
		iconIdList = new ArrayList<Integer>();
		iconIdList.add(R.drawable.icon);
		iconIdList.add(R.drawable.icon2);
		iconIdList.add(R.drawable.icon3);
		iconIdList.add(R.drawable.icon4);
		iconIdList.add(R.drawable.icon5);
	}
	
	public int getSize(){
		return iconIdList.size();
	}
}
