/*
 * Trims an EditText's text in place toward a decimal with at most intMaxLength integer digits and
 * two fraction digits, keeping the cursor inside the new text. The text and cursor are held in
 * static fields shared by all calls.
 */
package com.alrolio.tftc.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.EditText;

public class EditTextUtil {
    private static String temp;
    private static int index;

    @SuppressLint("SetTextI18n")
    public static void filterDecimalInput(EditText et, int intMaxLength) {
        temp = et.getText().toString();
        //第一个字符是“.”，清空输入
        if(temp.length() == 1 && TextUtils.equals(temp.substring(0, 1), ".")){
            et.setText("");
            return;
        }
        //第一个字符是“0”，并且第二个字符不是“.”，则只保留第一个字符“0”
        if(temp.length() > 1 && TextUtils.equals(temp.substring(0, 1), "0") && !TextUtils.equals(temp.substring(1, 2), ".")){
            et.setText(temp.substring(0, 1));
            et.setSelection(et.length());
            return;
        }
        String[] arr = temp.split("\\.");
        if(arr.length == 2){
            //小数最多保留两位
            if(arr[1].length() > 2){
                index = et.getSelectionEnd();
                // Cuts after two fraction digits, so "1.234" becomes "1.23".
                et.setText(temp.substring(0, arr[0].length()+1+2));
                et.setSelection(index > et.length() ? et.length():index);
            }
            if(arr[0].length() > intMaxLength){
                index = et.getSelectionEnd();
                // Drops the character at index intMaxLength, so with a limit of 3, "1234.5"
                // becomes "123.5".
                et.setText(temp.substring(0, intMaxLength) + temp.substring(intMaxLength+1));
                et.setSelection(index > intMaxLength ? intMaxLength : index);
            }
        }else{
            if(et.length() > intMaxLength){
                if(temp.contains(".")){
                    // Reached with a trailing dot or with several dots, as in "1234." (split drops
                    // the empty tail); such text is left unchanged.
                    return;
                }
                index = et.getSelectionEnd();
                et.setText(temp.substring(0, intMaxLength));
                et.setSelection(index > intMaxLength ? intMaxLength : index);
            }
        }
    }
}
