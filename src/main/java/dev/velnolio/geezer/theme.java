package dev.velnolio.geezer;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

/**
 * Static theme module holding the palette colors, icon code points, and helpers that build styled
 * views and format times and labels.
 */
public class theme {
/**
 * A static instance used only to reach the module references below. The module itself holds no
 * per-object state.
 */
private static theme mostCurrent = new theme();

        public Common __c = null;
/**
 * The colors are ARGB ints with full alpha. They stay 0 (transparent) until _process_globals runs,
 * so nothing in this module should be read before that.
 */
public static int _bg = 0;
public static int _card = 0;
public static int _ink = 0;
public static int _muted = 0;
public static int _faint = 0;
public static int _divider = 0;
public static int _chip = 0;
public static int _inputbg = 0;
public static int _inputborder = 0;
public static int _wordmark = 0;
public static int _green = 0;
public static int _greendark = 0;
public static int _greenicon = 0;
public static int _greenlight = 0;
public static int _greentext = 0;
public static int _blue = 0;
public static int _bluelight = 0;
public static int _purple = 0;
public static int _amber = 0;
public static int _amberlight = 0;
public static int _ambertext = 0;
public static int _red = 0;
public static int _redlight = 0;
public static int _white = 0;
/**
 * These are code points drawn through IconLabel and IconCircle with the MATERIALICONS typeface. A
 * value only renders correctly in that font.
 */
public static int _ic_home = 0;
public static int _ic_heart = 0;
public static int _ic_heart_o = 0;
public static int _ic_person = 0;
public static int _ic_person_o = 0;
public static int _ic_person_add = 0;
public static int _ic_group = 0;
public static int _ic_menu = 0;
public static int _ic_phone = 0;
public static int _ic_bell = 0;
public static int _ic_bell_o = 0;
public static int _ic_event = 0;
public static int _ic_shield = 0;
public static int _ic_smile = 0;
public static int _ic_chevron = 0;
public static int _ic_expand_more = 0;
public static int _ic_expand_less = 0;
public static int _ic_check_circle = 0;
public static int _ic_unchecked = 0;
public static int _ic_settings = 0;
public static int _ic_battery = 0;
public static int _ic_time = 0;
public static int _ic_warning = 0;
public static int _ic_error = 0;
public static int _ic_place = 0;
public static int _ic_info = 0;
public static int _ic_language = 0;
public static int _ic_exit = 0;
public static int _ic_walk = 0;
public static int _ic_moon = 0;
public static int _ic_open = 0;
public static int _ic_send = 0;
public static int _ic_chat = 0;
public static int _ic_photo = 0;
public static int _ic_camera = 0;
public static int _ic_back = 0;
public static int _ic_add = 0;
public static int _ic_delete = 0;
public static int _ic_pill = 0;
public static int _ic_alarm = 0;
public static int _ic_close = 0;
public static int _ic_refresh = 0;
public static int _ic_rhythm = 0;
public static int _ic_share = 0;
public static int _ic_download = 0;
/**
 * T and Tf are reached through mostCurrent._lang, which must be non-null before any text helper
 * here is called, or they throw.
 */
public main _main = null;
public lang _lang = null;
public localdb _localdb = null;
public monitorservice _monitorservice = null;
public starter _starter = null;
public tracker _tracker = null;
public httputils2service _httputils2service = null;

/**
 * This static module has no wrapped object to hand out, so the call always throws.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");
}
/**
 * The age is in seconds. Each band floors to whole units: 59 gives "juuri nyt", 150 gives "2 min
 * sitten", 7200 gives "2 h sitten", 90000 gives "1 pv sitten". A negative age returns an en dash
 * instead of a time.
 */
public static String  _ago(anywheresoftware.b4a.BA _ba,long _age) throws Exception{
 //BA.debugLineNum = 312;BA.debugLine="Public Sub Ago(age As Long) As String";
 //BA.debugLineNum = 313;BA.debugLine="If age < 0 Then Return \"\u2013\"";
if (_age<0) { 
if (true) return "\u2013";};
 //BA.debugLineNum = 314;BA.debugLine="If age < 60 Then Return T(\"juuri nyt\")";
if (_age<60) { 
// The Finnish strings are the translation keys passed to T. Changing the wording changes the key.
if (true) return mostCurrent._lang._t(_ba,"juuri nyt");};
 //BA.debugLineNum = 315;BA.debugLine="If age < 3600 Then Return Tf(\"{0} min sitten\", _";
if (_age<3600) { 
// Tf fills {0} in the translated pattern from the list, so the number stays outside the
// translation key.
if (true) return mostCurrent._lang._tf(_ba,"{0} min sitten",Common.ArrayToList(new Object[]{(Object)((int) (Common.Floor(_age/(double)60)))}));};
 //BA.debugLineNum = 316;BA.debugLine="If age < 86400 Then Return Tf(\"{0} h sitten\", Arr";
if (_age<86400) { 
if (true) return mostCurrent._lang._tf(_ba,"{0} h sitten",Common.ArrayToList(new Object[]{(Object)((int) (Common.Floor(_age/(double)3600)))}));};
 //BA.debugLineNum = 317;BA.debugLine="Return Tf(\"{0} pv sitten\", Array(Floor(age / 8640";
if (true) return mostCurrent._lang._tf(_ba,"{0} pv sitten",Common.ArrayToList(new Object[]{(Object)((int) (Common.Floor(_age/(double)86400)))}));
 //BA.debugLineNum = 318;BA.debugLine="End Sub";
return "";
}
/**
 * The kind is checked before the severity, so "checkin" and "sos_cancel" are always green whatever
 * the severity. Matching is exact and case-sensitive. A null kind or severity throws on equals.
 */
public static int  _alertcolor(anywheresoftware.b4a.BA _ba,String _kind,String _severity) throws Exception{
 //BA.debugLineNum = 258;BA.debugLine="Public Sub AlertColor(kind As String, severity As";
 //BA.debugLineNum = 259;BA.debugLine="If kind = \"checkin\" Or kind = \"sos_cancel\" Then Re";
if ((_kind.equals("checkin") || _kind.equals("sos_cancel"))) { 
if (true) return _greenicon;};
 //BA.debugLineNum = 260;BA.debugLine="If severity = \"CRITICAL\" Then Return Red";
if ((_severity.equals("CRITICAL"))) { 
if (true) return _red;};
 //BA.debugLineNum = 261;BA.debugLine="If severity = \"WARNING\" Then Return Amber";
if ((_severity.equals("WARNING"))) { 
if (true) return _amber;};
 //BA.debugLineNum = 262;BA.debugLine="Return Blue";
if (true) return _blue;
 //BA.debugLineNum = 263;BA.debugLine="End Sub";
return 0;
}
/**
 * Kinds not listed, including "test", fall through to the info icon.
 */
public static int  _alerticon(anywheresoftware.b4a.BA _ba,String _kind) throws Exception{
 //BA.debugLineNum = 269;BA.debugLine="Public Sub AlertIcon(kind As String) As Int";
 //BA.debugLineNum = 270;BA.debugLine="Select kind";
switch (BA.switchObjectToInt(_kind,"checkin","sos_cancel","fall","sos","inactivity","anomaly","low_battery","reminder_missed")) {
case 0: 
case 1: 
 //BA.debugLineNum = 271;BA.debugLine="Case \"checkin\", \"sos_cancel\": Return Ic_check_cir";
if (true) return _ic_check_circle;
case 2: 
case 3: 
 //BA.debugLineNum = 272;BA.debugLine="Case \"fall\", \"sos\": Return Ic_error";
if (true) return _ic_error;
case 4: 
case 5: 
 //BA.debugLineNum = 273;BA.debugLine="Case \"inactivity\", \"anomaly\": Return Ic_warning";
if (true) return _ic_warning;
case 6: 
 //BA.debugLineNum = 274;BA.debugLine="Case \"low_battery\": Return Ic_battery";
if (true) return _ic_battery;
case 7: 
 //BA.debugLineNum = 275;BA.debugLine="Case \"reminder_missed\": Return Ic_pill";
if (true) return _ic_pill;
default: 
 //BA.debugLineNum = 276;BA.debugLine="Case Else: Return Ic_info";
if (true) return _ic_info;
}
;
 //BA.debugLineNum = 278;BA.debugLine="End Sub";
return 0;
}
/**
 * An unknown kind is returned as the raw string, untranslated, so new server kinds still show
 * something.
 */
public static String  _alertlabel(anywheresoftware.b4a.BA _ba,String _kind) throws Exception{
 //BA.debugLineNum = 281;BA.debugLine="Public Sub AlertLabel(kind As String) As String";
 //BA.debugLineNum = 282;BA.debugLine="Select kind";
switch (BA.switchObjectToInt(_kind,"sos","fall","inactivity","anomaly","low_battery","test","checkin","reminder_missed","sos_cancel")) {
case 0: 
 //BA.debugLineNum = 283;BA.debugLine="Case \"sos\": Return T(\"SOS-hälytys\")";
if (true) return mostCurrent._lang._t(_ba,"SOS-h\u00e4lytys");
case 1: 
 //BA.debugLineNum = 284;BA.debugLine="Case \"fall\": Return T(\"Mahdollinen kaatuminen\")";
if (true) return mostCurrent._lang._t(_ba,"Mahdollinen kaatuminen");
case 2: 
 //BA.debugLineNum = 285;BA.debugLine="Case \"inactivity\": Return T(\"Pitkä liikkumattomu";
if (true) return mostCurrent._lang._t(_ba,"Pitk\u00e4 liikkumattomuus");
case 3: 
 //BA.debugLineNum = 286;BA.debugLine="Case \"anomaly\": Return T(\"Poikkeava aktiivisuus\"";
if (true) return mostCurrent._lang._t(_ba,"Poikkeava aktiivisuus");
case 4: 
 //BA.debugLineNum = 287;BA.debugLine="Case \"low_battery\": Return T(\"Puhelimen akku vä";
if (true) return mostCurrent._lang._t(_ba,"Puhelimen akku v\u00e4hiss\u00e4");
case 5: 
 //BA.debugLineNum = 288;BA.debugLine="Case \"test\": Return T(\"Testihälytys\")";
if (true) return mostCurrent._lang._t(_ba,"Testih\u00e4lytys");
case 6: 
 //BA.debugLineNum = 289;BA.debugLine="Case \"checkin\": Return T(\"Kuittasi olevansa kunn";
if (true) return mostCurrent._lang._t(_ba,"Kuittasi olevansa kunnossa");
case 7: 
 //BA.debugLineNum = 290;BA.debugLine="Case \"reminder_missed\": Return T(\"Muistutus jäi";
if (true) return mostCurrent._lang._t(_ba,"Muistutus j\u00e4i kuittaamatta");
case 8: 
 //BA.debugLineNum = 291;BA.debugLine="Case \"sos_cancel\": Return T(\"Avunpyyntö painettu";
if (true) return mostCurrent._lang._t(_ba,"Avunpyynt\u00f6 painettu vahingossa");
default: 
 //BA.debugLineNum = 292;BA.debugLine="Case Else: Return kind";
if (true) return _kind;
}
;
 //BA.debugLineNum = 294;BA.debugLine="End Sub";
return "";
}
/**
 * The border is always 1 dp wide. radiusDp is passed through unchanged, so callers here convert
 * with DipToCurrent first.
 */
public static anywheresoftware.b4a.objects.drawable.ColorDrawable  _bordered(anywheresoftware.b4a.BA _ba,int _color,int _radiusdp,int _borderclr) throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _d = null;
 //BA.debugLineNum = 245;BA.debugLine="Public Sub Bordered(color As Int, radiusDp As Int,";
 //BA.debugLineNum = 246;BA.debugLine="Dim d As ColorDrawable";
_d = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
 //BA.debugLineNum = 247;BA.debugLine="d.Initialize2(color, radiusDp, DipToCurrent(1), b";
_d.Initialize2(_color,_radiusdp,Common.DipToCurrent((int) (1)),_borderclr);
 //BA.debugLineNum = 248;BA.debugLine="Return d";
if (true) return _d;
 //BA.debugLineNum = 249;BA.debugLine="End Sub";
return null;
}
/**
 * This builds on MakeLabel, then overrides its left gravity and single-line setting. The END
 * ellipsize stays set but has no effect once wrapping is allowed.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _centerlabel(anywheresoftware.b4a.BA _ba,String _text,float _size,int _color,boolean _bold) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _l = null;
 //BA.debugLineNum = 207;BA.debugLine="Public Sub CenterLabel(text As String, size As Flo";
 //BA.debugLineNum = 208;BA.debugLine="Dim l As Label";
_l = new anywheresoftware.b4a.objects.LabelWrapper();
 //BA.debugLineNum = 209;BA.debugLine="l = MakeLabel(text, size, color, bold)";
_l = _makelabel(_ba,_text,_size,_color,_bold);
 //BA.debugLineNum = 210;BA.debugLine="l.Gravity = Gravity.CENTER";
_l.setGravity(Common.Gravity.CENTER);
 //BA.debugLineNum = 211;BA.debugLine="l.SingleLine = False";
_l.setSingleLine(Common.False);
 //BA.debugLineNum = 212;BA.debugLine="Return l";
if (true) return _l;
 //BA.debugLineNum = 213;BA.debugLine="End Sub";
return null;
}
/**
 * This is a "klo " prefix plus HM. Example: "klo 9:05".
 */
