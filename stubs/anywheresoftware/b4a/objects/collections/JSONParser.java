// Stand-in for the B4A runtime's JSONParser and JSONGenerator, over org.json.
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	public Map NextObject() throws JSONException {
		Map m = new Map();
		m.setObject(toMap((JSONObject) new JSONTokener(text).nextValue()));
		return m;
	}

	public List NextArray() throws JSONException {
		List l = new List();
		l.setObject(toList((JSONArray) new JSONTokener(text).nextValue()));
		return l;
	}

	// JSON null stays JSONObject.NULL, whose text is "null".
	private static Object convert(Object o) throws JSONException {
		if (o instanceof JSONObject)
			return toMap((JSONObject) o);
		if (o instanceof JSONArray)
			return toList((JSONArray) o);
		return o;
	}

	private static java.util.Map<Object, Object> toMap(JSONObject jo) throws JSONException {
		java.util.Map<Object, Object> m = new LinkedHashMap<Object, Object>();
		for (Iterator<String> it = jo.keys(); it.hasNext();) {
			String k = it.next();
			m.put(k, convert(jo.get(k)));
		}
		return m;
	}

	private static java.util.List<Object> toList(JSONArray ja) throws JSONException {
		java.util.List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < ja.length(); i++)
			l.add(convert(ja.get(i)));
		return l;
	}

	public static class JSONGenerator {
		private Object json;

		public void Initialize(Map map) {
			json = new JSONObject(map.getObject());
		}

		public void Initialize2(List list) {
			json = new JSONArray(list.getObject());
		}

		public String ToString() {
			return json.toString();
		}
	}
}
