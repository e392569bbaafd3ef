/*
 * Saves a SharedPreferences.Editor with apply() when the platform has it, found by reflection, and
 * with the synchronous commit() otherwise.
 */
package app.prefs2;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
	// 使用反射機制調用 SharedPreferences.Editor#apply() 方法
	private static final Method applyMethod = findApplyMethod();
	
	/**
	 * Falls back to commit() when apply is missing or the reflective call fails; other exceptions
	 * from invoke propagate.
	 */
	public static void applyEditor(SharedPreferences.Editor editor) {
		try {
			if (applyMethod != null) {
				applyMethod.invoke(editor);
				return;
			}
		} catch (InvocationTargetException e) {
			// fallthrough
		} catch (IllegalAccessException e) {
			// fallthrough
		}
		editor.commit();
	}
	
	/**
	 * Looked up once when the class loads; null makes every applyEditor call commit.
	 */
	private static Method findApplyMethod() {
		try {
			Class<?> cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException ex) {
			
		}
		return null;
	}
}