public static String  _clocktext(anywheresoftware.b4a.BA _ba,long _datel) throws Exception{
 //BA.debugLineNum = 305;BA.debugLine="Public Sub ClockText(dateL As Long) As String";
 //BA.debugLineNum = 306;BA.debugLine="Return \"klo \" & HM(dateL)";
if (true) return "klo "+_hm(_ba,_datel);
 //BA.debugLineNum = 307;BA.debugLine="End Sub";
return "";
}
/**
 * The days argument is a weekday mask read from index 0 (Monday, "ma") to index 6 (Sunday, "su"),
 * where only the character '1' counts as on. A non-empty single date overrides the mask. The
 * literal text "null" is treated as empty. A null single or days throws.
 */
public static String  _dayslabel(anywheresoftware.b4a.BA _ba,String _days,String _single) throws Exception{
String[] _wd = null;
int _i = 0;
String _out = "";
 //BA.debugLineNum = 296;BA.debugLine="Public Sub DaysLabel(days As String, single As Str";
 //BA.debugLineNum = 297;BA.debugLine="If single <> \"\" And single <> \"null\" Then Return T";
if (_single.equals("") == false && _single.equals("null") == false) { 
// The single value is inserted as-is into the translated "Vain {0}", without translation.
if (true) return mostCurrent._lang._tf(_ba,"Vain {0}",Common.ArrayToList(new Object[]{(Object)(_single)}));};
 //BA.debugLineNum = 298;BA.debugLine="If days = \"1111111\" Then Return T(\"Joka päivä\")";
if ((_days.equals("1111111"))) { 
if (true) return mostCurrent._lang._t(_ba,"Joka p\u00e4iv\u00e4");};
 //BA.debugLineNum = 299;BA.debugLine="If days = \"1111100\" Then Return T(\"Arkisin\")";
if ((_days.equals("1111100"))) { 
if (true) return mostCurrent._lang._t(_ba,"Arkisin");};
 //BA.debugLineNum = 300;BA.debugLine="If days = \"0000011\" Then Return T(\"Viikonloppuisi";
if ((_days.equals("0000011"))) { 
if (true) return mostCurrent._lang._t(_ba,"Viikonloppuisin");};
 //BA.debugLineNum = 301;BA.debugLine="Dim wd() As String = Array As String(\"ma\",\"ti\",\"ke";
_wd = new String[]{"ma","ti","ke","to","pe","la","su"};
 //BA.debugLineNum = 302;BA.debugLine="Dim Out As String = \"\" : For i = 0 To Min(6, days";
_out = "";
{
final int step5 = 1;
// The limit is Min(6, length-1), so masks longer than seven characters are cut at Sunday, and
// shorter ones only read what exists. An empty mask gives -1, the loop never runs, and "Ei päiviä"
// is returned.
final int limit5 = (int) (Common.Min(6,_days.length()-1));
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
// Example: "1010100" gives "ma, ke, pe". Each two-letter name goes through T separately, so
// translations see the short keys, not the joined string.
if (_days.charAt(_i)==BA.ObjectToChar("1")) { 
if (_out.equals("") == false) { 
_out = _out+", ";};
_out = _out+mostCurrent._lang._t(_ba,_wd[_i]);};
 }
};
 //BA.debugLineNum = 303;BA.debugLine="Return IIf(Out = \"\", T(\"Ei päiviä\"), Out)";
