package com.baidu.vrbrowser2d.utils;

import android.util.Log;

import com.baidu.sw.library.utils.LogUtils;

public class StackTraceHelper {

    public static StackTraceElement[] makeStackTrace(String stackTraceInfo) {
        StackTraceElement[] result = null;
        if (stackTraceInfo == null || stackTraceInfo.length() == 0) {
            return null;
        }
        Log.i("StackTrace", stackTraceInfo);
        String[] stacks = stackTraceInfo.split("\\\n");
        // Text made only of newlines, such as "\n\n", splits into an empty array because split
        // drops trailing empty strings, so it returns null too.
        if (stacks.length == 0) {
            return null;
        }
        result = new StackTraceElement[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            LogUtils.i("StackTrace", stacks[i]);
            StackTraceElement emt = parseStackInfo(stacks[i]);
            result[i] = emt;
        }
        return result;
    }

    private static StackTraceElement parseStackInfo(String stackInfo) {
        try {
            int posMethodEnd = stackInfo.indexOf(')', 0);
            if (-1 == posMethodEnd) {
                return new StackTraceElement(stackInfo, "", "", 0);
            }

            // "#0 ndk2d::ApplyExpression() (...)"
            // =>
            // "#0 ndk2d::ApplyExpression()"
            String clsMethod = stackInfo.substring(0, posMethodEnd
                    + 1);

            // "#0 ndk2d::ApplyExpression()"
            // => "#0 ndk2d::ApplyExpression"
            int posMethodExcludeBrackets = clsMethod.indexOf('(', 0);
            if (-1 == posMethodExcludeBrackets) {
                return new StackTraceElement(stackInfo, "", "", 0);
            }
            String clsMethodExcludeBrackets = clsMethod.substring(0, posMethodExcludeBrackets);
            String cls = null;
            String method = null;
            // Split at the last ':' (native) or '.' (Java); the method part drops its brackets
            int posClsEnd = clsMethodExcludeBrackets.lastIndexOf(':');
            // For "#0 ndk2d::ApplyExpression()" the last ':' gives cls "#0 ndk2d:" and method
            // "ApplyExpression".
            if (-1 == posClsEnd) {
                //Java
                posClsEnd = clsMethodExcludeBrackets.lastIndexOf('.');
                if (-1 != posClsEnd) {
                    cls = clsMethodExcludeBrackets.substring(0, posClsEnd);
                    if ((posClsEnd + 1) < clsMethodExcludeBrackets.length()) {
                        method = clsMethodExcludeBrackets.substring(posClsEnd + 1);
                    }
                } else {
                    // With neither ':' nor '.', the class is everything up to and including the
                    // first ')', and the method stays null.
                    cls = clsMethod;
                }
            } else {
                //Native
                cls = clsMethodExcludeBrackets.substring(0, posClsEnd);
                if ((posClsEnd + 1) < clsMethodExcludeBrackets.length()) {
                    method = clsMethodExcludeBrackets.substring(posClsEnd + 1);
                }
            }

            String file = null;
            String line = null;
            // The text after the last '(' is expected to be "file:line)"
            int posFileStart = stackInfo.lastIndexOf('(');
            if (-1 != posFileStart) {
                String fileLine = stackInfo.substring(posFileStart + 1);
                // "Foo.java:12)" => file "Foo.java", line "12"
                int posFileEnd = fileLine.lastIndexOf(':');
                if (-1 != posFileEnd) {
                    // The last character is dropped as the closing ')'; a non-numeric rest makes
                    // Integer.parseInt throw, which ends in the fallback below.
                    line = fileLine.substring(posFileEnd + 1, fileLine.length() - 1);
                    file = fileLine.substring(0, posFileEnd);
                }
            }

            Log.i("StackTrace", "cls:" + cls + " method:" + method + " file:" + file + " line:" + line);
            // A null method makes this constructor throw NullPointerException, which the catch
            // also turns into the fallback element.
            return new StackTraceElement(cls, method, file, line == null ? 0 : Integer.parseInt(line));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new StackTraceElement(stackInfo, "", "", 0);
    }

}
