package speechengine;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the speech recognition engine under com.baidu.sw.speaker.SpeechServant, which
 * can't be had. It hears no microphone: hear() takes the spoken phrase as text. A listening engine
 * matches the phrase against the rules of its grammar file (as GramarFile writes it) and reports
 * a match as {"result":{"_results":{"firstfragN":"...","secondfragN":"..."}}}.
 */
public class SpeechEngine {

    public interface Listener {
        void onResult(String json);
    }

    private static final List<SpeechEngine> listening = new CopyOnWriteArrayList<>();

    private final JSONObject rules;
    private final Listener listener;

    public SpeechEngine(String grammarPath, Listener listener) throws IOException, JSONException {
        String content = new String(Files.readAllBytes(Paths.get(grammarPath)), StandardCharsets.UTF_8);
        this.rules = new JSONObject(Uri.decode(content)).getJSONObject("rules");
        this.listener = listener;
    }

    public void start() {
        listening.add(this);
    }

    public void stop() {
        listening.remove(this);
    }

    /** Stands in for the microphone: every listening engine hears the phrase. */
    public static void hear(String phrase) throws JSONException {
        for (SpeechEngine engine : listening) {
            engine.recognize(phrase);
        }
    }

    private void recognize(String phrase) throws JSONException {
        Iterator<String> names = rules.keys();
        while (names.hasNext()) {
            JSONArray alternatives = rules.getJSONArray(names.next());
            for (int i = 0; i < alternatives.length(); i++) {
                JSONObject rule = alternatives.getJSONObject(i);
                Matcher matcher = Pattern.compile(rule.getString("pattern")).matcher(phrase);
                if (matcher.matches()) {
                    JSONArray groups = rule.getJSONArray("groups");
                    JSONObject slots = new JSONObject();
                    for (int g = 0; g < groups.length(); g++) {
                        slots.put(groups.getString(g), matcher.group(g + 1));
                    }
                    listener.onResult(new JSONObject().put("result",
                            new JSONObject().put("_results", slots)).toString());
                    return;
                }
            }
        }
    }
}