if (true) return (_out).equals("") ? mostCurrent._lang._t(_ba,"Ei p\u00e4ivi\u00e4") : _out;
 //BA.debugLineNum = 304;BA.debugLine="End Sub";
return "";
}
/**
 * setElevation is called by name through JavaObject. Any failure, for example a view or platform
 * without that method, is caught and only logged, so callers never see an exception.
 */
public static String  _elevate(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ConcreteViewWrapper _v,float _z) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
 //BA.debugLineNum = 239;BA.debugLine="Public Sub Elevate(v As View, z As Float)";
 //BA.debugLineNum = 240;BA.debugLine="Try";
try { //BA.debugLineNum = 241;BA.debugLine="Dim jo As JavaObject = v";
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo = (anywheresoftware.b4j.object.JavaObject) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _v.getObject());
 //BA.debugLineNum = 242;BA.debugLine="jo.RunMethod(\"setElevation\", Array(z))";
_jo.RunMethod("setElevation",new Object[]{(Object)(_z)});
 } 
       catch (Exception e5) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e5); //BA.debugLineNum = 244;BA.debugLine="Log(\"setElevation: \" & LastException)";
Common.LogImpl("26148869","setElevation: "+BA.ObjectToString(Common.LastException(_ba)),0);
 };
 //BA.debugLineNum = 246;BA.debugLine="End Sub";
return "";
}
/**
 * The age is in seconds, and the result shows the time for today, "Eilen" for the day before, and
 * relative text otherwise. Example: at 10:00, an age of 18000 falls at 05:00 and shows "5:00"; an
 * age of 43200 falls at 22:00 yesterday and shows "Eilen".
 */
