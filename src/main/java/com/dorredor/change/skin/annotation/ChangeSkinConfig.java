/*
 * Resolves the current skin from the assets file property.properties and two saved values, and
 * publishes it through static CommonData fields that ChangeSkinUtils reads. init finds the saved
 * skin's index in the skin list and uses that same index to pick the text color and popup
 * background. Every list getter reloads the properties file and splits one key's value on
 * semicolons. setCurSkin and setCurCol store values that the next init call reads.
 */
package com.dorredor.change.skin.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ChangeSkinConfig {
	private final String STR_KEY = "skin";
	
	private final String STR_SKIN_NAME = "skinName";
	
	private final String TXT_COL = "txtCol";
	
	private final String POPWINDOWBG = "popWindowBg";
	
	/**
	 * Semicolon-split txtCol values, filled by init and indexed by CommonData.curSelIndex.
	 */
	String[] txtColorArr;
	
	List<String> popupBgList;

	/**皮肤配置文件*/
	private static final String PROPERTY_PROPERTIES = "property.properties";
	
	public ChangeSkinConfig _instance = null;
	
	public synchronized ChangeSkinConfig getInstance(){
		if(_instance == null){
			_instance = new ChangeSkinConfig();
		}
		
		return _instance;
	}
	
	/**
	 * The skin, txtCol and popWindowBg lists in property.properties must be parallel: entry i of
	 * each belongs to the same skin. A saved skin that is not in the skin list gives the first
	 * skin, as no saved skin does.
	 */
	public void init(Context con){
		// The saved color read here is replaced below by the one at the resolved index, so only
		// the saved skin decides the result.
		CommonData.curSkin = getCurSkin(con);
		CommonData.curCol = getCurCol(con);
		if(TextUtils.isEmpty(CommonData.curSkin)){
			CommonData.curSelIndex = 0;
		}else{
			// indexOf gives -1 for a skin not in the list; max turns that into 0.
			CommonData.curSelIndex = Math.max(0, getAllSkin(con).indexOf(CommonData.curSkin));
		}
		
		txtColorArr = getAllTxtCol(con);
		CommonData.curCol = txtColorArr[CommonData.curSelIndex];
		CommonData.curSkin = getAllSkin(con).get(CommonData.curSelIndex);
		
		popupBgList = getAllBGName(con);
		CommonData.curPopBg = popupBgList.get(CommonData.curSelIndex);
	}
	
	public String getCurCol(Context con){
		return AndroidUtils.getIns().getSP(con, "SAVE_CurCol");
	}
	
	public void setCurCol(Context con,String val){
		 AndroidUtils.getIns().saveSP(con, "SAVE_CurCol", val);
	}
	
	public String getCurSkin(Context con){
		return AndroidUtils.getIns().getSP(con, "SAVE_CurSkin");
	}
	
	/**
	 * The value must equal an entry of the skin key exactly, since init matches it with indexOf.
	 */
	public void setCurSkin(Context con,String val){
		 AndroidUtils.getIns().saveSP(con, "SAVE_CurSkin", val);
	}
	
	
	
	public String[] getAllTxtCol(Context con){
		String[] colArr = null;
		
		String skinVal = getProperties(con,TXT_COL);
		if(!TextUtils.isEmpty(skinVal)){
			// A value "#fff;#000" splits into two entries; a null or empty value leaves the result
			// null rather than an empty array.
			colArr = skinVal.split(";");
		}
		
		return colArr;
	}
	
	/**
	 * Returns an empty list, never null, when the skin key is missing or empty, so callers can use
	 * indexOf without a null check.
	 */
	public ArrayList<String> getAllSkin(Context con){
		ArrayList<String> strList = new ArrayList<String>();
		
		String skinVal = getProperties(con,STR_KEY);
		if(!TextUtils.isEmpty(skinVal)){
			String[] strArr = skinVal.split(";");
			for(int i=0;i<strArr.length;i++){
				strList.add(strArr[i]);
			}
			return strList;	
		}
		
		return strList;
	}
	
	/**
	 * Display names from the skinName key, split the same way; init does not read them.
	 */
	public ArrayList<String> getAllSkinName(Context con){
		ArrayList<String> strList = new ArrayList<String>();
		
		String skinVal = getProperties(con,STR_SKIN_NAME);
		if(!TextUtils.isEmpty(skinVal)){
			String[] strArr = skinVal.split(";");
			for(int i=0;i<strArr.length;i++){
				strList.add(strArr[i]);
			}
			return strList;	
		}
		
		return strList;
	}
	
	public ArrayList<String> getAllBGName(Context con){
		ArrayList<String> strList = new ArrayList<String>();
		
		String skinVal = getProperties(con,POPWINDOWBG);
		if(!TextUtils.isEmpty(skinVal)){
			String[] strArr = skinVal.split(";");
			for(int i=0;i<strArr.length;i++){
				strList.add(strArr[i]);
			}
			return strList;	
		}
		
		return strList;
	}
	
	
	/**
	 * Opens and parses the whole file on each call; a missing file or read failure is logged and
	 * gives null, as does a missing key.
	 */
	private String getProperties(Context con,String key){
		String val = null;
		Properties properties = new Properties();
        try {
			properties.load(con.getAssets().open(PROPERTY_PROPERTIES));
			val = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		return val;
	}
}
