/*
 * Applies the current skin to a screen by reflection: each public field tagged with ChangeSkin
 * gets a background loaded from assets, text views also get the current color, then every
 * registered listener is told. Asset paths are CommonData.curSkin followed by the tag's name, so
 * ChangeSkinConfig.init must have set CommonData first. recycleSkin walks the same fields and
 * clears their backgrounds.
 */
package com.dorredor.change.skin.annotation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredor.moa.CommonData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class ChangeSkinUtils {
	
	/**
	 * Static, so listeners added through any instance are shared. A screen removes itself with
	 * removeChangeListener when it is destroyed.
	 */
	static ArrayList<IChangeSkinListener> changeListenerList = new ArrayList<IChangeSkinListener>();
	
	public void addChangeListener(IChangeSkinListener listener){
		changeListenerList.add(listener);
	}
	
	/**
	 * 移除监听（界面关闭时调用；同一界面多次加入的也一并移除）
	 */
	public void removeChangeListener(Object listener){
		changeListenerList.removeAll(Collections.singleton(listener));
	}
	
	/**
	 * 加载assets的资源
	 * @param name
	 * @return
	 */
	public static Drawable getAssetBit(Context con,String name){
		if(con == null){
			return null;
		}else{
			Drawable img = null;
			final AssetManager am = con.getAssets();
			InputStream is = null;
			try {
				// An empty name or a single space gives null, which changSkin then sets as the
				// background, clearing it.
				if(TextUtils.isEmpty(name) || name.equals(" ")){
					return null;
				}else{
					is = am.open(CommonData.curSkin+name);
					if(is != null){
						img = Drawable.createFromStream(is, name);
						is.close();
					}
				}
				
				
			} catch (IOException e) {
				// A missing asset is logged and yields null, so the view's background is cleared
				// rather than left unchanged.
				e.printStackTrace();
				img = null;
			}
			
			return img;
		}
	}
	
	/**
	 * 获取资源的名称
	 * @param con
	 * @param name
	 * @return
	 */
	public static String getAssetBitName(Context con,String name){
		// Builds the same path getAssetBit would open, without opening it.
		try {
			if(con == null){
				return null;
			}else{
				String bitName = null;
				if(TextUtils.isEmpty(name) || name.equals(" ")){
					return null;
				}else{
					bitName = CommonData.curSkin+name;
				}
				return bitName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
		
	}
	
	
	
	/**
	 * 改变皮肤
	 * @param con
	 * @param obj
	 */
	public void changSkin(Context con, Object obj) {
		Class<?> cls = obj.getClass();
		// getFields includes inherited public fields, so BaseActivity's tagged fields are found on
		// any subclass; non-public fields are skipped.
		Field[] fields = cls.getFields();   //通过反射获取该界面的公共变量
		
		for (int i = 0; i < fields.length; i++) {
			ChangeSkin change = fields[i].getAnnotation(ChangeSkin.class);
			if (change != null) {
				String name = change.name();  
				Drawable bit = getAssetBit(con, name);  //获取资源
				
				fields[i].setAccessible(true);
				
				try {
					// A tagged field holding something other than a View throws ClassCastException
					// here, which the catch logs before moving to the next field.
					View view =	(View) fields[i].get(obj);  //获取实际的值
					
					if(view != null){
						Class<?> clsView = view.getClass();
						Method setBgMethod = clsView.getMethod("setBackgroundDrawable", Drawable.class);  //设置方法
						setBgMethod.invoke(view, bit);  //执行方法
					    
						//颜色
						if(view instanceof TextView ||view instanceof EditText){
							Method setTxtCol = clsView.getMethod("setTextColor", int.class);  //设置方法
							// Color.parseColor throws on a malformed or null color; the catch logs
							// it after the background has already been set.
							setTxtCol.invoke(view, Color.parseColor(CommonData.curCol));
						}
						if(view instanceof Button){
							Method setTxtCol = clsView.getMethod("setTextColor", int.class);  //设置方法
							setTxtCol.invoke(view, Color.parseColor(CommonData.curCol));
						}
						
						view.invalidate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Listeners run once per call after all fields, even if some fields failed, and include
		// those added through any instance.
		if(changeListenerList != null && changeListenerList.size()>0){
			for(IChangeSkinListener listener:changeListenerList){
				listener.atferChange();
			}
		}
	}
	
	
	/**
	 * 还原皮肤
	 * @param con
	 * @param obj
	 */
	public void recycleSkin(Context con, Object obj) {
		// Same field walk as changSkin, but each background is set to null and no listener is
		// notified.
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getFields();   //通过反射获取该界面的公共变量
		
		for (int i = 0; i < fields.length; i++) {
			ChangeSkin change = fields[i].getAnnotation(ChangeSkin.class);
			if (change != null) {
				change.name();  
				Drawable bit = null;
				
				fields[i].setAccessible(true);
				
				try {
					View view =	(View) fields[i].get(obj);  //获取实际的值
					
					if(view != null){
						Class<?> clsView = view.getClass();
						Method setBgMethod = clsView.getMethod("setBackgroundDrawable", Drawable.class);  //设置方法
						setBgMethod.invoke(view, bit);  //执行方法
						
						view.invalidate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	
}
