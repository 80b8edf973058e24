// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Query-string parameters, form fields and files; a File field makes the body multipart. */
public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public List<String[]> getQueryStringParams() {
        return queryParams;
    }

    /** Pairs of name and value, the value a String (may be null) or a File. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public boolean isMultipart() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) return true;
        }
        return false;
    }
}
