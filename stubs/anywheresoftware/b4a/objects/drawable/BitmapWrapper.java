// Stand-in for the B4A runtime's Bitmap object.
package anywheresoftware.b4a.objects.drawable;

import anywheresoftware.b4a.AbsObjectWrapper;

public class BitmapWrapper extends AbsObjectWrapper<android.graphics.Bitmap> {
}
