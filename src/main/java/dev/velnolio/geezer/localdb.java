/*
 * Keeps the app's local SQLite store of activity, motion events, daily and hourly activity totals,
 * contacts, alerts, key-value settings and the day's reminders, all through the one static
 * connection _sql. _process_globals must run first to create the connection object and set the
 * file name; _init then opens the file in internal storage and builds or upgrades the schema, and
 * every other method expects that open connection. Writers stamp rows with DateTime.Now, hourly
 * rows grow through an insert-then-update pair, and the statistics readers turn past daily or
 * hourly totals into maps of mean and population standard deviation for comparison with today.
 * Alerts move from unsent (0) to sent (1) or expired (2), and reminders are cached as JSON in
 * settings, tied to the current day key.
 */
package dev.velnolio.geezer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class localdb {
private static localdb mostCurrent = new localdb();
/**
 * Shared connection for every method; it is null until _process_globals creates it, and _init
 * opens it once.
 */
public static anywheresoftware.b4a.sql.SQL _sql = null;
/**
 * File name used by _init inside the app's internal directory; set in _process_globals.
 */
public static String _dbfile = "";
public Common __c = null;
public main _main = null;
public lang _lang = null;
public monitorservice _monitorservice = null;
public starter _starter = null;
public theme _theme = null;
public tracker _tracker = null;
public httputils2service _httputils2service = null;
public static Object getObject() {
// The module has only static members, so asking it for an instance always throws.
throw new RuntimeException("Code module does not support this method.");
}
public static String  _addactivity(BA _ba,String _atype,int _score) throws Exception{
// The timestamp is DateTime.Now in milliseconds, and SQLite fills id as the row id.
_sql.ExecNonQuery2("INSERT INTO activity_log (timestamp, activity_type, activity_score) VALUES (?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),(Object)(_atype),(Object)(_score)}));
return "";
}
public static String  _addalert(BA _ba,String _atype,String _severity,String _notes) throws Exception{
// New alerts start with sent = 0, so they show up in _getunsentalerts and _countunsentalerts until
// marked sent or expired.
_sql.ExecNonQuery2("INSERT INTO alerts (timestamp, type, severity, notes, sent) VALUES (?, ?, ?, ?, 0)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),(Object)(_atype),(Object)(_severity),(Object)(_notes)}));
return "";
}
public static String  _addcontact(BA _ba,String _name,String _phone,boolean _sms) throws Exception{
// The flag is stored as 1 or 0 because the column is INTEGER.
_sql.ExecNonQuery2("INSERT INTO contacts (name, phone, sms_enabled) VALUES (?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_name),(Object)(_phone),(Object)(_sms ? 1 : 0)}));
return "";
}
public static String  _adddaily(BA _ba,String _date,int _activeminutes,int _dailyscore,int _falls) throws Exception{
// date is the primary key, so a second call for the same day replaces the whole row instead of
// adding to it; callers pass full day totals, not increments.
_sql.ExecNonQuery2("INSERT OR REPLACE INTO daily_statistics (date, active_minutes, activity_score, falls) VALUES (?, ?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_date),(Object)(_activeminutes),(Object)(_dailyscore),(Object)(_falls)}));
return "";
}
public static String  _addhourly(BA _ba,String _date,int _hr,int _minutes,int _score) throws Exception{
// Creates a zeroed (date, hour) row if none exists and leaves an existing one alone, so the update
// below always finds exactly one row to add to. Example: calls (d, 9, 5, 10) then (d, 9, 3, 4)
// leave active_minutes 8 and score 14.
_sql.ExecNonQuery2("INSERT OR IGNORE INTO activity_hourly (date, hour, active_minutes, score) VALUES (?, ?, 0, 0)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_date),(Object)(_hr)}));
_sql.ExecNonQuery2("UPDATE activity_hourly SET active_minutes = active_minutes + ?, score = score + ? WHERE date = ? AND hour = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_minutes),(Object)(_score),(Object)(_date),(Object)(_hr)}));
return "";
}
// Puts the mean and the population standard deviation of the values into the map.
public static String  _addmeanstd(BA _ba,anywheresoftware.b4a.objects.collections.Map _m,anywheresoftware.b4a.objects.collections.List _vals,String _prefix,String _stdprefix) throws Exception{
double _sumv = 0;
double _avgv = 0;
double _ssq = 0;
double _dev = 0;
int _i = 0;
// With an empty list both keys are still set, to 0, so readers always find them and the division
// by size below never sees zero.
if (_vals.getSize()==0) { 
_m.Put((Object)(_prefix),(Object)(0));
_m.Put((Object)(_stdprefix),(Object)(0));
return "";};
_sumv = 0;
{
final int step8 = 1;
final int limit8 = (int) (_vals.getSize()-1);
for (_i = (int) (0); (step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8) ; _i = ((int)(0 + _i + step8))) {
// Each element is turned into a number and then cut to an int before it is summed.
_sumv = _sumv+(double)((int)(BA.ObjectToNumber(_vals.Get(_i))));
 }
};
_avgv = _sumv/(double)_vals.getSize();
_ssq = 0;
{
final int step12 = 1;
final int limit12 = (int) (_vals.getSize()-1);
for (_i = (int) (0); (step12 > 0 && _i <= limit12) || (step12 < 0 && _i >= limit12) ; _i = ((int)(0 + _i + step12))) {
_dev = (double)((int)(BA.ObjectToNumber(_vals.Get(_i))))-_avgv;
_ssq = _ssq+_dev*_dev;
 }
};
_m.Put((Object)(_prefix),(Object)(_avgv));
// Dividing by n rather than n - 1 gives the population form. Example: values 10, 20, 30 give mean
// 20, squared deviations 100 + 0 + 100 = 200, and std sqrt(200 / 3) ≈ 8.16.
_m.Put((Object)(_stdprefix),(Object)(anywheresoftware.b4a.keywords.Common.Sqrt(_ssq/(double)_vals.getSize())));
return "";
}
public static String  _addmotion(BA _ba,double _mag,String _etype) throws Exception{
_sql.ExecNonQuery2("INSERT INTO motion_events (timestamp, magnitude, event_type) VALUES (?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),(Object)(_mag),(Object)(_etype)}));
return "";
}
public static boolean  _columnexists(BA _ba,String _tablename,String _columnname) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
int _i = 0;
boolean _found = false;
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c.setObject((android.database.Cursor)(_sql.ExecQuery("PRAGMA table_info("+_tablename+")")));
_i = 0;
_found = anywheresoftware.b4a.keywords.Common.False;
{
final int step3 = 1;
final int limit3 = (int) (_c.getRowCount()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3) ; _i = ((int)(0 + _i + step3))) {
_c.setPosition(_i);
// The match is exact and case-sensitive, and the loop keeps going after a hit.
if ((_c.GetString("name")).equals(_columnname)) { 
_found = anywheresoftware.b4a.keywords.Common.True;};
 }
};
_c.Close();
return _found;
}
public static int  _countdatadays(BA _ba,String _todaydate) throws Exception{
// Counts the distinct days that have hourly data, leaving out the given day; the single result
// comes back as text, is parsed as a double and cut to an int.
return (int)(Double.parseDouble(_sql.ExecQuerySingleResult2("SELECT COUNT(DISTINCT date) FROM activity_hourly WHERE date <> ?", new String[]{_todaydate})));
}
public static int  _countunsentalerts(BA _ba) throws Exception{
return (int)(Double.parseDouble(_sql.ExecQuerySingleResult("SELECT COUNT(*) FROM alerts WHERE sent = 0")));
}
public static String  _createtables(BA _ba) throws Exception{
// IF NOT EXISTS lets this run at every start without touching tables or rows that are already
// there.
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS activity_log (id INTEGER PRIMARY KEY, timestamp INTEGER, activity_type TEXT, activity_score INTEGER)");
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS motion_events (id INTEGER PRIMARY KEY, timestamp INTEGER, magnitude REAL, event_type TEXT)");
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS daily_statistics (date TEXT PRIMARY KEY, active_minutes INTEGER, activity_score INTEGER, falls INTEGER)");
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY, name TEXT, phone TEXT, sms_enabled INTEGER)");
// alerts is created without severity and notes; the block below adds them, so fresh and older
// databases end up with the same columns.
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS alerts (id INTEGER PRIMARY KEY, timestamp INTEGER, type TEXT, sent INTEGER)");
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)");
_sql.ExecNonQuery("CREATE TABLE IF NOT EXISTS activity_hourly (date TEXT, hour INTEGER, active_minutes INTEGER, score INTEGER, PRIMARY KEY (date, hour))");
// Older databases lack the severity and notes columns; add them and mark pending alerts as sent.
if (anywheresoftware.b4a.keywords.Common.Not(_columnexists(_ba,"alerts","severity"))) { 
// Once severity exists, later starts skip this whole block, so pending alerts are marked sent only
// during that first upgrade.
_sql.ExecNonQuery("ALTER TABLE alerts ADD COLUMN severity TEXT");
_sql.ExecNonQuery("ALTER TABLE alerts ADD COLUMN notes TEXT");
_sql.ExecNonQuery("UPDATE alerts SET sent = 1 WHERE sent = 0");
 };
return "";
}
public static String  _daykey(BA _ba,long _ts) throws Exception{
// Builds a yyyy-MM-dd key; NumberFormat with 2 and 0 pads to two digits with no decimals, so month
// 3 and day 7 become 03 and 07.
return BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_ts))+"-"+anywheresoftware.b4a.keywords.Common.NumberFormat(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_ts),(int) (2),(int) (0))+"-"+anywheresoftware.b4a.keywords.Common.NumberFormat(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfMonth(_ts),(int) (2),(int) (0));
}
// Unsent alerts older than the given time get sent = 2 (expired).
public static String  _expireoldalerts(BA _ba,long _cutoff) throws Exception{
// _cutoff is in milliseconds on the same clock as DateTime.Now. Rows already sent (1) or expired (2)
// are left unchanged.
_sql.ExecNonQuery2("UPDATE alerts SET sent = 2 WHERE sent = 0 AND timestamp < ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_cutoff)}));
return "";
}
// Statistics of the per-day totals before the given hour, over the most recent days other than today.
public static anywheresoftware.b4a.objects.collections.Map  _getcumulativestats(BA _ba,String _todaydate,int _hr,int _wd) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.List _tmin = null;
anywheresoftware.b4a.objects.collections.List _tscr = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _m = null;
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// For each day other than today, only hours before _hr are summed, so past days are measured up to
// the same hour as today; days are ranked by the newest rowid they contain and capped at _wd.
// Example: _hr 14 adds up hours 0 through 13.
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT date, SUM(CASE WHEN hour < ? THEN active_minutes ELSE 0 END), SUM(CASE WHEN hour < ? THEN score ELSE 0 END) FROM activity_hourly WHERE date <> ? GROUP BY date ORDER BY MAX(rowid) DESC LIMIT "+BA.NumberToString(_wd),new String[]{BA.NumberToString(_hr),BA.NumberToString(_hr),_todaydate})));
_tmin = new anywheresoftware.b4a.objects.collections.List();
_tscr = new anywheresoftware.b4a.objects.collections.List();
_tmin.Initialize();
_tscr.Initialize();
{
final int step4 = 1;
final int limit4 = (int) (_c.getRowCount()-1);
for (_i = (int) (0); (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4) ; _i = ((int)(0 + _i + step4))) {
_c.setPosition(_i);
_tmin.Add((Object)(_c.GetInt2((int) (1))));
_tscr.Add((Object)(_c.GetInt2((int) (2))));
 }
};
_c.Close();
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
// "n" is the number of past days that went into the figures; it is below _wd while history is
// short and 0 when there is none.
_m.Put((Object)("n"),(Object)(_tmin.getSize()));
_addmeanstd(_ba,_m,_tmin,"avg_min","std_min");
_addmeanstd(_ba,_m,_tscr,"avg_score","std_score");
return _m;
}
public static anywheresoftware.b4a.objects.collections.Map  _getdaily(BA _ba,String _date) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
// Zero defaults go in first, so a day without a row still returns all three keys.
_m.Put((Object)("minutes"),(Object)(0));
_m.Put((Object)("score"),(Object)(0));
_m.Put((Object)("falls"),(Object)(0));
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT active_minutes, activity_score, falls FROM daily_statistics WHERE date = ?",new String[]{_date})));
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_m.Put((Object)("minutes"),(Object)(_c.GetInt2((int) (0))));
_m.Put((Object)("score"),(Object)(_c.GetInt2((int) (1))));
_m.Put((Object)("falls"),(Object)(_c.GetInt2((int) (2))));};
_c.Close();
return _m;
}
public static anywheresoftware.b4a.objects.collections.Map  _getdaycumulative(BA _ba,String _date,int _hour) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// IFNULL turns the NULL sum of an empty match into 0, so the query always returns one row and
// position 0 can be read without a row-count check; only hours strictly before _hour count.
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT IFNULL(SUM(active_minutes), 0), IFNULL(SUM(score), 0) FROM activity_hourly WHERE date = ? AND hour < ?",new String[]{_date,BA.NumberToString(_hour)})));
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_c.setPosition((int) (0));
_m.Put((Object)("minutes"),(Object)(_c.GetInt2((int) (0))));
_m.Put((Object)("score"),(Object)(_c.GetInt2((int) (1))));
_c.Close();
return _m;
}
public static long  _getlastmotiontime(BA _ba) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
long _t = 0L;
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// Takes the newest motion event; with an empty table _t stays 0.
_c.setObject((android.database.Cursor)(_sql.ExecQuery("SELECT timestamp FROM motion_events ORDER BY timestamp DESC LIMIT 1")));
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_t = _c.GetLong2((int) (0));
 };