public static String  _eventtime(anywheresoftware.b4a.BA _ba,long _age) throws Exception{
long _when = 0L;
long _today = 0L;
 //BA.debugLineNum = 320;BA.debugLine="Public Sub EventTime(age As Long) As String";
 //BA.debugLineNum = 322;BA.debugLine="If age < 0 Then Return \"–\"";
if (_age<0) { 
if (true) return "\u2013";};
 //BA.debugLineNum = 323;BA.debugLine="Dim when As Long = DateTime.Now - age * 1000";
_when = (long) (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_age*1000);
 //BA.debugLineNum = 324;BA.debugLine="Dim today As Long = StartOfToday";
_today = _startoftoday(_ba);
 //BA.debugLineNum = 325;BA.debugLine="If when >= today Then";
if (_when>=_today) { 
 //BA.debugLineNum = 326;BA.debugLine="Return HM(when)                       ' tänään →";
if (true) return _hm(_ba,_when);
 }else 
{ //BA.debugLineNum = 327;BA.debugLine="Else If when >= today - 86400000 Then";
// "Yesterday" is a fixed 86400000 ms (24 h) before the start of today, not a calendar lookup.
if (_when>=_today-86400000L) { 
 //BA.debugLineNum = 328;BA.debugLine="Return T(\"Eilen\")                    ' eilen →";
if (true) return mostCurrent._lang._t(_ba,"Eilen");
 }else {
 //BA.debugLineNum = 330;BA.debugLine="Return Ago(age)";
if (true) return _ago(_ba,_age);
 }}
;
 //BA.debugLineNum = 333;BA.debugLine="End Sub";
return "";
}
/**
 * The hour is not padded but the minute is padded to two digits. Example: 9:05 and 14:30.
 */
public static String  _hm(anywheresoftware.b4a.BA _ba,long _datel) throws Exception{
 //BA.debugLineNum = 309;BA.debugLine="Public Sub HM(dateL As Long) As String";
 //BA.debugLineNum = 310;BA.debugLine="Return DateTime.GetHour(dateL) & \":\" & NumberForm";
if (true) return BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetHour(_datel))+":"+Common.NumberFormat(anywheresoftware.b4a.keywords.Common.DateTime.GetMinute(_datel),(int) (2),(int) (0));
 //BA.debugLineNum = 311;BA.debugLine="End Sub";
return "";
}
/**
 * The corner radius is half of d, so the label is a circle only when the caller lays it out as a
 * d-by-d square. d/2 is truncated to an int: 45 gives 22. The glyph is always drawn in White.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _iconcircle(anywheresoftware.b4a.BA _ba,int _glyph,int _bg,int _d,float _textsize) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _l = null;
 //BA.debugLineNum = 226;BA.debugLine="Public Sub IconCircle(glyph As Int, bg As Int, d As";
 //BA.debugLineNum = 227;BA.debugLine="Dim l As Label = IconLabel(glyph, textSize, White)";
_l = new anywheresoftware.b4a.objects.LabelWrapper();
_l = _iconlabel(_ba,_glyph,_textsize,_white);
 //BA.debugLineNum = 228;BA.debugLine="l.Background = Rounded(bg, d / 2).Object";
_l.setBackground((android.graphics.drawable.Drawable)(_rounded(_ba,_bg,(int) (_d/(double)2)).getObject()));
 //BA.debugLineNum = 229;BA.debugLine="Return l";
if (true) return _l;
 //BA.debugLineNum = 230;BA.debugLine="End Sub";
return null;
}
/**
 * The glyph is drawn as a single character in the Material Icons typeface, so it must be one of
 * the Ic_ code points or another code point from that font. Chr takes one UTF-16 unit, so it has
 * to fit in 16 bits.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _iconlabel(anywheresoftware.b4a.BA _ba,int _glyph,float _textsize,int _color) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _l = null;
 //BA.debugLineNum = 231;BA.debugLine="Public Sub IconLabel(glyph As Int, textSize As Flo";
 //BA.debugLineNum = 232;BA.debugLine="Dim l As Label";
_l = new anywheresoftware.b4a.objects.LabelWrapper();
 //BA.debugLineNum = 233;BA.debugLine="l.Initialize(\"\")";
_l.Initialize(_ba,"");
 //BA.debugLineNum = 234;BA.debugLine="l.Typeface = Typeface.MATERIALICONS";
_l.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.getMATERIALICONS());
 //BA.debugLineNum = 235;BA.debugLine="l.Text = Chr(glyph)";
_l.setText(BA.ObjectToCharSequence(Character.valueOf(Common.Chr(_glyph))));
 //BA.debugLineNum = 236;BA.debugLine="l.TextSize = textSize";
_l.setTextSize(_textsize);
 //BA.debugLineNum = 237;BA.debugLine="l.TextColor = color";
_l.setTextColor(_color);
 //BA.debugLineNum = 238;BA.debugLine="l.Gravity = Gravity.CENTER";
_l.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
 //BA.debugLineNum = 239;BA.debugLine="Return l";
if (true) return _l;
 //BA.debugLineNum = 240;BA.debugLine="End Sub";
return null;
}
/**
 * Only a lower bound is checked, so any future timestamp also counts as today.
 */
public static boolean  _istoday(anywheresoftware.b4a.BA _ba,long _datel) throws Exception{
 //BA.debugLineNum = 337;BA.debugLine="Public Sub IsToday(dateL As Long) As Boolean";
 //BA.debugLineNum = 338;BA.debugLine="Return dateL >= StartOfToday";
if (true) return _datel>=_startoftoday(_ba);
 //BA.debugLineNum = 339;BA.debugLine="End Sub";
return false;
}
/**
 * Any kind other than "medicine" or "appointment" gets the alarm icon.
 */
