// Stand-in for the B4A KeyValueStore library class: a SQLite-backed store of text values under (dir, file).
package dev.velnolio.geezer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class keyvaluestore extends B4AClass.ImplB4AClass {
public anywheresoftware.b4a.sql.SQL _sql = null;
public String  _initialize(BA _ba,String _dir,String _filename) throws Exception{
ba = new BA(_ba, this, null, "dev.velnolio.geezer.keyvaluestore");
_sql = new anywheresoftware.b4a.sql.SQL();
_sql.Initialize(_dir,_filename,true);
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS main (key TEXT PRIMARY KEY, value TEXT)");
return "";
}
/**
 * Values are stored as text, so a number comes back as its text.
 */
public String  _put(String _key,Object _value) throws Exception{
_sql.ExecNonQuery2("INSERT OR REPLACE INTO main (key, value) VALUES (?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_key),(Object)(BA.ObjectToString(_value))}));
return "";
}
public Object  _getdefault(String _key,Object _defaultvalue) throws Exception{
String _v = _sql.ExecQuerySingleResult2("SELECT value FROM main WHERE key = ?",new String[]{_key});
return _v == null ? _defaultvalue : _v;
}
public String  _remove(String _key) throws Exception{
_sql.ExecNonQuery2("DELETE FROM main WHERE key = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_key)}));
return "";
}
public String  _deleteall() throws Exception{
_sql.ExecNonQuery("DELETE FROM main");
return "";
}
}