_c.Close();
return _t;
}
public static long  _getlearningstart(BA _ba) throws Exception{
String _v = "";
_v = _getsetting(_ba,"learning_start");
// An empty setting means no start was stored, and callers get 0.
if ((_v).equals("")) { 
return 0L;};
return (long)(Double.parseDouble(_v));
}
public static String  _getsetting(BA _ba,String _k) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
String _v = "";
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT value FROM settings WHERE key = ?",new String[]{_k})));
_v = "";
// A missing key returns "", the same as a stored empty value.
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_v = _c.GetString2((int) (0));
 };
_c.Close();
return _v;
}
public static anywheresoftware.b4a.objects.collections.Map  _getstats(BA _ba,int _wd) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
int _n = 0;
int _i = 0;
double _sam = 0;
double _sas = 0;
double _avgm = 0;
double _avgs = 0;
double _vm = 0;
double _vs = 0;
double _dm = 0;
double _ds = 0;
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// Takes the _wd rows with the highest date text, and unlike _getcumulativestats it does not leave
// out today.
_c.setObject((android.database.Cursor)(_sql.ExecQuery("SELECT active_minutes, activity_score FROM daily_statistics ORDER BY date DESC LIMIT "+BA.NumberToString(_wd))));
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_n = _c.getRowCount();
// With no rows all four keys are 0, which also keeps the divisions below from seeing zero.
if (_n==0) { 
_m.Put((Object)("avg_min"),(Object)(0));
_m.Put((Object)("std_min"),(Object)(0));
_m.Put((Object)("avg_score"),(Object)(0));
_m.Put((Object)("std_score"),(Object)(0));
_c.Close();
return _m;
 };
