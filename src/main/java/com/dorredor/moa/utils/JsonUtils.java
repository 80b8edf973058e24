/*
 * Reads and writes whole text files that hold JSON data, using buffered file streams. Errors are
 * printed and swallowed. A failed read therefore gives an empty or partial string, and a failed
 * write gives the caller no signal.
 */
package com.dorredor.moa.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JsonUtils {
    /**
     * 读取本地JSON文件
     */
    public static String readJson(String jsonPath) {
        File file = new File(jsonPath);
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            br = new BufferedReader(new FileReader(file));
            String temp = null;
            // readLine drops line breaks, so a multi-line file comes back as one line; a missing
            // file returns an empty string.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 把JSON数据写到文件
     */
    public static void writeJson(String jsonPath, Object json, String fileName) {
        // The path is plain concatenation, so jsonPath needs its own trailing separator: "/data/"
        // plus "user" gives /data/user.json.
        File file = new File(jsonPath + fileName + ".json");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bw = null;
        try {
            // FileWriter opened without append replaces the whole file with json.toString(); a
            // null json throws before anything is written.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(json.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
