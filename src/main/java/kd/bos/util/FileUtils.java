/*
 * Rejects file paths that contain a parent-directory segment and returns every other path
 * unchanged.
 */
package kd.bos.util;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 检测文件路径的合法性：合法路径原样返回，null返回null，含".."上级目录的路径抛出异常
     */
    public static String checkFileUrl(String fileUrl) {
        if (fileUrl == null) {
            return null;
        }
        // Splits on both slash and backslash, so only a whole ".." segment fails. For example,
        // "a/../b" and "a\..\b" throw, while "a..b/c" passes.
        for (String part : fileUrl.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("The file path is illegal! path:" + fileUrl);
            }
        }
        return fileUrl;
    }
}
