/*
 * Callback run by ChangeSkinUtils.changSkin after a screen's tagged views are reskinned.
 */
package com.dorredor.change.skin.annotation;

public interface IChangeSkinListener {
	
	public void atferChange();
}
