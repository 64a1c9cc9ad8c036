// Stand-in for the B4A runtime's view wrapper base: creates the view and raises its click event.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public abstract class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	protected abstract T createView(Context context);

	/** An event name of "" raises no events; otherwise a click raises "<event>_click". */
	public void Initialize(final BA ba, String eventName) {
		setObject(createView(ba.context));
		final String event = eventName.toLowerCase();
		if (event.length() > 0) {
			getObject().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ba.raiseEvent(ViewWrapper.this, event + "_click");
				}
			});
		}
	}

	public void setBackground(Drawable drawable) {
		getObject().setBackground(drawable);
	}

	/** Left, top, right, bottom in pixels. */
	public void setPadding(int[] padding) {
		getObject().setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