_sam = 0;
_sas = 0;
{
final int step7 = 1;
final int limit7 = (int) (_n-1);
for (_i = (int) (0); (step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7) ; _i = ((int)(0 + _i + step7))) {
_c.setPosition(_i);
_sam = _sam+_c.GetInt2((int) (0));
_sas = _sas+_c.GetInt2((int) (1));
 }
};
// Same population formula as _addmeanstd, but the cursor is read twice instead of copying values
// into lists.
_avgm = _sam/(double)_n;
_avgs = _sas/(double)_n;
_vm = 0;
_vs = 0;
{
final int step13 = 1;
final int limit13 = (int) (_n-1);
for (_i = (int) (0); (step13 > 0 && _i <= limit13) || (step13 < 0 && _i >= limit13) ; _i = ((int)(0 + _i + step13))) {
_c.setPosition(_i);
_dm = (double)(_c.GetInt2((int) (0)))-_avgm;
_ds = (double)(_c.GetInt2((int) (1)))-_avgs;
_vm = _vm+_dm*_dm;
_vs = _vs+_ds*_ds;
 }
};
_m.Put((Object)("avg_min"),(Object)(_avgm));
_m.Put((Object)("std_min"),(Object)(anywheresoftware.b4a.keywords.Common.Sqrt(_vm/(double)_n)));
_m.Put((Object)("avg_score"),(Object)(_avgs));
_m.Put((Object)("std_score"),(Object)(anywheresoftware.b4a.keywords.Common.Sqrt(_vs/(double)_n)));
_c.Close();
return _m;
}
public static int  _gettodayactiveminutes(BA _ba) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
int _v = 0;
String _today = "";
// The day key here comes from DateTime.Date, which follows the current DateTime date format rather
// than _daykey; when no row matches, 0 is returned.
_today = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT active_minutes FROM daily_statistics WHERE date = ?",new String[]{_today})));
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_v = _c.GetInt2((int) (0));
 };
