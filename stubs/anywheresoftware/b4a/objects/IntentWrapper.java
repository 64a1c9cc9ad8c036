// Stand-in for the B4A runtime's IntentWrapper.
package anywheresoftware.b4a.objects;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
	/** An empty action or URI is left unset. */
	public void Initialize(String action, String uri) {
		Intent in = new Intent();
		if (action.length() > 0)
			in.setAction(action);
		if (uri.length() > 0)
			in.setData(Uri.parse(uri));
		setObject(in);
	}

	/** "package/class", where a class starting with "." is relative to the package. */
	public void SetComponent(String component) {
		getObject().setComponent(ComponentName.unflattenFromString(component));
	}

	public void PutExtra(String name, Object value) {
		getObject().putExtra(name, String.valueOf(value));
	}

	public void setFlags(int flags) {
		getObject().setFlags(flags);
	}
}
