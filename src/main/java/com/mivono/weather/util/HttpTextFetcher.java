/*
 * Fetches a URL and returns the whole response body as one string. It returns null when the
 * request fails, the body is empty or the body is the literal text "null".
 */
package com.mivono.weather.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpTextFetcher {
    /** Base URL of the app's API host; weather and news paths are appended to it. */
    public static final String API_HOST = "http://api.example/";

    /**
     * Lines are joined without separators, so the response's line breaks are lost, and each line
     * is also printed to standard output. Any exception is printed and leaves the result null.
     */
    public static String fetchText(String url){
        PrintWriter out = null;
        BufferedReader in = null;
        String result = null;
        try{
            URL realUrl = new URL(url);
            //打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            //设置通用的请求属性
            conn.setRequestProperty("accept","*/*");
            conn.setRequestProperty("connection","Keep-Alive");
            conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            //允许输出和输入
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.flush();
            //获得URLConnection对象对应的输入流
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            //获取响应
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = in.readLine()) != null){
                buffer.append(line);
                System.out.println(line);
            }
            if(buffer.length()>0&&!"null".equals(buffer.toString())&&!"".equals(buffer.toString())){
                result = buffer.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try{
                if(out!=null){
                    out.close();//关闭打印流
                }
                if(in!=null){
                    in.close();//关闭输入流
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