_c.Close();
return _v;
}
public static anywheresoftware.b4a.objects.collections.List  _gettodayreminders(BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _r = null;
String _day = "";
String _json = "";
anywheresoftware.b4a.objects.collections.JSONParser _p = null;
_r = new anywheresoftware.b4a.objects.collections.List();
_r.Initialize();
// rem_day and rem_json are written together by _storetodayreminders.
_day = _getsetting(_ba,"rem_day");
// Stored reminders are only valid for the day they were saved.
if ((_day).equals(_daykey(_ba,anywheresoftware.b4a.keywords.Common.DateTime.getNow()))==anywheresoftware.b4a.keywords.Common.False) { 
return _r;};
_json = _getsetting(_ba,"rem_json");
if ((_json).equals("")) { 
return _r;};
try {
_p = new anywheresoftware.b4a.objects.collections.JSONParser();
_p.Initialize(_json);
// NextArray replaces the empty list; if parsing fails the catch returns the still-empty list, so
// callers always get a list.
_r = _p.NextArray();
return _r;
}
catch (Exception _e) {
(_ba.processBA == null ? _ba : _ba.processBA).setLastException(_e);
anywheresoftware.b4a.keywords.Common.LogImpl("23134219","GetTodayReminders: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(_ba)),0);
return _r;
}
}
public static int  _gettodayscore(BA _ba) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
int _v = 0;
String _today = "";
_today = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
_c.setObject((android.database.Cursor)(_sql.ExecQuery2("SELECT activity_score FROM daily_statistics WHERE date = ?",new String[]{_today})));
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_v = _c.GetInt2((int) (0));
 };
