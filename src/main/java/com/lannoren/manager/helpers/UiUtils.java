package com.lannoren.manager.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers of the screens: the title/caption rows of the details lists, toasts, the keyboard.
 */
public class UiUtils {

    private static final String TAG = "Manager";

    public static void logIfDebugging(Object object) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.valueOf(object));
        }
    }

    public static void setKeyboardVisibility(boolean visible, View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A row for a SimpleAdapter bound to the keys "title" and "caption".
     */
    public static HashMap<String, String> createItem(String title, String caption) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("title", title);
        item.put("caption", caption);
        return item;
    }

    /**
     * Adds the row only when the value is not empty.
     */
    public static void addNotEmptyItem(List<? super HashMap<String, String>> list, String title, String value) {
        if (!TextUtils.isEmpty(value)) {
            list.add(createItem(title, value));
        }
    }

    public static String capitalize(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
