/*
 * One-method callback with no arguments or result, set for the right button.
 */
package com.dorredor.moa.inter;

/**
 * 标题栏右键事件
 */
public interface IOnRightBtn {
	void OnRightBtn();
}
