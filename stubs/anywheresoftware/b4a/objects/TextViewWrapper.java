// Stand-in for the B4A runtime's text view wrapper: the text properties shared by labels, buttons and inputs.
package anywheresoftware.b4a.objects;

import android.text.TextUtils;
import android.widget.TextView;

public abstract class TextViewWrapper<T extends TextView> extends ViewWrapper<T> {
	public void setText(CharSequence text) {
		getObject().setText(text);
	}

	public String getText() {
		return getObject().getText().toString();
	}

	public void setTextSize(float size) {
		getObject().setTextSize(size);
	}

	public void setTextColor(int color) {
		getObject().setTextColor(color);
	}

	public void setTypeface(android.graphics.Typeface typeface) {
		getObject().setTypeface(typeface);
	}

	public void setGravity(int gravity) {
		getObject().setGravity(gravity);
	}

	public void setSingleLine(boolean singleLine) {
		getObject().setSingleLine(singleLine);
	}

	/** "START", "MIDDLE", "END" or "MARQUEE". */
	public void setEllipsize(String where) {
		getObject().setEllipsize(TextUtils.TruncateAt.valueOf(where));
	}
}