public static int  _kindicon(anywheresoftware.b4a.BA _ba,String _kind) throws Exception{
 //BA.debugLineNum = 190;BA.debugLine="Public Sub KindIcon(kind As String) As Int";
 //BA.debugLineNum = 191;BA.debugLine="Select kind";
switch (BA.switchObjectToInt(_kind,"medicine","appointment")) {
case 0: 
 //BA.debugLineNum = 192;BA.debugLine="Case \"medicine\": Return Ic_pill";
if (true) return _ic_pill;
case 1: 
 //BA.debugLineNum = 193;BA.debugLine="Case \"appointment\": Return Ic_event";
if (true) return _ic_event;
default: 
 //BA.debugLineNum = 194;BA.debugLine="Case Else: Return Ic_alarm";
if (true) return _ic_alarm;
}
;
 //BA.debugLineNum = 196;BA.debugLine="End Sub";
return 0;
}
/**
 * Any kind other than "medicine" or "appointment" is labelled "Muu".
 */
public static String  _kindlabel(anywheresoftware.b4a.BA _ba,String _kind) throws Exception{
 //BA.debugLineNum = 198;BA.debugLine="Public Sub KindLabel(kind As String) As String";
 //BA.debugLineNum = 199;BA.debugLine="Select kind";
switch (BA.switchObjectToInt(_kind,"medicine","appointment")) {
case 0: 
 //BA.debugLineNum = 200;BA.debugLine="Case \"medicine\": Return T(\"Lääkkeet\")";
if (true) return mostCurrent._lang._t(_ba,"L\u00e4\u00e4kkeet");
case 1: 
 //BA.debugLineNum = 201;BA.debugLine="Case \"appointment\": Return T(\"Tapaaminen\")";
if (true) return mostCurrent._lang._t(_ba,"Tapaaminen");
default: 
 //BA.debugLineNum = 202;BA.debugLine="Case Else: Return T(\"Muu\")";
if (true) return mostCurrent._lang._t(_ba,"Muu");
}
;
 //BA.debugLineNum = 204;BA.debugLine="End Sub";
return "";
}
/**
 * This is the base label: one line, ellipsized at the end, left and vertically centered. The empty
 * event name means it raises no events.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _makelabel(anywheresoftware.b4a.BA _ba,String _text,float _size,int _color,boolean _bold) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _l = null;
 //BA.debugLineNum = 191;BA.debugLine="Public Sub MakeLabel(text As String, size As Float";
 //BA.debugLineNum = 192;BA.debugLine="Dim l As Label";
_l = new anywheresoftware.b4a.objects.LabelWrapper();
 //BA.debugLineNum = 193;BA.debugLine="l.Initialize(\"\")";
_l.Initialize(_ba,"");
 //BA.debugLineNum = 194;BA.debugLine="l.Text = text";
_l.setText(BA.ObjectToCharSequence(_text));
 //BA.debugLineNum = 195;BA.debugLine="l.TextSize = size";
_l.setTextSize(_size);
 //BA.debugLineNum = 196;BA.debugLine="l.TextColor = color";
_l.setTextColor(_color);
 //BA.debugLineNum = 197;BA.debugLine="If bold Then l.Typeface = Typeface.DEFAULT_BOLD";
if (_bold) { 
_l.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);};
 //BA.debugLineNum = 198;BA.debugLine="l.Gravity = Bit.Or(Gravity.LEFT, Gravity.CENTER_V";
_l.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.LEFT,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL));
 //BA.debugLineNum = 199;BA.debugLine="l.SingleLine = True";
_l.setSingleLine(Common.True);
 //BA.debugLineNum = 200;BA.debugLine="l.Ellipsize = \"END\"";
_l.setEllipsize("END");
 //BA.debugLineNum = 201;BA.debugLine="Return l";
if (true) return _l;
 //BA.debugLineNum = 202;BA.debugLine="End Sub";
return null;
}
/**
 * This assigns every color and icon value. It must run before any helper here reads one, because
 * the fields start at 0.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 5;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 6;BA.debugLine="Public Bg As Int = 0xFFF6F4EF       ' sivun tausta";
_bg = (int) (0xfff6f4ef);
 //BA.debugLineNum = 7;BA.debugLine="Public Card As Int = 0xFFFFFFFF     ' kortin pint";
_card = (int) (0xffffffff);
 //BA.debugLineNum = 8;BA.debugLine="Public Ink As Int = 0xFF1F241F      ' pääteksti";
_ink = (int) (0xff1f241f);
 //BA.debugLineNum = 9;BA.debugLine="Public Muted As Int = 0xFF5F665F     ' toissijain";
_muted = (int) (0xff5f665f);
 //BA.debugLineNum = 10;BA.debugLine="Public Faint As Int = 0xFFA3A89F     ' vaimea te";
_faint = (int) (0xffa3a89f);
 //BA.debugLineNum = 11;BA.debugLine="Public Divider As Int = 0xFFEDEAE3   ' erottimet";
_divider = (int) (0xffedeae3);
 //BA.debugLineNum = 12;BA.debugLine="Public Chip As Int = 0xFFEBE8E1";
_chip = (int) (0xffebe8e1);
 //BA.debugLineNum = 13;BA.debugLine="Public InputBg As Int = 0xFFFBFAF7";
_inputbg = (int) (0xfffbfaf7);
 //BA.debugLineNum = 14;BA.debugLine="Public InputBorder As Int = 0xFFE2DED5";
_inputborder = (int) (0xffe2ded5);
 //BA.debugLineNum = 15;BA.debugLine="Public Wordmark As Int = 0xFF2A332A  ' \"geezer\" v";
_wordmark = (int) (0xff2a332a);
 //BA.debugLineNum = 16;BA.debugLine="Public Green As Int = 0xFF4E7D44";
_green = (int) (0xff4e7d44);
 //BA.debugLineNum = 17;BA.debugLine="Public GreenDark As Int = 0xFF3D6635";
_greendark = (int) (0xff3d6635);
 //BA.debugLineNum = 18;BA.debugLine="Public GreenIcon As Int = 0xFF6A9A4A ' kortin kuit";
_greenicon = (int) (0xff6a9a4a);
 //BA.debugLineNum = 19;BA.debugLine="Public GreenLight As Int = 0xFFEAF2E3 'pehmeä vihreä";
_greenlight = (int) (0xffeaf2e3);
 //BA.debugLineNum = 20;BA.debugLine="Public GreenText As Int = 0xFF3F7A35   ' vihreä teks";
_greentext = (int) (0xff3f7a35);
 //BA.debugLineNum = 21;BA.debugLine="Public Blue As Int = 0xFF4D6FA8";
_blue = (int) (0xff4d6fa8);
 //BA.debugLineNum = 22;BA.debugLine="Public BlueLight As Int = 0xFFE7EEF8";
_bluelight = (int) (0xffe7eef8);
 //BA.debugLineNum = 23;BA.debugLine="Public Purple As Int = 0xFF8C7BC4";
_purple = (int) (0xff8c7bc4);
 //BA.debugLineNum = 24;BA.debugLine="Public Amber As Int = 0xFFE9A23B";
_amber = (int) (0xffe9a23b);
 //BA.debugLineNum = 25;BA.debugLine="Public AmberLight As Int = 0xFFFDF3E1";
_amberlight = (int) (0xfffdf3e1);
 //BA.debugLineNum = 26;BA.debugLine="Public AmberText As Int = 0xFF9A6200";
_ambertext = (int) (0xff9a6200);
 //BA.debugLineNum = 27;BA.debugLine="Public Red As Int = 0xFFD9534F        ' hälytys / SO";
_red = (int) (0xffd9534f);
 //BA.debugLineNum = 28;BA.debugLine="Public RedLight As Int = 0xFFFBEAEA   ' hälytyksen";
_redlight = (int) (0xfffbeaea);
 //BA.debugLineNum = 29;BA.debugLine="Public White As Int = 0xFFFFFFFF";
_white = (int) (0xffffffff);
 //BA.debugLineNum = 32;BA.debugLine="Public Ic_home = 0xE88A As Int";
_ic_home = (int) (0xe88a);
 //BA.debugLineNum = 33;BA.debugLine="Public Ic_heart = 0xE87D As Int";
_ic_heart = (int) (0xe87d);
 //BA.debugLineNum = 34;BA.debugLine="Public Ic_heart_o = 0xE87E As Int";
_ic_heart_o = (int) (0xe87e);
 //BA.debugLineNum = 35;BA.debugLine="Public Ic_person = 0xE7FD As Int";
_ic_person = (int) (0xe7fd);
 //BA.debugLineNum = 36;BA.debugLine="Public Ic_person_o = 0xE7FF As Int";
_ic_person_o = (int) (0xe7ff);
 //BA.debugLineNum = 37;BA.debugLine="Public Ic_person_add = 0xE7FE As Int";
_ic_person_add = (int) (0xe7fe);
 //BA.debugLineNum = 38;BA.debugLine="Public Ic_group = 0xE7EF As Int";
_ic_group = (int) (0xe7ef);
 //BA.debugLineNum = 39;BA.debugLine="Public Ic_menu = 0xE5D2 As Int";
_ic_menu = (int) (0xe5d2);
 //BA.debugLineNum = 40;BA.debugLine="Public Ic_phone = 0xE0CD As Int";
_ic_phone = (int) (0xe0cd);
 //BA.debugLineNum = 41;BA.debugLine="Public Ic_bell = 0xE7F4 As Int";
_ic_bell = (int) (0xe7f4);
 //BA.debugLineNum = 42;BA.debugLine="Public Ic_bell_o = 0xE7F5 As Int";
_ic_bell_o = (int) (0xe7f5);
 //BA.debugLineNum = 43;BA.debugLine="Public Ic_event = 0xE878 As Int";
_ic_event = (int) (0xe878);
 //BA.debugLineNum = 44;BA.debugLine="Public Ic_shield = 0xE8E8 As Int";
_ic_shield = (int) (0xe8e8);
 //BA.debugLineNum = 45;BA.debugLine="Public Ic_smile = 0xE813 As Int";
_ic_smile = (int) (0xe813);
 //BA.debugLineNum = 46;BA.debugLine="Public Ic_chevron = 0xE5CC As Int";
_ic_chevron = (int) (0xe5cc);
 //BA.debugLineNum = 47;BA.debugLine="Public Ic_expand_more = 0xE5CF As Int";
_ic_expand_more = (int) (0xe5cf);
 //BA.debugLineNum = 48;BA.debugLine="Public Ic_expand_less = 0xE5CE As Int";
_ic_expand_less = (int) (0xe5ce);
 //BA.debugLineNum = 49;BA.debugLine="Public Ic_check_circle = 0xE86C As Int";
_ic_check_circle = (int) (0xe86c);
 //BA.debugLineNum = 50;BA.debugLine="Public Ic_unchecked = 0xE836 As Int";
_ic_unchecked = (int) (0xe836);
 //BA.debugLineNum = 51;BA.debugLine="Public Ic_settings = 0xE8B8 As Int";
_ic_settings = (int) (0xe8b8);
 //BA.debugLineNum = 52;BA.debugLine="Public Ic_battery = 0xE1A4 As Int";
_ic_battery = (int) (0xe1a4);
 //BA.debugLineNum = 53;BA.debugLine="Public Ic_time = 0xE192 As Int";
_ic_time = (int) (0xe192);
 //BA.debugLineNum = 54;BA.debugLine="Public Ic_warning = 0xE002 As Int";
_ic_warning = (int) (0xe002);
 //BA.debugLineNum = 55;BA.debugLine="Public Ic_error = 0xE000 As Int";
_ic_error = (int) (0xe000);
 //BA.debugLineNum = 56;BA.debugLine="Public Ic_place = 0xE55F As Int";
_ic_place = (int) (0xe55f);
 //BA.debugLineNum = 57;BA.debugLine="Public Ic_info = 0xE88E As Int";
_ic_info = (int) (0xe88e);
 //BA.debugLineNum = 58;BA.debugLine="Public Ic_language = 0xE894 As Int";
_ic_language = (int) (0xe894);
 //BA.debugLineNum = 59;BA.debugLine="Public Ic_exit = 0xE879 As Int";
_ic_exit = (int) (0xe879);
 //BA.debugLineNum = 60;BA.debugLine="Public Ic_walk = 0xE536 As Int";
_ic_walk = (int) (0xe536);
 //BA.debugLineNum = 61;BA.debugLine="Public Ic_moon = 0xE3A8 As Int";
_ic_moon = (int) (0xe3a8);
 //BA.debugLineNum = 62;BA.debugLine="Public Ic_open = 0xE89E As Int";
_ic_open = (int) (0xe89e);
 //BA.debugLineNum = 63;BA.debugLine="Public Ic_send = 0xE163 As Int";
_ic_send = (int) (0xe163);
 //BA.debugLineNum = 64;BA.debugLine="Public Ic_chat = 0xE0CA As Int";
_ic_chat = (int) (0xe0ca);
 //BA.debugLineNum = 65;BA.debugLine="Public Ic_photo = 0xE413 As Int";
_ic_photo = (int) (0xe413);
 //BA.debugLineNum = 66;BA.debugLine="Public Ic_camera = 0xE3B0 As Int";
_ic_camera = (int) (0xe3b0);
 //BA.debugLineNum = 67;BA.debugLine="Public Ic_back = 0xE5C4 As Int";
_ic_back = (int) (0xe5c4);
 //BA.debugLineNum = 68;BA.debugLine="Public Ic_add = 0xE145 As Int";
_ic_add = (int) (0xe145);
 //BA.debugLineNum = 69;BA.debugLine="Public Ic_delete = 0xE872 As Int";
_ic_delete = (int) (0xe872);
 //BA.debugLineNum = 70;BA.debugLine="Public Ic_pill = 0xE550 As Int";
_ic_pill = (int) (0xe550);
 //BA.debugLineNum = 71;BA.debugLine="Public Ic_alarm = 0xE855 As Int";
_ic_alarm = (int) (0xe855);
 //BA.debugLineNum = 72;BA.debugLine="Public Ic_close = 0xE5CD As Int";
_ic_close = (int) (0xe5cd);
 //BA.debugLineNum = 73;BA.debugLine="Public Ic_refresh = 0xE5D5 As Int";
_ic_refresh = (int) (0xe5d5);
 //BA.debugLineNum = 74;BA.debugLine="Public Ic_rhythm = 0xE922 As Int";
_ic_rhythm = (int) (0xe922);
 //BA.debugLineNum = 75;BA.debugLine="Public Ic_share = 0xE80D As Int";
_ic_share = (int) (0xe80d);
 //BA.debugLineNum = 76;BA.debugLine="Public Ic_download = 0xE2C4 As Int";
_ic_download = (int) (0xe2c4);
 //BA.debugLineNum = 77;BA.debugLine="End Sub";
return "";
}
/**
 * The radius is passed to ColorDrawable as given, and callers here supply converted pixel values.
 */
