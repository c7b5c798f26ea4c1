/*
 * Immutable notification holding an id, a target, a title and content, built either from a JSON
 * object or from plain values. toJson writes the same four keys the JSON constructor reads, so a
 * notification survives a round trip through JSON.
 */
package arc.haldun.database.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    private final int id;
    private final int target;
    private final String title;
    private final String content;

    /**
     * getInt and getString throw JSONException when a key is missing or has the wrong type, and
     * that exception reaches the caller.
     */
    public Notification(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.target = json.getInt("target");
        this.title = json.getString("title");
        this.content = json.getString("content");
    }

    public Notification(int id, int target, String title, String content) {
        this.id = id;
        this.target = target;
        this.title = buildString(title);
        this.content = buildString(content);
    }

    private String buildString(String string) {
        // Calling toString on a String returns the same string, so a null title or content makes
        // the value constructor throw NullPointerException.
        return string.toString();
    }


    public int getId() {
        return id;
    }

    public int getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("target", target);
            json.put("title", title);
            json.put("content", content);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
