/*
 * Wraps one private SharedPreferences file through a single shared Editor, committing after each
 * write. Most settings are single booleans or ints that return a default when unset. The marked
 * app list is one string of names joined by a single space: addPackname appends, removepackname
 * rebuilds it, and getPackNamesarray splits it back, returning null when nothing is stored.
 */
package cn.dravedor.quickapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceService {

	private final String Separator=" ";
	
	private SharedPreferences pePreferences;  
	private Editor editor;
	/**
	 * Reused by removepackname.
	 */
	private String[]  packNames =null;
	public  PreferenceService(Context context){
		pePreferences = context.getSharedPreferences("voiletCalendar", Context.MODE_PRIVATE);
		editor = pePreferences.edit();
		
	}
	public void savePacknames(String packnamesstr){
		editor.putString("packnames", packnamesstr);
		editor.commit();
	}

	
	public String getPacknames(){
	  return    pePreferences.getString("packnames", null);
	}
	
	
	/**
	 * Duplicates aren't checked: adding a name twice stores it twice, and removepackname then
	 * drops every copy.
	 */
	public void addPackname(String packname){
		if(getPacknames()==null){
			savePacknames(packname);
		}else{
		   savePacknames(getPacknames()+Separator+packname);
		}
	}
	/**
	 * Keeps each name not equal to the target, each followed by a space, then cuts the final
	 * space. Example: "a b c" minus b builds "a c " and saves "a c". If nothing remains, null is
	 * saved, so getPacknames returns its null default.
	 */
	public void removepackname(String packname){
		packNames=getPacknames().split(Separator);
		String packnamestmp="";
		for(int i=0;i<packNames.length;i++){
			if(!packNames[i].equals(packname)){
				packnamestmp+=packNames[i]+Separator;
			}
		}
		if(packnamestmp.length()>0){
			savePacknames(packnamestmp.substring(0, packnamestmp.length()-1));
		}else{
			savePacknames(null);
		}
	}
	
	public String[] getPackNamesarray(){
		// Splits on the single-space separator, so a stored name must not contain spaces.
		return getPacknames()!=null?getPacknames().split(Separator):null;
	}
	
	public void saveisShowtips(boolean isShowtips){
		editor.putBoolean("isshow", isShowtips);
		editor.commit();
	}
	public boolean getisShowtips(){
	  return pePreferences.getBoolean("isshow", true);
	}
	public void saveSize(int size){
		editor.putInt("size", size);
		editor.commit();
	}
	public int getSize(){
	  return pePreferences.getInt("size", 1);
	}
	
	public void saveShowTop(boolean size){
		editor.putBoolean("showtop", size);
		editor.commit();
	}
	public boolean getShowTop(){
	  return pePreferences.getBoolean("showtop", true);
	}
	public void saveTopVeiwY(int y){
		editor.putInt("Y", y);
		editor.commit();
	}
	public int getTopVeiwY(){
	  return pePreferences.getInt("Y", 100);
	}
	
	public boolean getAwaysShowTop(){
		return pePreferences.getBoolean("awaysshowtop", true);
	}
	public void saveAwaysShowTop(boolean isawaysShow){
		editor.putBoolean("awaysshowtop", isawaysShow);
		editor.commit();
	}
	
	public boolean getBoot(){
		return pePreferences.getBoolean("boot", true);
	}
	public void saveBoot(boolean is){
		editor.putBoolean("boot", is);
		editor.commit();
	}

	public boolean getShowSwitchAways() {
		return pePreferences.getBoolean("showswitchaways",false);
	}

	public void saveShowSwitchAways(boolean is) {
		editor.putBoolean("showswitchaways", is);
		editor.commit();
	}
	
	public void saveWith(int with){
		editor.putInt("with", with);
		editor.commit();
	}
	
	/**
	 * Returns 50 when the screen width was never saved.
	 */
	public int getWith(){
		return pePreferences.getInt("with", 50);
	}

	public void saveHeight(int heightPixels) {
		editor.putInt("height", heightPixels);
		editor.commit();
		
	}
	public int getHeight(){
		return pePreferences.getInt("height", 0);
	}
	public void saveSwitchHeight(int heightPixels) {
		editor.putInt("switchheight", heightPixels);
		editor.commit();
		
	}
	public int getSwitchHeight(){
		return pePreferences.getInt("switchheight", 75);
	}
	
	public boolean getisShowtop() {
		return pePreferences.getBoolean("isshowtop", true);
	}
	public void saveisShowtop(boolean showTop) {
		 editor.putBoolean("isshowtop", showTop);
		 editor.commit();
	}
	
	public void saveisshowSwitch(boolean is) {
		 editor.putBoolean("isshowSwitch", is);
		 editor.commit();
	}
	public boolean getisshowSwitch() {
		return pePreferences.getBoolean("isshowSwitch", true);
	}
	public void saveisSaveSwitchHeight(boolean is){
		 editor.putBoolean("issaveswitchheight", is);
		 editor.commit();
	}
	public boolean getisSaveSwitchHeight(){
		return pePreferences.getBoolean("issaveswitchheight", false);
	}
	
	
	
}