public static anywheresoftware.b4a.objects.drawable.ColorDrawable  _rounded(anywheresoftware.b4a.BA _ba,int _color,int _radiusdp) throws Exception{
anywheresoftware.b4a.objects.drawable.ColorDrawable _d = null;
 //BA.debugLineNum = 239;BA.debugLine="Public Sub Rounded(color As Int, radiusDp As Int)";
 //BA.debugLineNum = 240;BA.debugLine="Dim d As ColorDrawable : d.Initialize(color, radiu";
_d = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_d.Initialize(_color,_radiusdp);
 //BA.debugLineNum = 241;BA.debugLine="Return d";
if (true) return _d;
 //BA.debugLineNum = 242;BA.debugLine="End Sub";
return null;
}
/**
 * This gives local midnight by removing the hour, minute, second and leftover milliseconds from
 * the current time. Example: 14:30:15.250 minus 14 h, 30 min, 15 s and 250 ms gives 00:00:00.000.
 * GetHour/GetMinute/GetSecond use the device time zone, so the result follows it.
 */
public static long  _startoftoday(anywheresoftware.b4a.BA _ba) throws Exception{
long _now = 0L;
 //BA.debugLineNum = 273;BA.debugLine="Public Sub StartOfToday As Long";
 //BA.debugLineNum = 274;BA.debugLine="Dim now As Long = DateTime.Now";
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
 //BA.debugLineNum = 275;BA.debugLine="Return now - DateTime.GetHour(now) * DateTime.Tick";
if (true) return (long) (_now-anywheresoftware.b4a.keywords.Common.DateTime.GetHour(_now)*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour-anywheresoftware.b4a.keywords.Common.DateTime.GetMinute(_now)*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute-anywheresoftware.b4a.keywords.Common.DateTime.GetSecond(_now)*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerSecond-_now%anywheresoftware.b4a.keywords.Common.DateTime.TicksPerSecond);
 //BA.debugLineNum = 277;BA.debugLine="End Sub";
return 0L;
}
/**
 * The corners are a fixed 18 dp radius with 8 dp horizontal padding. Vertical padding is 0, so
 * height comes from the layout.
 */
