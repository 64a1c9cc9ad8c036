// Stand-in for the B4A runtime's ActivityWrapper: the activity's root panel, with views placed by pixel position.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.FrameLayout;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ActivityWrapper extends AbsObjectWrapper<FrameLayout> {
	public void Initialize(BA ba, String eventName) {
		setObject(new FrameLayout(ba.context));
	}

	public void setColor(int color) {
		getObject().setBackgroundColor(color);
	}

	public void AddView(View view, int left, int top, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		getObject().addView(view, lp);
	}
}
