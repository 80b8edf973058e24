/*
 * Posts one NeedUploadItem to the server as a form with its business id, type and file, and
 * reports the outcome to the listener given to setOnUpload. The listener must be set before
 * uploadFile is called, since both callbacks call it directly.
 */
package com.dorredor.moa.utils;

import com.dorredor.moa.CommonData;
import com.dorredor.moa.mywork.beans.NeedUploadItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class UploadFileUtils {

    OnUploadListener listener;

    public void setOnUpload(OnUploadListener listener) {
        this.listener = listener;
    }

    /**
     * 上传文件到服务器
     *
     * @param item 需要上传的文件
     */
    public void uploadFile(final NeedUploadItem item) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", item.getBussId());
        params.addBodyParameter("type", item.getType() + "");
        // getFileName is used as the full path of the file to send.
        File file = new File(item.getFileName());
        params.addBodyParameter("file", file);
        // The timeout is in milliseconds, so 100 * 1000 allows 100 seconds.
        http.configTimeout(100 * 1000);
        String url = CommonData.SERVER_SYSTEM_PREFIX_URL + "uploadPic.action";
        XJLogUtils.logE("url=" + url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String resultStr = arg0.result;
                // The response is passed through AnalysisUtils.removeJsonP before it reaches the
                // listener. The item goes along with it, so callers can tell which upload
                // finished.
                resultStr = AnalysisUtils.removeJsonP(resultStr);
                listener.onUploadSuccess(resultStr, item);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                XJLogUtils.logE("msg=" + arg1);
                // On failure the listener gets the library's message string and the same item, so
                // it can be queued or retried.
                listener.onUploadFail(arg1, item);
            }
        });

    }
}