_c.Close();
return _v;
}
public static anywheresoftware.b4a.objects.collections.List  _getunsentalerts(BA _ba) throws Exception{
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
anywheresoftware.b4a.objects.collections.List _alerts = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _m = null;
String _sv = "";
String _nv = "";
_c = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
// Oldest first, so alerts come out in the order they were raised.
_c.setObject((android.database.Cursor)(_sql.ExecQuery("SELECT id, timestamp, type, severity, notes FROM alerts WHERE sent = 0 ORDER BY timestamp ASC")));
_alerts = new anywheresoftware.b4a.objects.collections.List();
_alerts.Initialize();
{
final int step3 = 1;
final int limit3 = (int) (_c.getRowCount()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3) ; _i = ((int)(0 + _i + step3))) {
_c.setPosition(_i);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("id"),(Object)(_c.GetInt2((int) (0))));
_m.Put((Object)("timestamp"),(Object)(_c.GetLong2((int) (1))));
_m.Put((Object)("type"),(Object)(_c.GetString2((int) (2))));
_sv = _c.GetString2((int) (3));
// Rows that predate the severity column hold NULL there; they are reported as WARNING, and missing
// notes become "".
if (_sv== null || (_sv).equals("")) { 
_sv = "WARNING";};
_m.Put((Object)("severity"),(Object)(_sv));
_nv = _c.GetString2((int) (4));
if (_nv== null) { 
_nv = "";};
_m.Put((Object)("notes"),(Object)(_nv));
_alerts.Add(_m.getObject());
 }
};
_c.Close();
return _alerts;
}
public static String  _init(BA _ba) throws Exception{
// Returns at once when the connection is already open, so repeated calls neither reopen the file
// nor rerun the schema step; the True argument lets SQLite create the file when it is absent.
if (_sql.IsInitialized()) { 
return "";};
// _createtables runs right after opening, so every table exists before any other method queries
// it.
_sql.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_dbfile,anywheresoftware.b4a.keywords.Common.True);
_createtables(_ba);
return "";
}
public static boolean  _islearningphase(BA _ba,int _wd) throws Exception{
long _t0 = 0L;
_t0 = _getlearningstart(_ba);
if (_t0==0) { 
return anywheresoftware.b4a.keywords.Common.True;};
// The learning phase lasts _wd days from the stored start, and no start counts as still learning.
// Example: with _wd 7, a start 3 days ago gives true and one 8 days ago gives false.
return (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_t0)<(_wd*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerDay);
}
public static String  _markalertsent(BA _ba,int _alertid) throws Exception{
// Sets sent = 1 for one id; an unknown id changes no row.
_sql.ExecNonQuery2("UPDATE alerts SET sent = 1 WHERE id = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_alertid)}));
return "";
}
public static String  _process_globals() throws Exception{
// Must run before _init, which calls IsInitialized on this object.
_sql = new anywheresoftware.b4a.sql.SQL();
_dbfile = "senior_guardian.db";
return "";
}
public static String  _setlearningstart(BA _ba,long _ms) throws Exception{
_setsetting(_ba,"learning_start",BA.NumberToString(_ms));
return "";
}
public static String  _setsetting(BA _ba,String _k,String _v) throws Exception{
// Replaces any earlier value for the same key.
_sql.ExecNonQuery2("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_k),(Object)(_v)}));
return "";
}
public static String  _storetodayreminders(BA _ba,anywheresoftware.b4a.objects.collections.List _r) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _gen = null;
String _today = "";
_gen = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
// The list becomes a top-level JSON array, the shape NextArray expects in _gettodayreminders.
_gen.Initialize2(_r);
_today = _daykey(_ba,anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// On a new day, drop the per-reminder settings that belong to other days.
if ((_getsetting(_ba,"rem_day")).equals(_today)==anywheresoftware.b4a.keywords.Common.False) { 
// Runs only when the stored day differs from today, and then removes rem_n_ and rem_m_ settings
// except those whose key ends in an underscore followed by today's key.
_sql.ExecNonQuery2("DELETE FROM settings WHERE (key LIKE 'rem_n_%' OR key LIKE 'rem_m_%') AND key NOT LIKE ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)("%_"+_today)}));};
// rem_day is written after rem_json, so the day check in _gettodayreminders matches only once the
// new JSON is in place.
_setsetting(_ba,"rem_json",_gen.ToString());
_setsetting(_ba,"rem_day",_today);
return "";
}
public static String  _wipeall(BA _ba) throws Exception{
String[] _tables = null;
int _i = 0;
String _t = "";
// _init runs first so the connection is open and every table exists; rows are deleted, while the
// tables and columns remain.
_init(_ba);
_tables = new String[]{"activity_log","motion_events","daily_statistics","contacts","alerts","settings","activity_hourly"};
for (_i = 0; _i < _tables.length; _i++) {
_t = _tables[_i];
_sql.ExecNonQuery("DELETE FROM "+_t);
}
return "";
}
}
