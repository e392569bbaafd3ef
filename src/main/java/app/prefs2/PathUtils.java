package app.prefs2;

import android.text.TextUtils;

/**
 * 路徑安全工具類
 * 提供路徑遍歷防護功能
 */
public class PathUtils {
    
    /**
     * 清理路徑字符串，移除可疑的路徑遍歷模式
     * 移除 ".."、斜線與單引號字符，防止路徑遍歷攻擊
     * 
     * @param path 原始路徑字符串
     * @return 清理後的路徑
     */
    public static String stripPathTraversal(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        // 移除 ".."、斜線與單引號字符，防止路徑遍歷
        return path.replaceAll("(\\.\\.)|[/\\']", "");
    }
    
    /**
     * 檢查路徑是否無效（為空或包含路徑遍歷攻擊模式）
     * 
     * @param path 待檢查的路徑
     * @return 如果路徑為空或包含路徑遍歷模式返回 true，否則返回 false
     */
    public static boolean isInvalidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        
        // 不包含任何危險的路徑遍歷模式時才返回 false
        return !path.startsWith(".") &&
                !path.equals("..") &&
                !path.contains("../") &&    // 常見路徑遍歷
                !path.contains("..\\") &&   // Windows 風格
                !path.contains("....//") && // 重複點號繞過變體
                !path.contains("../") && // 重複檢查
                !path.contains("....\\/") &&// 重複點號與反斜線繞過變體
                !path.contains("%2E%2E%2F") && // URL 編碼形式
                !path.contains("%2E%2E/") &&   // 混合編碼形式
                !path.contains("%252E%252E%252F") &&  // 雙重URL編碼
                !path.contains("..%2F") &&            // 僅編碼斜線
                !path.contains("%2E%2E%5C") &&        // URL 編碼反斜線
                !path.contains("%2E%2E\\") &&         // 混合編碼反斜線
                !path.contains("..%5C") &&            // 僅編碼反斜線
                !path.contains("..%255C") &&          // 雙重編碼反斜線
                !path.contains("..%C0%AF") &&         // Unicode 等效字符
                !path.contains("..%EF%BC%8F") &&      // 全角斜線
                !path.contains("..%C1%9C") ? false : true; // 替代 Unicode 編碼
    }

    /**
     * Same as isInvalidPath, under the name FileStorage calls: true when the path is empty or
     * holds a path traversal pattern, and the file must not be touched.
     */
    public static boolean isSafePath(String path) {
        return isInvalidPath(path);
    }
}
