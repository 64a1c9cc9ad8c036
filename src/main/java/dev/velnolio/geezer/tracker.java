/*
 * Turns accelerometer samples into daily activity totals and alerts for falls, inactivity, unusual
 * low activity and low battery. Each sample goes through _onsensor, which computes the
 * acceleration magnitude, rolls the minute and day counters, flags impacts and counts active
 * seconds and minutes. Per-hour counts wait in pending fields until _flushpending writes them to
 * the local database. The checks _checkfall, _checkinactivity and _checkanomaly compare this
 * shared static state with thresholds and quiet hours, and alert through the starter's HTTP
 * helper. Thresholds stay zero until _process_globals runs, and samples are ignored until _init
 * sets _binitialized.
 */
package dev.velnolio.geezer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.Map;

public class tracker {
/**
 * Single instance whose module fields give the static methods the database, HTTP starter and text
 * formatter; these fields start null.
 */
private static tracker mostCurrent = new tracker();
	
public anywheresoftware.b4a.keywords.Common __c;
/**
 * Epoch milliseconds of the last sample above the movement threshold; inactivity is measured from
 * it.
 */
public static long _lastmotiontime = 0L;
public static int _todayscore = 0;
public static int _todayactiveminutes = 0;
public static int _todayfalls = 0;
public static int _batterylevel = 0;
public static boolean _charging = false;
public static String _networkstatus = "";
public static boolean _impactpending = false;
public static boolean _fallpending = false;
public static long _falldeadline = 0L;
public static boolean _binitialized = false;
public static long _impacttime = 0L;
public static String _currentday = "";
/**
 * Minutes since the epoch, not minute of the hour; _flushpending turns it back into an hour of the
 * day.
 */
public static long _currentminute = 0L;
public static int _minuteactiveseconds = 0;
public static boolean _minutecounted = false;
public static long _lastactivesecond = 0L;
/**
 * Score and active minutes gathered since the last flush, written to the hourly table as one
 * batch.
 */
public static int _pendingscore = 0;
public static int _pendingminutes = 0;
/**
 * Latches that stop an alert from repeating until motion or charging re-arms them.
 */
public static boolean _inactivitysent = false;
public static boolean _lowbatterysent = false;
public static double _movementthreshold = 0;
public static double _fallthreshold = 0;
public static long _impactgracems = 0L;
public static long _fallstillms = 0L;
public static long _fallcancelms = 0L;
public static long _inactivewait = 0L;
public static int _lowbatterylevel = 0;
public static int _minutesforactive = 0;
public static int _learningdays = 0;
public static int _learningmindatadays = 0;
public dev.velnolio.geezer.main _main = null;
public dev.velnolio.geezer.lang _lang = null;
public dev.velnolio.geezer.localdb _localdb = null;
public dev.velnolio.geezer.monitorservice _monitorservice = null;
public dev.velnolio.geezer.starter _starter = null;
public dev.velnolio.geezer.theme _theme = null;
public dev.velnolio.geezer.httputils2service _httputils2service = null;
public static Object getObject() {
throw new RuntimeException("Code module does not support this method.");
}
/**
 * Does nothing unless a fall countdown is pending; otherwise clears it and logs a zero-magnitude
 * record tagged fall_cancelled.
 */
public static String  _cancelfall(BA _ba) throws Exception{
if ((_fallpending)==Common.False) { 
if (true) return "";};
_fallpending = Common.False;
mostCurrent._localdb._addmotion(_ba,(double) (0),"fall_cancelled");
return "";
}
/**
 * Skips the check during the learning phase, before 10:00, in quiet hours, or when today's anomaly
 * alert has already gone out.
 */
public static String  _checkanomaly(BA _ba) throws Exception{
int _hour = 0;
long _nowms = 0L;
int _todayminutes = 0;
int _todayscoresofar = 0;
anywheresoftware.b4a.objects.collections.Map _stats = null;
anywheresoftware.b4a.objects.collections.Map _d = null;
int _probability1 = 0;
int _probability2 = 0;
int _overall = 0;
String _level = "";
if (mostCurrent._localdb._islearningphase(_ba,_learningdays)) { 
if (true) return "";};
_nowms = DateTime.getNow();
_hour = DateTime.GetHour(_nowms);
if (_hour<10) { 
if (true) return "";};
if (_isquiettime(_ba,_nowms)) { 
if (true) return "";};
// Only one anomaly alert per day
if ((mostCurrent._localdb._getsetting(_ba,"anomaly_sent_date")).equals(_currentday)) { 
if (true) return "";};
// Flushing first makes today's cumulative figures include the current hour's pending counts.
_flushpending(_ba);
_stats = new anywheresoftware.b4a.objects.collections.Map();
// Baseline covers 4*7 = 28 days up to this hour; it is used only when its "n" reaches
// _learningmindatadays.
_stats = mostCurrent._localdb._getcumulativestats(_ba,_currentday,_hour,(int) (4*7));
if ((int)(BA.ObjectToNumber(_stats.Get((Object)("n"))))<_learningmindatadays) { 
if (true) return "";};
_d = new anywheresoftware.b4a.objects.collections.Map();
_d = mostCurrent._localdb._getdaycumulative(_ba,_currentday,_hour);
_todayminutes = (int) (BA.ObjectToNumber(_d.Get((Object)("minutes"))));
_todayscoresofar = (int) (BA.ObjectToNumber(_d.Get((Object)("score"))));
// Minutes must fall at least 30 below average and score at least 600 below. Example: avg_min 120,
// std_min 40 and 60 minutes today gives a shortfall of 60, z = 1.5, and 1.5/3.5 truncates to 42.
_probability1 = _probability(_ba,BA.ObjectToNumber(_stats.Get((Object)("avg_min"))),BA.ObjectToNumber(_stats.Get((Object)("std_min"))),(double) (_todayminutes),(double) (30));
_probability2 = _probability(_ba,BA.ObjectToNumber(_stats.Get((Object)("avg_score"))),BA.ObjectToNumber(_stats.Get((Object)("std_score"))),(double) (_todayscoresofar),(double) (600));
_overall = (int) (Common.Max(_probability1,_probability2));
// 50 to 79 gives WARNING and 80 or more gives CRITICAL; the date is stored before sending, so at
// most one anomaly alert goes out per day.
if (_overall>=50) { 
mostCurrent._localdb._setsetting(_ba,"anomaly_sent_date",_currentday);
_level = "WARNING";
if (_overall>=80) { 
_level = "CRITICAL";};
mostCurrent._starter._http._sendalert("anomaly",_level,mostCurrent._lang._tf(_ba,"Poikkeaman todennäköisyys: {0} % (aktiivisia minuutteja klo {1} mennessä {2}, tavallisesti noin {3})",Common.ArrayToList(new Object[]{(Object)(_overall),(Object)(_hour),(Object)(_todayminutes),(Object)(Common.Round(BA.ObjectToNumber(_stats.Get((Object)("avg_min")))))})));
 };
return "";
}
/**
 * Returns "none", "wait" or "fall". In _onsensor, movement after the grace period clears the
 * impact flag, so reaching "fall" means no such movement for _fallstillms. Clearing the flag makes
 * each impact report "fall" only once.
 */
public static String  _checkfall(BA _ba) throws Exception{
if ((_impactpending)==Common.False) { 
if (true) return "none";};
// The device must stay still long enough after an impact
if (DateTime.getNow()-_impacttime<_fallstillms) { 
if (true) return "wait";};
_impactpending = Common.False;
return "fall";
}
/**
 * Sends one alert per idle stretch; the next sample above the movement threshold resets
 * _inactivitysent.
 */
public static String  _checkinactivity(BA _ba) throws Exception{
long _nowms = 0L;
long _start = 0L;
long _idleref = 0L;
long _idle = 0L;
if (_inactivitysent) { 
if (true) return "";};
_nowms = DateTime.getNow();
if (_isquiettime(_ba,_nowms)) { 
if (true) return "";};
// Idle time is counted from the later of the last motion and the end of quiet hours
_start = _lastquietend(_ba,_nowms);
// Example with quiet hours 22 to 7 and last motion at 05:00. At 09:30 the reference is 07:00 and
// idle is 2.5 h, so no alert; at 10:00 idle reaches 3 h and the text reports 3 hours, truncated.
_idleref = (long) (Common.Max(_lastmotiontime,_start));
_idle = _nowms-_idleref;
if (_idle>=_inactivewait) { 
_inactivitysent = Common.True;
mostCurrent._starter._http._sendalert("inactivity","WARNING",mostCurrent._lang._tf(_ba,"Ei liikettä noin {0} tuntiin",Common.ArrayToList(new Object[]{(Object)((int) (_idle/(double)DateTime.TicksPerHour))})));
 };
return "";
}
/**
 * The hour comes from _currentminute, not the clock, so counts land in the hour they were gathered
 * in.
 */
public static String  _flushpending(BA _ba) throws Exception{
int _hour = 0;
if (_pendingscore==0 && _pendingminutes==0) { 
if (true) return "";};
_hour = DateTime.GetHour(_currentminute*DateTime.TicksPerMinute);
mostCurrent._localdb._addhourly(_ba,_currentday,_hour,_pendingminutes,_pendingscore);
_pendingscore = (int) (0);
_pendingminutes = (int) (0);
return "";
}
/**
 * Database init and the learning start date run on every call; the rest runs once until _stop
 * clears _binitialized.
 */
public static String  _init(BA _ba) throws Exception{
mostCurrent._localdb._init(_ba);
if (mostCurrent._localdb._getlearningstart(_ba)==0) { 
mostCurrent._localdb._setlearningstart(_ba,DateTime.getNow());};
if (_binitialized) { 
if (true) return "";};
_binitialized = Common.True;
_currentday = DateTime.Date(DateTime.getNow());
// Same floor division as in _onsensor, so the first sample does not appear as a minute change.
_currentminute = (long) (DateTime.getNow()/(double)DateTime.TicksPerMinute);
_lastmotiontime = DateTime.getNow();
_impactpending = Common.False;
_fallpending = Common.False;
_inactivitysent = Common.False;
_loadtodaystats(_ba);
return "";
}
/**
 * Example for 22 to 7, which wraps: hours 23 and 6 are quiet, 7 is not. For 1 to 5 only hours 1
 * through 4 are quiet.
 */
public static boolean  _isquiettime(BA _ba,long _ms) throws Exception{
int _start = 0;
int _end = 0;
int _h = 0;
_start = _quietstarthour(_ba);
_end = _quietendhour(_ba);
// Equal hours disable quiet time
if (_start==_end) { 
if (true) return Common.False;};
_h = DateTime.GetHour(_ms);
// Quiet hours may wrap past midnight
if (_start>_end) { 
return _h>=_start || _h<_end;
 }else {
return _h>=_start && _h<_end;
 }
}
/**
 * Returns 0 when quiet time is disabled, so the Max in _checkinactivity falls back to the last
 * motion.
 */
public static long  _lastquietend(BA _ba,long _ms) throws Exception{
int _start = 0;
int _end = 0;
long _midnight = 0L;
long _endms = 0L;
_start = _quietstarthour(_ba);
_end = _quietendhour(_ba);
if (_start==_end) { 
if (true) return 0L;};
// Most recent end of quiet hours at or before ms
_midnight = DateTime.DateParse(DateTime.Date(_ms));
_endms = _midnight+_end*DateTime.TicksPerHour;
if (_ms<_endms) { 
_endms = _endms-DateTime.TicksPerDay;};
return _endms;
}
public static int  _learningdatadays(BA _ba) throws Exception{
return mostCurrent._localdb._countdatadays(_ba,DateTime.Date(DateTime.getNow()));
}
/**
 * One-based day count capped at _learningdays; a start 36 hours ago gives 1 + floor(1.5) = 2.
 */
public static int  _learningday(BA _ba) throws Exception{
long _start = 0L;
_start = mostCurrent._localdb._getlearningstart(_ba);
if (_start==0) { 
if (true) return (int) (0);};
return (int) (Common.Min(_learningdays,1+Common.Floor((DateTime.getNow()-_start)/(double)DateTime.TicksPerDay)));
}
public static boolean  _learningready(BA _ba) throws Exception{
return (mostCurrent._localdb._islearningphase(_ba,_learningdays))==Common.False && _learningdatadays(_ba)>=_learningmindatadays;
}
/**
 * Reloads stored totals for the current day so counting continues after a restart instead of
 * starting at zero.
 */
public static String  _loadtodaystats(BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.Map _d = null;
_d = new anywheresoftware.b4a.objects.collections.Map();
_d = mostCurrent._localdb._getdaily(_ba,_currentday);
_todayscore = (int) (BA.ObjectToNumber(_d.Get((Object)("score"))));
_todayactiveminutes = (int) (BA.ObjectToNumber(_d.Get((Object)("minutes"))));
_todayfalls = (int) (BA.ObjectToNumber(_d.Get((Object)("falls"))));
return "";
}
/**
 * Alerts at or below _lowbatterylevel and re-arms only when charging or at 30 % or more; levels 16
 * to 29 do neither.
 */
public static String  _onbattery(BA _ba,int _level,boolean _ischarging) throws Exception{
_batterylevel = _level;
_charging = _ischarging;
if (_ischarging || _level>=30) { 
_lowbatterysent = Common.False;};
if (_ischarging==Common.False && _level<=_lowbatterylevel && _lowbatterysent==Common.False) { 
_lowbatterysent = Common.True;
mostCurrent._starter._http._sendalert("low_battery","WARNING",mostCurrent._lang._tf(_ba,"Akun varaus {0} %",Common.ArrayToList(new Object[]{(Object)(_level)})));
 };
return "";
}
public static String  _onminutechanged(BA _ba,long _minute) throws Exception{
String _today = "";
// Flushing before _currentminute changes keeps pending counts in the hour they belong to.
_flushpending(_ba);
_currentminute = _minute;
_minuteactiveseconds = (int) (0);
_minutecounted = Common.False;
_today = DateTime.Date(DateTime.getNow());
// On a day change the old day's totals are saved, then zeroed totals are saved under the new date.
if ((_today).equals(_currentday) == false) { 
_savestats(_ba);
_currentday = _today;
_todayscore = (int) (0);
_todayactiveminutes = (int) (0);
_todayfalls = (int) (0);
_savestats(_ba);
 };
return "";
}
public static String  _onsensor(BA _ba,float[] _values) throws Exception{
double _mag = 0;
long _nowms = 0L;
long _minute = 0L;
long _sec = 0L;
if (_binitialized==Common.False) { 
if (true) return "";};
// Reads the first three values as axes, so the array needs at least three elements.
_mag = Common.Sqrt(_values[(int) (0)]*_values[(int) (0)]+_values[(int) (1)]*_values[(int) (1)]+_values[(int) (2)]*_values[(int) (2)]);
_nowms = DateTime.getNow();
_minute = (long) (_nowms/(double)DateTime.TicksPerMinute);
if (_minute!=_currentminute) { 
_onminutechanged(_ba,_minute);};
// With the default thresholds an impact also exceeds the movement threshold, so the block below
// counts it as motion too.
if (_mag>_fallthreshold) { 
_impacttime = _nowms;
_impactpending = Common.True;
mostCurrent._localdb._addmotion(_ba,_mag,"impact");
 }else if(_mag>_movementthreshold) { 
// Movement after the grace period clears a pending impact
if (_impactpending && (_nowms-_impacttime>_impactgracems)) { 
_impactpending = Common.False;
 };
 };
if (_mag>_movementthreshold) { 
_lastmotiontime = _nowms;
_inactivitysent = Common.False;
// Activity is counted at most once per second
_sec = (long) (_nowms/(double)DateTime.TicksPerSecond);
if (_sec!=_lastactivesecond) { 
_lastactivesecond = _sec;
_todayscore = (int) (_todayscore+1);
_pendingscore = (int) (_pendingscore+1);
_minuteactiveseconds = (int) (_minuteactiveseconds+1);
// A minute counts as active once it has _minutesforactive (3) active seconds; _minutecounted stops
// it counting twice.
if (_minutecounted==Common.False && _minuteactiveseconds>=_minutesforactive) { 
_minutecounted = Common.True;
_todayactiveminutes = (int) (_todayactiveminutes+1);
_pendingminutes = (int) (_pendingminutes+1);
 };
 };
 };
return "";
}
/**
 * Returns 0 with no spread, with a shortfall under the detection limit, or with today at or above
 * the mean.
 */
public static int  _probability(BA _ba,double _mean,double _s,double _x,double _detect) throws Exception{
double _z = 0;
double _p = 0;
if (_s<=0) { 
if (true) return (int) (0);};
// Shortfalls below the detection limit are ignored
if ((_mean-_x)<_detect) { 
if (true) return (int) (0);};
// Standard score of the shortfall, mapped to 0..100
_z = (_mean-_x)/(double)_s;
if (_z<=0) { 
if (true) return (int) (0);};
// z/(2+z) gives 50 at z = 2 and 80 at z = 8, and stays below 100.
_p = _z/(double)(2+_z);
return (int) (Common.Min(100,_p*100));
}
public static String  _process_globals() throws Exception{
_lastmotiontime = 0L;
_todayscore = 0;
_todayactiveminutes = 0;
_todayfalls = 0;
// -1 marks that no battery reading has been received yet.
_batterylevel = (int) (-1);
_charging = false;
_networkstatus = "unknown";
_impactpending = Common.False;
_fallpending = Common.False;
_falldeadline = 0L;
_binitialized = Common.False;
_impacttime = 0L;
_currentday = "";
_currentminute = 0L;
_minuteactiveseconds = 0;
_minutecounted = Common.False;
_lastactivesecond = 0L;
_pendingscore = 0;
_pendingminutes = 0;
_inactivitysent = Common.False;
_lowbatterysent = Common.False;
_movementthreshold = 12;
_fallthreshold = 24.5;
_impactgracems = 3000L;
_fallstillms = DateTime.TicksPerMinute;
_fallcancelms = 30000L;
_inactivewait = 3*DateTime.TicksPerHour;
_lowbatterylevel = (int) (15);
_minutesforactive = (int) (3);
_learningdays = (int) (14);
_learningmindatadays = (int) (7);
return "";
}
/**
 * The setting is used when numeric, with any fraction truncated; otherwise the end hour defaults
 * to 7.
 */
public static int  _quietendhour(BA _ba) throws Exception{
String _v = "";
_v = mostCurrent._localdb._getsetting(_ba,"quiet_end");
if (Common.IsNumber(_v)) { 
if (true) return (int)(Double.parseDouble(_v));};
return (int) (7);
}
/**
 * Defaults to 22 when the setting is missing or not numeric.
 */
public static int  _quietstarthour(BA _ba) throws Exception{
String _v = "";
_v = mostCurrent._localdb._getsetting(_ba,"quiet_start");
if (Common.IsNumber(_v)) { 
if (true) return (int)(Double.parseDouble(_v));};
return (int) (22);
}
public static String  _savestats(BA _ba) throws Exception{
mostCurrent._localdb._adddaily(_ba,_currentday,_todayactiveminutes,_todayscore,_todayfalls);
return "";
}
/**
 * The added fall reaches the database only at the next _savestats.
 */
public static String  _sendfallalert(BA _ba,String _reason) throws Exception{
_fallpending = Common.False;
_todayfalls = (int) (_todayfalls+1);
mostCurrent._starter._http._sendalert("fall","CRITICAL",_reason);
return "";
}
public static String  _startfallcountdown(BA _ba) throws Exception{
_fallpending = Common.True;
// The deadline is set _fallcancelms (30000 ms) from now, and the suspicion is logged as a
// zero-magnitude record.
_falldeadline = (long) (DateTime.getNow()+_fallcancelms);
mostCurrent._localdb._addmotion(_ba,(double) (0),"fall_suspected");
return "";
}
/**
 * Flushes pending hourly counts before saving daily totals, then stops _onsensor from counting
 * until _init runs again.
 */
public static String  _stop(BA _ba) throws Exception{
_flushpending(_ba);
_savestats(_ba);
_binitialized = Common.False;
return "";
}
}