public static String  _stylebutton(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _btn,int _bgcolor,int _textcolor,float _textsize) throws Exception{
 //BA.debugLineNum = 214;BA.debugLine="Public Sub StyleButton(btn As Button, bgColor As I";
 //BA.debugLineNum = 215;BA.debugLine="btn.Background = Rounded(bgColor, DipToCurrent(18";
_btn.setBackground((android.graphics.drawable.Drawable)(_rounded(_ba,_bgcolor,Common.DipToCurrent((int) (18))).getObject()));
 //BA.debugLineNum = 216;BA.debugLine="btn.TextColor = textColor";
_btn.setTextColor(_textcolor);
 //BA.debugLineNum = 217;BA.debugLine="btn.TextSize = textSize";
_btn.setTextSize(_textsize);
 //BA.debugLineNum = 218;BA.debugLine="btn.Typeface = Typeface.DEFAULT_BOLD";
_btn.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
 //BA.debugLineNum = 219;BA.debugLine="btn.Padding = Array As Int(DipToCurrent(8), 0, Di";
_btn.setPadding(new int[]{Common.DipToCurrent((int) (8)),(int) (0),Common.DipToCurrent((int) (8)),(int) (0)});
 //BA.debugLineNum = 220;BA.debugLine="End Sub";
return "";
}
/**
 * The text size is fixed at 18 regardless of the caller. The 14 dp radius and the InputBorder
 * outline match StyleOutlineButton's border color.
 */
