package dev.velnolio.geezer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class lang {
private static lang mostCurrent = new lang();
public Common __c = null;
public static String _current = "";
public static Object getObject() {
throw new RuntimeException("Code module does not support this method.");
}
public static String  _process_globals() throws Exception{
// Finnish is the only language shipped.
_current = "fi";
return "";
}
public static String  _code(BA _ba) throws Exception{
return _current;
}
/**
 * The Finnish texts are the keys, so with Finnish the key is its own text.
 */
public static String  _t(BA _ba,String _key) throws Exception{
return _key;
}
/**
 * Fills {0}, {1}, ... in the translated pattern with the list's items in order.
 */
public static String  _tf(BA _ba,String _pattern,anywheresoftware.b4a.objects.collections.List _args) throws Exception{
String _s = "";
int _i = 0;
_s = _t(_ba,_pattern);
for (_i = 0; _i < _args.getSize(); _i++) {
_s = _s.replace("{"+BA.NumberToString(_i)+"}",BA.ObjectToString(_args.Get(_i)));
}
return _s;
}
}
