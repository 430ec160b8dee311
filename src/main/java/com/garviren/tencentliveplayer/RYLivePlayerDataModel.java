/*
 * Turns native recording results and player settings into values for the script side, and moves
 * files it produces into a document directory. The lazily created shared instance holds docPath,
 * so setPath must run before jsRecordResult, jsFileWithPath or jsImage build any paths.
 * jsRecordResult uses jsFileName to get each file's bare name, then jsFileWithPath to move the
 * file under "livePlayer/record/", and reports it as a "_doc/"-prefixed path. The hy* and
 * jsRecordResultCode mappers return -1 for any input they do not list.
 */
package com.garviren.tencentliveplayer;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RYLivePlayerDataModel {
  public static RYLivePlayerDataModel instance;
  private String docPath;

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static RYLivePlayerDataModel getInstance() {
    if (instance == null) {
      instance = new RYLivePlayerDataModel();
    }
    return instance;
  }

  /**
   * 设置沙盒路径
   *@param path {string}
   */
  void setPath(String path) {
    docPath = path;
  }


  /**
   * 处理录制结果
   */
  JSONObject jsRecordResult(TXRecordCommon.TXRecordResult result) {
    String videoPathConvert = "";
    String videoPath = "";
    JSONObject recordResultDict = new JSONObject();
    // A null or empty video path skips the move, so "videoPath" in the result is an empty string.
    if (result.videoPath != null && result.videoPath.length() > 0) {
      // For example "/cache/rec/v1.mp4" becomes "livePlayer/record/v1.mp4".
      videoPath = "livePlayer/record/" + this.jsFileName(result.videoPath);
      // Empty when the move fails, so the caller gets "" rather than a stale path.
      videoPathConvert = this.jsFileWithPath(result.videoPath, videoPath);
    }
    String coverPath = "";
    String coverPathConvert = "";
    if (result.coverPath != null && result.coverPath.length() > 0) {
      coverPath = "livePlayer/record/" + this.jsFileName(result.coverPath);
      coverPathConvert = this.jsFileWithPath(result.coverPath, coverPath);
    }
    // The native code is translated, for example -1 becomes 1.
    recordResultDict.put("retCode", this.jsRecordResultCode(result.retCode));
    recordResultDict.put("descMsg", result.descMsg);
    recordResultDict.put("coverImage", coverPathConvert);
    recordResultDict.put("videoPath", videoPathConvert);
    return recordResultDict;
  }

  /**
   *获取文件名
   *@param  {string} output
   *@return  {string }
   */
  String jsFileName(String output) {
    // With no "/", lastIndexOf gives -1 and substring(0) returns the whole string unchanged.
    int rangeLoc = output.lastIndexOf("/");
    return output.substring(rangeLoc + 1);
  }

  /**
   * 将文件移动到docPath下，用于输出
   *@param  {String} path
   *@param output  {String}
   *@return  {String }
   */
  String jsFileWithPath(String path, String output) {
    //要移动到的路径
    String filePath = docPath + "/" + output;
    File outputFile = new File(filePath);
    File directoryFile = outputFile.getParentFile();
    // Creates any missing folders under docPath so the rename has a destination directory.
    if (!directoryFile.exists()) {
      directoryFile.mkdirs();
    }
    // Clears an earlier file of the same name before the rename.
    if (outputFile.exists()) {
      outputFile.delete();
    }
    File file = new File(path);
    //完成移动
    Boolean success = file.renameTo(outputFile);
    String convertedPath = "";
    if (success) {
      // For example output "livePlayer/record/v1.mp4" gives "_doc/livePlayer/record/v1.mp4".
      convertedPath = "_doc/" + output;
    }
    return convertedPath;
  }

  /**
   * 保存图片及地址转换
   *@param image
   *@param output  {string} 保存路径（按扩展名选择格式）
   *@return  {string} （_doc路径，失败返回空字符串）
   */
  String jsImage(Bitmap image, String output) {
    String imagePath = "";
    String storePath = docPath + "/" + output;
    File outputFile = new File(storePath);
    File directoryFile = outputFile.getParentFile();
    if (!directoryFile.exists()) {
      directoryFile.mkdirs();
    }
    if (outputFile.exists()) {
      outputFile.delete();
    }
    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
      // "jpeg" and "jpg" suffixes choose JPEG; any other suffix, or none, is saved as PNG.
      String targetSuffix = output.substring(output.lastIndexOf(".")+1);
      Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
      if (targetSuffix.equalsIgnoreCase("jpeg") || targetSuffix.equalsIgnoreCase("jpg")) {
        compressFormat = Bitmap.CompressFormat.JPEG;
      } else if (targetSuffix.equalsIgnoreCase("png")) {
        compressFormat = Bitmap.CompressFormat.PNG;
      }
      // Quality 100 is the highest JPEG setting; PNG output is lossless and does not use it.
      image.compress(compressFormat, 100, outputStream);
      outputStream.flush();
      outputStream.close();
      imagePath = "_doc/" + output;
    } catch (IOException e) {
      e.printStackTrace();
      imagePath = "";
    }
    return imagePath;
  }


  /**
   *转换录屏结果值
   *@param {number} code
   *@returns {number}
   */
  private int jsRecordResultCode(int code) {
    // Maps 0 to 0, -1 to 1 and -2 to 2; any other code, such as -3, stays -1.
    int jsCode = -1;
    if (code == 0) {
      jsCode = 0;
    } else if (-1 == code) {
      jsCode = 1;
    } else if (-2 == code) {
      jsCode = 2;
    }
    return jsCode;
  }

  /**
   *音频输出类型
   *@param  headset {number}
   *@return  {number}
   */
  int hyAudioRoute(int headset) {
    // Only 0 and 1 pass through unchanged; any other value gives -1.
    int route = -1;
    switch (headset) {
      case 0:
        route = 0;
        break;
      case 1:
        route = 1;
        break;
    }
    return route;
  }

  /**
   * 录屏类型（只有视频录制）
   *@param  type  {number} 录屏类型
   *@return
   */
  public int hyRecordType(int type) {
    // Only type 1 is accepted; every other value yields -1.
    int recordType = -1;
    switch (type) {
      case 1:
        recordType = 1;
        break;
    }
    return recordType;
  }

  /**
   *填充模式转换
   *@param  hyMode  {number} 填充模式
   *@return
   */
  int hyRenderMode(int hyMode) {
    int renderMode = -1;
    switch (hyMode) {
      case 0:
        renderMode = 0;
        break;
      case 1:
        renderMode = 1;
        break;
    }
    return renderMode;
  }

  /**
   *画幅调整转换
   *@param  mode  {number} 适应模式值
   *@return
   */
  int hyRenderRotation(int mode) {
    // Maps modes to clockwise degrees: 0→0, 1→270, 2→180, 3→90; other modes give -1.
    int renderRotation = -1;
    switch (mode) {
      case 0:
        renderRotation = 0;
        break;
      case 1:
        renderRotation = 270;
        break;
      case 2:
        renderRotation = 180;
        break;
      case 3:
        renderRotation = 90;
        break;
    }
    return renderRotation;
  }

}
