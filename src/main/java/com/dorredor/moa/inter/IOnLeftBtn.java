/*
 * One-method callback an anonymous class can implement for the title bar.
 */
package com.dorredor.moa.inter;

/**
 * 标题栏左键事件，设置后代替默认的关闭界面
 */
public interface IOnLeftBtn {
	void OnLeftBtn();
}
