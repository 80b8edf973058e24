/*
 * Receives the outcome of a file upload: the server result or the error message, together with the
 * item that was sent.
 */
package com.dorredor.moa.utils;

import com.dorredor.moa.mywork.beans.NeedUploadItem;

public interface OnUploadListener {
    public static final int TYPE_CAR_BEGIN = 1001;
    public static final int TYPE_CAR_END = 1002;

    public void onUploadSuccess(String result, NeedUploadItem item);

    public void onUploadFail(String error, NeedUploadItem item);
}
