/*
 * Asks a remote HTTP service to authorise a key and then to supply a play URL, using blocking
 * OkHttp GET requests. checkAuth stores the returned "appid" in the shared instance, and
 * getPlayUrlWithParam later sends it as the "info" parameter, so checkAuth has to run first. Both
 * methods print any failure and fall back to a default result instead of throwing.
 */
package com.garviren.tencentliveplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYLivePlayerUtils {
  /**
   * The base URL comes from the "ryliveplayer.authUrl" system property, or the default when it is
   * unset.
   */
  private String authUrl = System.getProperty("ryliveplayer.authUrl", "https://auth-service.example");
  public static RYLivePlayerUtils instance;

  private String appId = "";

  public static RYLivePlayerUtils getInstance() {
    if (instance == null) {
      instance = new RYLivePlayerUtils();
    }
    return instance;
  }

  public Boolean checkAuth(String path,JSONObject params){
    Boolean res = false;
    // Without "key" or "packageName" no request is sent and the result is false.
    if(!params.containsKey("key") || !params.containsKey("packageName")){
      return res;
    }
    String key = params.getString("key");
    String packageName = params.getString("packageName");
    String module = params.getString("module");
    final String destUrl = authUrl+path+"?key="+key+"&packageName="+packageName+"&module="+module;
    OkHttpClient client2 = new OkHttpClient(); // 创建HTTP客户端
    Request request2 = new Request.Builder().url(destUrl).build(); // 创建GET请求
    try
    {
      // execute() blocks the calling thread until the response arrives.
      Response response1 = client2.newCall(request2).execute(); // 发送请求
      JSONObject resDic = JSON.parseObject(response1.body().string());
      // Yields null, not false, when the response has no "status" field.
      res = resDic.getBoolean("status");
      // Overwritten whenever the body parses, even when status is false.
      appId = resDic.getString("appid");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

  public String getPlayUrlWithParam(String path,JSONObject params){
    // An empty appId is sent when checkAuth has never read an "appid".
    String url = authUrl+path+"?info="+appId;
    if(params.containsKey("streamName")){
      url = url+"&streamName="+params.getString("streamName");
    }
    if(params.containsKey("time")){
      url = url+"&time="+params.getIntValue("time");
    }
    String res = "";
    OkHttpClient client2 = new OkHttpClient(); // 创建HTTP客户端
    Request request2 = new Request.Builder().url(url).build(); // 创建GET请求
    try
    {
      Response response1 = client2.newCall(request2).execute();
      String result = response1.body().string();
      JSONObject resDic = JSON.parseObject(result);
      // On any failure the method returns "".
      res = resDic.getString("url");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return res;
  }

}