public static String  _styleinput(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.EditTextWrapper _et,String _hint) throws Exception{
 //BA.debugLineNum = 221;BA.debugLine="Public Sub StyleInput(et As EditText, hint As Stri";
 //BA.debugLineNum = 222;BA.debugLine="et.Background = Bordered(InputBg, DipToCurrent(14)";
_et.setBackground((android.graphics.drawable.Drawable)(_bordered(_ba,_inputbg,Common.DipToCurrent((int) (14)),_inputborder).getObject()));
 //BA.debugLineNum = 223;BA.debugLine="et.Hint = hint";
_et.setHint(_hint);
 //BA.debugLineNum = 224;BA.debugLine="et.HintColor = Faint";
_et.setHintColor(_faint);
 //BA.debugLineNum = 225;BA.debugLine="et.TextColor = Ink";
_et.setTextColor(_ink);
 //BA.debugLineNum = 226;BA.debugLine="et.TextSize = 18";
_et.setTextSize((float) (18));
 //BA.debugLineNum = 227;BA.debugLine="et.SingleLine = True";
_et.setSingleLine(Common.True);
 //BA.debugLineNum = 228;BA.debugLine="et.Padding = Array As Int(DipToCurrent(16), 0, Di";
_et.setPadding(new int[]{Common.DipToCurrent((int) (16)),(int) (0),Common.DipToCurrent((int) (16)),(int) (0)});
 //BA.debugLineNum = 229;BA.debugLine="End Sub";
return "";
}
/**
 * No padding is set, so the button keeps whatever padding it already had.
 */
public static String  _styleoutlinebutton(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _btn,int _textcolor,float _textsize) throws Exception{
 //BA.debugLineNum = 230;BA.debugLine="Public Sub StyleOutlineButton(btn As Button, textC";
 //BA.debugLineNum = 231;BA.debugLine="btn.Background = Bordered(Card, DipToCurrent(18), In";
_btn.setBackground((android.graphics.drawable.Drawable)(_bordered(_ba,_card,Common.DipToCurrent((int) (18)),_inputborder).getObject()));
 //BA.debugLineNum = 231;BA.debugLine="btn.TextColor = textColor";
_btn.setTextColor(_textcolor);
 //BA.debugLineNum = 232;BA.debugLine="btn.TextSize = textSize";
_btn.setTextSize(_textsize);
 //BA.debugLineNum = 233;BA.debugLine="btn.Typeface = Typeface.DEFAULT_BOLD";
_btn.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
 //BA.debugLineNum = 234;BA.debugLine="End Sub";
return "";
}
/**
 * This parses "H:M" or "H.M" into a tick value for today, and returns -1 when fewer than two parts
 * are present or either part is not numeric. Parts after the second are ignored. Example: "07:45"
 * gives StartOfToday + 7 h + 45 min. Hours and minutes are not range-checked, so "25:00" lands at
 * 01:00 the next day.
 */
public static long  _todayat(anywheresoftware.b4a.BA _ba,String _hm) throws Exception{
String[] _p = null;
 //BA.debugLineNum = 279;BA.debugLine="Public Sub TodayAt(hm As String) As Long";
 //BA.debugLineNum = 280;BA.debugLine="Dim p() As String = Regex.Split(\"[:.]\", hm)";
_p = anywheresoftware.b4a.keywords.Common.Regex.Split("[:.]",_hm);
 //BA.debugLineNum = 281;BA.debugLine="If p.Length < 2 Then Return -1";
if (_p.length<2) { 
if (true) return -1L;};
 //BA.debugLineNum = 282;BA.debugLine="If IsNumber(p(0)) And IsNumber(p(1)) Then";
if (Common.IsNumber(_p[(int) (0)]) && Common.IsNumber(_p[(int) (1)])) { 
 //BA.debugLineNum = 283;BA.debugLine="Return StartOfToday + p(0) * DateTime.TicksPerHo";
if (true) return (long) (_startoftoday(_ba)+(double)(Double.parseDouble(_p[(int) (0)]))*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour+(double)(Double.parseDouble(_p[(int) (1)]))*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute);
 }else {
 //BA.debugLineNum = 285;BA.debugLine="Return -1";
if (true) return (long) (-1);
 };
 //BA.debugLineNum = 287;BA.debugLine="End Sub";
return 0L;
}
/**
 * GetDayOfWeek returns 1 for Sunday through 7 for Saturday, hence the -1 and the Sunday-first
 * array. Example: a Wednesday gives 4, which is index 3, "keskiviikko", passed through T.
 */
public static String  _weekdayname(anywheresoftware.b4a.BA _ba,long _datel) throws Exception{
String[] _names = null;
 //BA.debugLineNum = 341;BA.debugLine="Public Sub WeekdayName(dateL As Long) As String";
 //BA.debugLineNum = 342;BA.debugLine="Dim names() As String = Array As String( _";
_names = new String[]{"sunnuntai","maanantai","tiistai","keskiviikko","torstai","perjantai","lauantai"};
 //BA.debugLineNum = 345;BA.debugLine="Return T(names(DateTime.GetDayOfWeek(dateL) - 1))";
if (true) return mostCurrent._lang._t(_ba,_names[(int) (anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(_datel)-1)]);
 //BA.debugLineNum = 346;BA.debugLine="End Sub";
return "";
}
/**
 * CenterLabel turns wrapping on, so single-line is set back here to keep the wordmark on one line.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _wordmarklabel(anywheresoftware.b4a.BA _ba,float _size) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _l = null;
 //BA.debugLineNum = 203;BA.debugLine="Public Sub WordmarkLabel(size As Float) As Label";
 //BA.debugLineNum = 204;BA.debugLine="Dim l As Label = CenterLabel(\"geezer\", size, Word";
_l = new anywheresoftware.b4a.objects.LabelWrapper();
_l = _centerlabel(_ba,"geezer",_size,_wordmark,Common.True);
 //BA.debugLineNum = 205;BA.debugLine="l.SingleLine = True";
_l.setSingleLine(Common.True);
 //BA.debugLineNum = 206;BA.debugLine="Return l";
if (true) return _l;
 //BA.debugLineNum = 207;BA.debugLine="End Sub";
return null;
}
}
