/*
 * Builds a speech grammar from the instruction groups held in InstructionManager and writes it to
 * baidu/speech.bsg on external storage. Each group index i, from 0 up to getAva(), becomes slots
 * firstfrag<i> and secondfrag<i> listing its distinct first and second phrase fragments. Each
 * group also gets a regex rule, grammar lines and plain-text summaries. formContent gathers all of
 * these into one JSON object that writeFile serialises, so instructions must be inserted before
 * writeFile runs.
 */
package com.baidu.sw.speaker;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GramarFile {

    /**
     * These are slot-name prefixes with the group index appended, e.g. firstfrag0.
     * InstructionManager.jsonCmd reads the index back after these 9 characters.
     */
    private static String firstPre = "firstfrag";
    private static String secondPre = "secondfrag";

    public static void writeFile() {
        JSONObject result = formContent();
        String content = null;
        try {
            content = result.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/";
        File dirFile = new File(path);
        // mkdir creates only the last directory, so the storage root must already exist.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        try {
            // After URL-encoding, a newline is inserted after each encoded '{' and a space after
            // each ':', and parentheses are restored as literal characters.
            content = Uri.encode(content);
            content = content.replace("%7B","%7B%0A");
            content = content.replace("%3A","%3A%20");
            content = content.replace("%28","(");
            content = content.replace("%29",")");
            // The stream is opened without append, so each call replaces the previous file;
            // finally closes it even when the write fails.
            FileOutputStream outf = new FileOutputStream(path + "speech.bsg");
            try {
                outf.write(content.getBytes());
            } finally {
                outf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/speech.bsg";
    }
    public static String getAssetPath() {
        return "asset:///baidu_speech_grammar.bsg";
    }
    private static JSONObject getSlots() throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0;i < InstructionManager.getAva();i++) {
            List<String[]> one = InstructionManager.getAll(i);
            JSONArray firstList = new JSONArray();
            JSONArray secondList = new JSONArray();
            Set<String> firstTemp = new HashSet<>();
            Set<String> secondTemp = new HashSet<>();
            // Side sets skip duplicates while keeping first-seen order. For example, entries
            // open/video and open/music give firstfrag0 [open] and secondfrag0 [video, music].
            for (String[] item:one) {
                if (!firstTemp.contains(item[0])) {
                    firstList.put(item[0]);
                    firstTemp.add(item[0]);
                }
                if (!secondTemp.contains(item[1])) {
                    secondList.put(item[1]);
                    secondTemp.add(item[1]);
                }
            }
            result.put(firstPre + i, firstList);
            result.put(secondPre + i, secondList);
        }
        return result;
    }
    /**
     * For the example above this gives ^(open)(video|music)$. Alternatives come out in HashSet
     * order, and the index needs at least one entry because it.next() is called unconditionally.
     */
    private static String getPattern(int index) {
        List<String[]> one = InstructionManager.getAll(index);
        Set<String> first = new HashSet<>();
        Set<String> second = new HashSet<>();
        for (int i = 0; i < one.size(); i++) {
            first.add(one.get(i)[0]);
            second.add(one.get(i)[1]);
        }
        String result = "^(";
        Iterator<String> it = first.iterator();
        result += it.next();
        while (it.hasNext()) {
            result +=  "|" + it.next();
        }
        result += ")(";
        it = second.iterator();
        result += it.next();
        while (it.hasNext()) {
            result +=  "|" + it.next();
        }
        result += ")$";
        return result;
    }
    private static JSONObject getRules() throws JSONException {
        JSONObject result = new JSONObject();
        for (int i = 0;i < InstructionManager.getAva();i++) {
            JSONArray one = new JSONArray();
            JSONObject only = new JSONObject();
            only.put("origin", "<" + firstPre + i + "><" + secondPre + i + ">");
            only.put("pattern", getPattern(i));
            JSONArray group = new JSONArray();
            group.put(firstPre + i);
            group.put(secondPre + i);
            only.put("groups", group);
            one.put(only);
            // The key joins both slot names, e.g. firstfrag0.secondfrag0, and maps to a
            // one-element rule array.
            result.put(firstPre + i + "." + secondPre + i, one);
        }
        return result;
    }
    private static String getGrammar() {
        StringBuilder firstPart = new StringBuilder();
        StringBuilder secondPart = new StringBuilder();
        for (int i = 0;i < InstructionManager.getAva(); i++) {
            Set<String> firstTemp = new HashSet<>();
            Set<String> secondTemp = new HashSet<>();
            List<String[]> one = InstructionManager.getAll(i);
            firstPart.append("<" + firstPre + i + "> = ");
            for (String[] item:one) {
                if (!firstTemp.contains(item[0])) {
                    firstPart.append(item[0] + "| \n");
                    firstTemp.add(item[0]);
                }
            }
            // This swaps the trailing "| " for ";" but keeps the newline, so "open| \nplay| \n"
            // becomes "open| \nplay;\n".
            firstPart.replace(firstPart.length() - 3, firstPart.length() - 1,";");
            firstPart.append("<" + secondPre + i + "> = ");
            for (String[] item:one) {
                if (!secondTemp.contains(item[1])) {
                    // Second-fragment definitions also go into firstPart, so every slot definition
                    // comes before the fixed entries and the per-group expansions appended at the
                    // end.
                    firstPart.append(item[1] + "| \n");
                    secondTemp.add(item[1]);
                }
            }
            firstPart.replace(firstPart.length() - 3, firstPart.length() - 1,";");
            // 以下为第二部分
            secondPart.append("( <" + firstPre + i + "><" + secondPre + i + "> )\n");
            // Each group is listed twice: alone and after the wakeup placeholder.
            secondPart.append("( <_wakeup><" + firstPre + i + "><" + secondPre + i + "> )\n");
        }
        String result = firstPart.toString();
        // The fixed default and wakeup-placeholder definitions and the scene-0 header sit between
        // the slot definitions and the per-group expansions.
        result += "<auto_create_node> = 词条默认值;\n" +
                "<_wakeup> = 唤醒词占位符;\n" +
                "\n\n_SCENE_ID_ 0\n\n" +
                "( <auto_create_node> )\n\n" +
                "( <_wakeup><auto_create_node> )\n\n";
        result += secondPart.toString();
        return result;
    }
    private static String originSlots() {
        StringBuilder result = new StringBuilder();
        for (int i = 0;i < InstructionManager.getAva();i++) {
            List<String[]> one = InstructionManager.getAll(i);
            Set<String> firstTemp = new HashSet<>();
            Set<String> secondTemp = new HashSet<>();
            result.append(firstPre + i + " = ");
            for (String[] item:one) {
                if (!firstTemp.contains(item[0])) {
                    result.append(item[0] + ",");
                    firstTemp.add(item[0]);
                }
            }
            // Turns the trailing comma into a newline, giving lines such as secondfrag0 =
            // video,music.
            result.replace(result.length() - 1,result.length(),"\n");
            result.append(secondPre + i + " = ");
            for (String[] item:one) {
                if (!secondTemp.contains(item[1])) {
                    result.append(item[1] + ",");
                    secondTemp.add(item[1]);
                }
            }
            result.replace(result.length() - 1,result.length(),"\n");
        }
        return result.toString();
    }

    private static String originRules() {
        String result = "";
        for (int i = 0;i < InstructionManager.getAva();i++) {
            // Adds one line per group, e.g. firstfrag0.secondfrag0 = <firstfrag0><secondfrag0>.
            result += firstPre + i + "." + secondPre + i + " = <" + firstPre + i + "><" + secondPre + i + ">\n";
        }
        return result;
    }

    private static JSONObject formContent() {
        JSONObject result = new JSONObject();
        // A JSONException stops at the failing key, so the returned object holds only the sections
        // added before it.
        try {
            result.put("version","0.1");
            result.put("slots",getSlots());
            result.put("rules",getRules());
            result.put("grammar",getGrammar());
            result.put("origin_slots",originSlots());
            result.put("origin_rules",originRules());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
