package com.baidu.sw.speaker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps every concatenated first+second phrase to the index of the insert call that added it.
 */
public class InstructionManager {
    private static Map<String , Integer> translator = new HashMap<>();

    private static Map<String , Integer> cutAt = new HashMap<>(); // 每条指令中第一段的长度

    private static int nowMax = 0; // 记录当前最大容量

    public static Set<String> firstFrag = new HashSet<>();

    public static int getAva() {
        return nowMax;
    }
    /**
     * Both arguments hold '#'-separated alternatives and every combination is mapped, e.g.
     * ("open#turn on", "light") maps "openlight" and "turn onlight" to the same index. A
     * combination inserted again moves to the newer index.
     */
    public static void insert(String firstContent,String secondContent) {
        String[] firstSplit = firstContent.split("#");
        String[] secondSplit = secondContent.split("#"); // 在将其拆分成多段用于索引和检索
        for (int i = 0;i < firstSplit.length;i++) {
            firstFrag.add(firstSplit[i]);
            for (int j = 0;j < secondSplit.length;j++) {
                translator.put(firstSplit[i] + secondSplit[j],nowMax);
                cutAt.put(firstSplit[i] + secondSplit[j],firstSplit[i].length());
            }
        }
        nowMax++;
    }
    public static List<String[]> getAll(int index) {
        List<String[]> result = new LinkedList<>();
        for (Map.Entry<String , Integer> item:translator.entrySet()) {
            if (item.getValue() == index) {
                String inst = item.getKey();
                int cut = splitInstruction(inst);
                String first = inst.substring(0,cut);
                String second = inst.substring(cut,inst.length());
                result.add(new String[] {first,second});
            }
        }
        return result;
    }
    /**
     * Cuts at the length of the first phrase recorded by insert for this key; otherwise at the
     * first firstFrag entry, in set order, that the key starts with.
     */
    private static int splitInstruction(String instruction) {
        Integer known = cutAt.get(instruction);
        if (known != null) {
            return known;
        }
        for (String item:firstFrag) {
            if (instruction.startsWith(item)) {
                return item.length();
            }
        }
        return -1;
    }

    /**
     * An unknown phrase has no mapping and gives -1, as jsonCmd does for a result it can't read.
     */
    public static int resultCmd(String result) {
        Integer cmd = translator.get(result);
        return cmd != null ? cmd : -1;
    }

    public static int jsonCmd(String json) {
        int result = -1;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject resultObject = root.getJSONObject("result");
            JSONObject results = resultObject.getJSONObject("_results");
            Iterator<String> it = results.keys();
            // The first key must be "firstfrag" (9 characters) followed only by digits, e.g.
            // firstfrag3 gives 3. JSON errors, a non-numeric tail or an empty object return -1.
            String fragName = it.next();
            String left = fragName.substring(9,fragName.length());
            result = Integer.parseInt(left);
        } catch (JSONException | NumberFormatException | NoSuchElementException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * After clearing, the next insert gets index 0 again.
     */
    public static void clearAll() {
        translator.clear(); // 清空所有
        cutAt.clear();
        nowMax = 0;
        firstFrag.clear();
    }

}
