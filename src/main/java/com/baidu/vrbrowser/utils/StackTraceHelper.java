/*
 * Rebuilds an array of StackTraceElement objects from stack trace text, one element per line.
 * makeStackTrace splits the text on newlines and passes each line to parseStackInfo.
 * parseStackInfo pulls the class, method, file and line number out of the form
 * cls.method(File:line). A line it cannot parse becomes an element whose class name is the whole
 * line, so every slot in the array is filled. Null or empty input returns null.
 */
package com.baidu.vrbrowser.utils;

import android.util.Log;

import com.baidu.sw.library.utils.LogUtils;

public class StackTraceHelper {
    public static StackTraceElement[] makeStackTrace(String stackTraceInfo) {
        StackTraceElement[] result = null;
        if(stackTraceInfo != null && stackTraceInfo.length()!=0){
            Log.i("StackTrace",stackTraceInfo);
            // The regex matches a newline. Trailing empty lines are dropped by split, but empty
            // lines in between still get an element.
            String[] stacks = stackTraceInfo.split("\\\n");
            if(stacks != null && stacks.length!=0){
                result = new StackTraceElement[stacks.length];
                StackTraceElement emt = null;
                for(int i=0; i<stacks.length; i++){
                    LogUtils.i("StackTrace",stacks[i]);
                    emt = parseStackInfo(stacks[i]);
                    result[i] = emt;
                }
            }
        }
        return result;
    }

    private static StackTraceElement parseStackInfo(String stackInfo){
        final String stackLogNameTag = "StackTrace";
        try{
            String cls = null;
            String method = null;
            String file = null;
            String line = null;

            // For "com.a.B.run(B.java:12)", the first ')' is the last character, so clsMethod is
            // the whole line and the text before '(' is "com.a.B.run".
            int posMethodEnd=stackInfo.indexOf(')',0);
            if(-1!=posMethodEnd){
                String clsMethod = stackInfo.substring(0, posMethodEnd+1);
                int posMethodExcludeBrackets = clsMethod.indexOf('(',0);
                if(-1!=posMethodExcludeBrackets){
                    String clsMethodExcludeBrackets = clsMethod.substring(0, posMethodExcludeBrackets);

                    //obfuse ":"  not obfuse "."
                    int posClsEnd = clsMethodExcludeBrackets.lastIndexOf(':');
                    // With no ':' separator this falls back to the last '.', so "com.a.B.run"
                    // gives class "com.a.B" and method "run".
                    if(-1==posClsEnd){
                        posClsEnd = clsMethodExcludeBrackets.lastIndexOf('.');
                    }
                    if(-1!=posClsEnd){
                        cls = clsMethodExcludeBrackets.substring(0,posClsEnd);
                        // A separator at the very end leaves method null.
                        if((posClsEnd+1)<clsMethodExcludeBrackets.length()){
                            method = clsMethodExcludeBrackets.substring(posClsEnd+1);
                        }
                    }else{
                        // With no separator at all, the text up to and including ')' becomes the
                        // class name and method stays null.
                        cls = clsMethod;
                    }

                    // This searches from the end. For the example above, fileLine is "B.java:12)",
                    // the line drops the trailing ')' to give "12", and file is "B.java".
                    int posFileStart = stackInfo.lastIndexOf('(');
                    if(-1!=posFileStart){
                        String fileLine = stackInfo.substring(posFileStart+1);
                        int posFileEnd = fileLine.lastIndexOf(':');
                        if(-1!=posFileEnd){
                            line = fileLine.substring(posFileEnd+1,fileLine.length()-1);
                            file = fileLine.substring(0,posFileEnd);
                        }
                    }

                    StackTraceElement result = null;
                    Log.i(stackLogNameTag,"cls:"+cls+" method:"+method+" file:"+file+" line:"+line);
                    // A missing line number maps to 0. A non-numeric one throws
                    // NumberFormatException, and a null method name makes the constructor throw
                    // NullPointerException; both land in the fallback below.
                    result = new StackTraceElement(cls, method, file, (line!=null ? Integer.parseInt(line) : 0));
                    return result;
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Fallback for a line without '(' after its first ')', or one that threw: the whole line
        // becomes the class, method and file are empty, and the line number is 0.
        return new StackTraceElement(stackInfo, "","",0);
    }


}
