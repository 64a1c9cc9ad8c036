/*
 * Acts as the app's client for a single server API. It builds authenticated JSON, multipart and
 * GET jobs, and `_jobdone` routes each finished job by name to callbacks on `main` or
 * `monitorservice`. Per-role credentials (token, refresh token, phone, PIN) are held in fields and
 * mirrored in `keyvaluestore` under keys suffixed with `_role`. Alerts are written to `localdb`
 * first and uploaded from there, with `_alertsinflight` preventing duplicate uploads and
 * `_retrytimer` retrying after failures. `_initialize` must run before any other call, because it
 * loads the store, the device id and the last role.
 */
package dev.velnolio.geezer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Implementing SubDelegator lets the framework deliver the "JobDone" callback from each httpjob
 * through `callSub`, since every job is created with this object as its target.
 */
public class http extends B4AClass.ImplB4AClass implements BA.SubDelegator{

	public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Base URL ending in "?route=", so a route is appended directly and any extra query parameters
 * must start with "&".
 */
public String _api = "";
public String _joinurl = "";
/**
 * Bearer token put in the Authorization header of every request. It is persisted as "token_" +
 * `_role`, and an empty value is what the background and heartbeat methods test to decide whether
 * to re-login first.
 */
public String _token = "";
/**
 * Suffix for every per-role store key, so each role keeps its own phone, PIN, refresh token and
 * token.
 */
public String _role = "";
public String _phone = "";
public String _pin = "";
/**
 * When non-empty this is enough for `_relogin` to restore a session, and it takes the place of the
 * stored PIN.
 */
public String _refreshtoken = "";
/**
 * Set when the session can't be restored automatically. It is cleared by `_markcontactok` and
 * `_loadrole`.
 */
public boolean _needslogin = false;
/**
 * Time in ticks of the last successful server contact, persisted as "last_contact_ok" so it
 * survives restarts.
 */
public long _lastcontactok = 0L;
public anywheresoftware.b4a.phone.Phone _p = null;
/**
 * Stable per-install id sent as "device_uuid" with login, relogin and heartbeat.
 */
public String _deviceid = "";
public dev.velnolio.geezer.keyvaluestore _kv = null;
/**
 * Login inputs held until the auth/login response arrives, because `_parselogin` needs them to
 * save the phone and PIN.
 */
public String _pendingphone = "";
public String _pendingpin = "";
/**
 * Guards `_relogin` so only one refresh or relogin request is pending at a time. Every
 * auth/refresh and auth/relogin completion, success or failure, resets it.
 */
public boolean _relogininprogress = false;
/**
 * Set of local alert ids whose upload job has not completed yet. Entries are removed in `_jobdone`
 * whatever the outcome.
 */
public anywheresoftware.b4a.objects.collections.Map _alertsinflight = null;
public anywheresoftware.b4a.objects.Timer _retrytimer = null;
/**
 * Alerts older than this age, in ticks, are expired before each resend pass.
 */
public long _alertmaxagems = 0L;
/**
 * Interval in ticks for `_retrytimer`.
 */
public long _alertretryms = 0L;
public dev.velnolio.geezer.main _main = null;
public dev.velnolio.geezer.lang _lang = null;
public dev.velnolio.geezer.localdb _localdb = null;
public dev.velnolio.geezer.monitorservice _monitorservice = null;
public dev.velnolio.geezer.starter _starter = null;
public dev.velnolio.geezer.theme _theme = null;
public dev.velnolio.geezer.tracker _tracker = null;
public dev.velnolio.geezer.httputils2service _httputils2service = null;
private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
/**
 * Creates the BA context once and caches the sub lookup table in the static `htSubs`, so later
 * instances reuse it. It then runs `_class_globals` to give every field its starting value.
 */
private void innerInitialize(BA _ba) throws Exception {
    if (ba == null) {
        ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "dev.velnolio.geezer.http");
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
        }
        
    }
    if (BA.isShellModeRuntimeCheck(ba)) 
	   this.getClass().getMethod("_class_globals", dev.velnolio.geezer.http.class).invoke(this, new Object[] {null});
    else
	    ba.raiseEvent2(null, true, "class_globals", false);
}
/**
 * The job name "invite_accept" differs from the route, so `_jobdone` can raise InviteAccepted or
 * InviteAcceptFailed.
 */
public String  _acceptinvite(String _code) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("code"),(Object)(_code));
_postnamed("invite_accept","invite/accept",_tojson(_o));
return "";
}
/**
 * An id of zero or less is left out of the payload, so the server receives only the ids the caller
 * gave.
 */
public String  _ackalert(long _id,long _seniorid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
if (_id>0) { 
_o.Put((Object)("id"),(Object)(_id));};
if (_seniorid>0) { 
_o.Put((Object)("senior_id"),(Object)(_seniorid));};
_postnamed("alert_ack","alert/ack",_tojson(_o));
return "";
}
/**
 * Builds and starts a GET job and returns it, so callers can set `_tag` before the response is
 * handled. The name decides which `_jobdone` branch handles the result, and the headers are set on
 * the request that `_download` prepared.
 */
public httpjob  _authget(String _name,String _url) throws Exception{
httpjob _j = null;
_j = new httpjob();
_j._initialize(ba,_name,this);
_j._download(_url);
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
if (true) return _j;
return null;
}
/**
 * Without a token this starts a re-login and skips this fetch instead of sending a request that
 * would fail with 401.
 */
public String  _backgrounddashboard() throws Exception{
if ((_token).equals("")) { 
_relogin();
 if (true) return "";};
_authget("bg_dash",_api+"dashboard");
return "";
}
/**
 * Resets every field to its start value. `_initialize` relies on these objects existing before it
 * uses them.
 */
public String  _class_globals() throws Exception{
_api = "https://app.example/?route=";
_joinurl = "app.example/admin/join.php";
_token = "";
_role = "";
_phone = "";
_pin = "";
_refreshtoken = "";
_needslogin = __c.False;
_lastcontactok = (long) (0);
_p = new anywheresoftware.b4a.phone.Phone();
_deviceid = "";
_kv = new dev.velnolio.geezer.keyvaluestore();
_pendingphone = "";
_pendingpin = "";
_relogininprogress = __c.False;
_alertsinflight = new anywheresoftware.b4a.objects.collections.Map();
_retrytimer = new anywheresoftware.b4a.objects.Timer();
// One day and one minute expressed in ticks (milliseconds).
_alertmaxagems = __c.DateTime.TicksPerDay;
_alertretryms = __c.DateTime.TicksPerMinute;
return "";
}
public String  _createinvite() throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_postjson("invite/create",_tojson(_o));
return "";
}
/**
 * The approval flag is sent as 1 or 0 rather than a boolean.
 */
public String  _decideseniordelete(long _seniorid,boolean _approve) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("senior_id"),(Object)(_seniorid));
if (_approve) { 
_o.Put((Object)("approve"),(Object)(1));}
else {
_o.Put((Object)("approve"),(Object)(0));};
_postnamed("senior_delete","senior/delete_decide",_tojson(_o));
return "";
}
/**
 * Returns the server's message when the body is a JSON object with an "error" key, and otherwise
 * returns the input unchanged.
 */
public String  _errortext(String _msg) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
try {
// Prefer the server's "error" field when the body is JSON
if (_msg.startsWith("{")) { 
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_msg);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _parser.NextObject();
if (_m.ContainsKey((Object)("error"))) { 
if (true) return BA.ObjectToString(_m.Get((Object)("error")));};
 };
 } 
       catch (Exception e5) {
			ba.setLastException(e5);
// A body that starts with "{" but fails to parse is only logged, and the original text is returned
// below.
anywheresoftware.b4a.keywords.Common.LogImpl("18874377","ErrorText: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(getActivityBA())),0);
 };
if (true) return _msg;
return "";
}
/**
 * Example: route "photos" with senior 5 gives `_api` + "photos&senior_id=5&limit=90". A senior id
 * of zero or less adds no filter. The route is kept in `_tag` so FamilyLoaded and FamilyFailed
 * know which request finished.
 */
public String  _familyget(String _route,int _seniorid) throws Exception{
httpjob _j = null;
String _url = "";
_url = _api+_route;
if (_seniorid>0) { 
_url = _url+"&senior_id="+BA.NumberToString(_seniorid);};
if ((_route).equals("photos")) { 
_url = _url+"&limit=90";};
_j = _authget("fam_get",_url);
_j._tag = (Object)(_route);
return "";
}
/**
 * Same naming scheme as `_familyget`: the job is always "fam_post" and the route in `_tag` tells
 * callers apart.
 */
public String  _familypost(String _route,anywheresoftware.b4a.objects.collections.Map _payload) throws Exception{
httpjob _j = null;
_j = _postnamed("fam_post",_route,_tojson(_payload));
_j._tag = (Object)(_route);
return "";
}
/**
 * Wipes the whole store and the in-memory credentials. The device id file, `_needslogin` and
 * `_pendingphone` are not touched.
 */
public String  _forgetall() throws Exception{
_kv._deleteall();
_token = "";
_pin = "";
_refreshtoken = "";
_phone = "";
_role = "";
_lastcontactok = (long) (0);
return "";
}
/**
 * Maps known status codes to messages passed through `_lang._t`, and returns `_raw` for any other
 * code. Status 0 is what `_statuscodeof` returns when no response code was available.
 */
public String  _friendlyerror(int _status,String _raw) throws Exception{
switch (_status) {
case 0: {
if (true) return _lang._t(getActivityBA(),"ei yhteytt\u00e4 palvelimeen. Tarkista verkkoyhteys.");
 }
case 401: {
if (true) return _lang._t(getActivityBA(),"v\u00e4\u00e4r\u00e4 puhelinnumero tai PIN");
 }
case 403: {
if (true) return _lang._t(getActivityBA(),"t\u00e4t\u00e4 toimintoa ei voi tehd\u00e4 t\u00e4ll\u00e4 tilill\u00e4");
 }
case 409: {
if (true) return _lang._t(getActivityBA(),"puhelinnumero tai s\u00e4hk\u00f6posti on jo k\u00e4yt\u00f6ss\u00e4");
 }
case 429: {
if (true) return _lang._t(getActivityBA(),"liian monta yrityst\u00e4, odota 15 minuuttia");
 }
default: {
if (true) return _raw;
 }
}
;
return "";
}
/**
 * Same request as `_authget` with the name "alerts", but there is no token check, so with an empty
 * token it goes out as "Bearer ".
 */
public String  _getalerts() throws Exception{
httpjob _j = null;
_j = new httpjob();
_j._initialize(ba,"alerts",this);
_j._download(_api+"alerts");
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
return "";
}
/**
 * Always requests the last 7 days. The result is only logged in `_jobdone`.
 */
public String  _getanomalyhistory(int _seniorid) throws Exception{
httpjob _j = null;
_j = new httpjob();
_j._initialize(ba,"anomaly_history",this);
_j._download(_api+"anomaly_history&user_id="+BA.NumberToString(_seniorid)+"&days=7");
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
return "";
}
public String  _getapplink() throws Exception{
_authget("app_link",_api+"app/link");
return "";
}
public String  _getdashboard() throws Exception{
httpjob _j = null;
_j = new httpjob();
_j._initialize(ba,"dashboard",this);
_j._download(_api+"dashboard");
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
return "";
}
/**
 * A refresh token alone is enough. Otherwise both phone and PIN are needed, so a phone with an
 * empty PIN returns false.
 */
public boolean  _hascredentials() throws Exception{
if (true) return _refreshtoken.equals("")==false || (_phone.equals("")==false && _pin.equals("")==false);
return false;
}
/**
 * Without a token this starts a re-login and drops this beat. `_parserelogin` sends a heartbeat
 * after a successful relogin when the role is "senior".
 */
public String  _heartbeat() throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
long _learningstart = 0L;
if ((_token).equals("")) { 
_relogin();
 if (true) return "";};
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("device_uuid"),(Object)(_deviceid));
// A negative battery level is left out of the payload rather than sent.
if (_tracker._batterylevel>=0) { 
_o.Put((Object)("battery_level"),(Object)(_tracker._batterylevel));};
_o.Put((Object)("network_status"),(Object)(_tracker._networkstatus));
_o.Put((Object)("score"),(Object)(_tracker._todayscore));
_o.Put((Object)("last_movement"),(Object)(_tracker._lastmotiontime));
_o.Put((Object)("active_minutes"),(Object)(_tracker._todayactiveminutes));
_learningstart = _localdb._getlearningstart(getActivityBA());
// Learning fields are sent only once `localdb` has recorded a learning start above zero.
if (_learningstart>0) { 
_o.Put((Object)("learning_start"),(Object)(_learningstart));
_o.Put((Object)("learning_data_days"),(Object)(_tracker._learningdatadays(getActivityBA())));
 };
_postjson("device/heartbeat",_tojson(_o));
return "";
}
/**
 * Must be called first. `innerInitialize` creates the field objects, then this method loads
 * persisted state into them.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
if (_kv.IsInitialized()==__c.False) { 
_kv._initialize(ba,__c.File.getDirInternal(),"settings.dat");};
_alertsinflight.Initialize();
// Ticks raise retryTimer_Tick every `_alertretryms`. `_jobdone` enables the timer after a failed
// alert upload, and `_resendunsentalerts` disables it.
_retrytimer.Initialize(ba,"retryTimer",_alertretryms);
// The device id lives in its own file rather than the store, so `_forgetall` keeps it.
if (__c.File.Exists(__c.File.getDirInternal(),"deviceId.txt")) { 
_deviceid = __c.File.ReadString(__c.File.getDirInternal(),"deviceId.txt");};
if ((_deviceid).equals("")) { 
// Built once from the current ticks and a random number from `Rnd(100000, 999999)`, joined by "-",
// then written so later starts reuse it.
_deviceid = BA.NumberToString(__c.DateTime.getNow())+"-"+BA.NumberToString(__c.Rnd((int) (100000),(int) (999999)));
__c.File.WriteString(__c.File.getDirInternal(),"deviceId.txt",_deviceid);
 };
_lastcontactok = BA.ObjectToLongNumber(_kv._getdefault("last_contact_ok",(Object)(0)));
// Restores the credentials of the role used last, or of role "" on first start.
_loadrole(BA.ObjectToString(_kv._getdefault("last_role","")));
return "";
}
/**
 * The code is appended to the query as given.
 */
public String  _invitestatus(String _code) throws Exception{
_authget("invite_status",_api+"invite/status&code="+_code);
return "";
}
/**
 * Single completion handler for every job this class starts. It branches first on success, then on
 * the job name, and releases the job at the end.
 */
public String  _jobdone(httpjob _j) throws Exception{
int _status = 0;
String _raw = "";
String _msg = "";
// Done before the success check so the alert id is freed on failure too, which lets a later resend
// pass pick it up again.
if ((_j._jobname).equals("alert")) { 
_alertsinflight.Remove(_j._tag);};
if (_j._success) { 
// Case numbers follow the order of the names in this list. A name not listed, such as "me/lang",
// falls to the default branch, which only logs the body.
switch (BA.switchObjectToInt(_j._jobname,"auth/login","auth/relogin","auth/refresh","auth/register","auth/logout","device/heartbeat","alert","invite/create","dashboard","alerts","anomaly_history","fam_get","fam_post","photo","bg_dash","bg_unread","bg_watch","me_post","alert_ack","invite_accept","contact_remove","contact_keep","senior_delete","invite_status","app_link")) {
case 0: {
_parselogin(_j._getstring());
 break; }
// A refresh and a phone/PIN relogin both return a new token and are parsed the same way.
case 1: 
case 2: {
_parserelogin(_j._getstring());
 break; }
case 3: {
anywheresoftware.b4a.keywords.Common.LogImpl("17825801","Register OK",0);
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"RegisterSuccess");
 break; }
case 4: {
anywheresoftware.b4a.keywords.Common.LogImpl("17825804","Logout OK",0);
 break; }
case 5: {
_markcontactok();
anywheresoftware.b4a.keywords.Common.LogImpl("17825807","Heartbeat OK",0);
 break; }
// `_tag` holds the local alert id set in `_resendunsentalerts`, so the right row is marked sent.
case 6: {
_markcontactok();
_localdb._markalertsent(getActivityBA(),(int)(BA.ObjectToNumber(_j._tag)));
anywheresoftware.b4a.keywords.Common.LogImpl("17825811","Alert OK",0);
 break; }
case 7: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"InviteCreated",_j._getstring());
 break; }
case 8: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"DashboardLoaded",_j._getstring());
 break; }
case 9: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"AlertsLoaded",_j._getstring());
 break; }
case 10: {
anywheresoftware.b4a.keywords.Common.LogImpl("17825819","anomaly_history: "+_j._getstring(),0);
 break; }
case 11: {
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,(Object)(_main.getObject()),"FamilyLoaded",_j._tag,_j._getstring());
 break; }
case 12: {
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,(Object)(_main.getObject()),"FamilyPosted",_j._tag,_j._getstring());
 break; }
case 13: {
_savephoto(_j);
 break; }
// Background fetches count as successful contact before the result is passed to `monitorservice`.
case 14: {
_markcontactok();
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_monitorservice.getObject()),"BgDashLoaded",_j._getstring());
 break; }
case 15: {
_markcontactok();
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_monitorservice.getObject()),"UnreadLoaded",_j._getstring());
 break; }
case 16: {
_markcontactok();
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_monitorservice.getObject()),"WatchLoaded",_j._getstring());
 break; }
case 17: {
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,(Object)(_main.getObject()),"MePosted",_j._tag,_j._getstring());
 break; }
case 18: {
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"AlertAcked");
 break; }
case 19: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"InviteAccepted",_j._getstring());
 break; }
case 20: {
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"ContactRemoved");
 break; }
case 21: {
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"ContactKept");
 break; }
case 22: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"SeniorDeleteDecided",_j._getstring());
 break; }
case 23: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"InviteStatusLoaded",_j._getstring());
 break; }
case 24: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"AppLinkLoaded",_j._getstring());
 break; }
default: {
anywheresoftware.b4a.keywords.Common.LogImpl("17825852",_j._getstring(),0);
 break; }
}
;
 }else {
// Only the failure path needs the status code, which is 0 when there is no response.
_status = _statuscodeof(_j);
anywheresoftware.b4a.keywords.Common.LogImpl("17825856","HTTP ERROR "+BA.NumberToString(_status)+" ("+_j._jobname+"): "+_j._errormessage,0);
// Only these six names get special handling. Every other job name goes to the default branch, and
// a logout failure is ignored.
switch (BA.switchObjectToInt(_j._jobname,"auth/login","auth/register","auth/logout","invite/create","auth/refresh","auth/relogin")) {
case 0: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"LoginFailed",_friendlyerror(_status,_j._errormessage));
 break; }
case 1: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"RegisterFailed",_friendlyerror(_status,_j._errormessage));
 break; }
case 2: {
 break; }
case 3: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"InviteFailed",_friendlyerror(_status,_j._errormessage));
 break; }
// Any failure clears the in-progress flag. Only a 401 drops the stored refresh token and falls
// back to phone and PIN, or else flags that a manual login is needed.
case 4: {
_relogininprogress = __c.False;
if (_status==401) { 
// Refresh token rejected: fall back to phone + PIN if available
_refreshtoken = "";
_kv._put("refresh_"+_role,(Object)(""));
if (_phone.equals("")==false && _pin.equals("")==false) { 
_relogin();}
else {
_needslogin = __c.True;};
 };
 break; }
// A 401 on a phone/PIN relogin means the PIN was rejected, so it is erased and the user must log
// in again.
case 5: {
_relogininprogress = __c.False;
if (_status==401) { 
_pin = "";
_kv._put("pin_"+_role,(Object)(""));
_needslogin = __c.True;
 };
 break; }
default: {
// A 401 on any other job clears the token and starts a re-login. The failed request is not
// repeated here, apart from photo loads, which report PhotoFailed.
if (_status==401) { 
_token = "";
_kv._put("token_"+_role,(Object)(""));
_relogin();
if ((_j._jobname).equals("photo")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"PhotoFailed",_j._tag);};
 }else if((_j._jobname).equals("alert") && _status==402) { 
_localdb._markalertsent(getActivityBA(),(int)(BA.ObjectToNumber(_j._tag)));
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_monitorservice.getObject()),"AlertNotDelivered");
 }else if((_j._jobname).equals("alert")) { 
// Any other alert failure, including no response, leaves the alert unsent and lets `_retrytimer`
// run `_resendunsentalerts` after `_alertretryms`.
_retrytimer.setEnabled(__c.True);
 }else if((_j._jobname).equals("dashboard") || (_j._jobname).equals("alerts")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"DataFailed",_friendlyerror(_status,_j._errormessage));
 }else if((_j._jobname).equals("fam_get") || (_j._jobname).equals("fam_post")) { 
// The first argument joins the job name and route, for example "fam_get:photos".
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,(Object)(_main.getObject()),"FamilyFailed",_j._jobname+":"+BA.ObjectToString(_j._tag),_friendlyerror(_status,_errortext(_j._errormessage)));
 }else if((_j._jobname).equals("senior_delete")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"ActionFailed",_friendlyerror(_status,_errortext(_j._errormessage)));
 }else if((_j._jobname).equals("contact_remove") || (_j._jobname).equals("contact_keep")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"ContactRemoveFailed",_friendlyerror(_status,_errortext(_j._errormessage)));
 }else if((_j._jobname).equals("invite_accept")) { 
// The server's own error text is shown, except when there was no response, on a 429, or when the
// text is empty. In those cases the generic message for the status is used.
_raw = _errortext(_j._errormessage);
_msg = _raw;
if (_status==0 || _status==429 || (_raw).equals("")) { 
_msg = _friendlyerror(_status,_raw);};
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"InviteAcceptFailed",_msg);
 }else if((_j._jobname).equals("alert_ack")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"AckFailed",_friendlyerror(_status,_errortext(_j._errormessage)));
 }else if((_j._jobname).equals("photo")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"PhotoFailed",_j._tag);
 }else if((_j._jobname).equals("me_post")) { 
_raw = _errortext(_j._errormessage);
_msg = _raw;
if (_status==0 || _status==429 || (_raw).equals("")) { 
_msg = _friendlyerror(_status,_raw);};
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,(Object)(_main.getObject()),"MeFailed",_j._tag,_msg);
 }
;
 break; }
}
;
 }
;
// Reached on every path, so each job is released exactly once after being handled.
_j._release();
return "";
}
/**
 * Ids of zero or less are omitted, as in `_ackalert`.
 */
public String  _keepcontact(long _seniorid,long _caregiverid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
if (_seniorid>0) { 
_o.Put((Object)("senior_id"),(Object)(_seniorid));};
if (_caregiverid>0) { 
_o.Put((Object)("caregiver_id"),(Object)(_caregiverid));};
_postnamed("contact_keep","contact/keep",_tojson(_o));
return "";
}
/**
 * `_tag` gets the cache file name from `_photokey`, which `_savephoto` uses and PhotoLoaded or
 * PhotoFailed report.
 */
public String  _loadphoto(int _id,boolean _thumb) throws Exception{
String _url = "";
httpjob _j = null;
_url = _api+"photo/file&id="+BA.NumberToString(_id);
if (_thumb) { 
_url = _url+"&thumb=1";};
_j = _authget("photo",_url);
_j._tag = (Object)(_photokey(_id,_thumb));
return "";
}
/**
 * Switches all in-memory credentials to the stored values for `_r` and clears `_needslogin`. It
 * does not save "last_role"; `_setrole` does that.
 */
public String  _loadrole(String _r) throws Exception{
_role = _r;
_phone = BA.ObjectToString(_kv._getdefault("phone_"+_role,""));
_pin = BA.ObjectToString(_kv._getdefault("pin_"+_role,""));
_refreshtoken = BA.ObjectToString(_kv._getdefault("refresh_"+_role,""));
_token = BA.ObjectToString(_kv._getdefault("token_"+_role,""));
_needslogin = __c.False;
return "";
}
/**
 * The phone and PIN are parked in the pending fields because they are only saved once the server
 * accepts them in `_parselogin`.
 */
public String  _login(String _ph,String _pn) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_pendingphone = _ph;
_pendingpin = _pn;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("phone"),(Object)(_ph));
_o.Put((Object)("pin"),(Object)(_pn));
_o.Put((Object)("device_uuid"),(Object)(_deviceid));
_postjson("auth/login",_tojson(_o));
return "";
}
/**
 * The server is told only when a refresh token exists. Locally the token is blanked and the PIN
 * and refresh entries are removed, while phone and role stay for the next login.
 */
public String  _logout() throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
if (_refreshtoken.equals("")==false) { 
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("refresh_token"),(Object)(_refreshtoken));
_postjson("auth/logout",_tojson(_o));
 };
_kv._put("token_"+_role,(Object)(""));
_kv._remove("pin_"+_role);
_kv._remove("refresh_"+_role);
_token = "";
_pin = "";
_refreshtoken = "";
return "";
}
/**
 * Called on each successful job that proves the session works, and it also clears `_needslogin`.
 */
public String  _markcontactok() throws Exception{
_lastcontactok = __c.DateTime.getNow();
_kv._put("last_contact_ok",(Object)(_lastcontactok));
_needslogin = __c.False;
return "";
}
public String  _mepost(String _route,anywheresoftware.b4a.objects.collections.Map _payload) throws Exception{
httpjob _j = null;
_j = _postnamed("me_post",_route,_tojson(_payload));
_j._tag = (Object)(_route);
return "";
}
/**
 * The role comes from the response, trimmed and lowercased, so " Senior" becomes "senior". It
 * falls back to the stored last role or "senior". The credentials are saved under that role before
 * LoginSuccess is raised.
 */
public String  _parselogin(String _body) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_body);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _parser.NextObject();
_token = BA.ObjectToString(_m.Get((Object)("token")));
_role = BA.ObjectToString(_m.GetDefault((Object)("role"),(Object)(""))).trim().toLowerCase();
if ((_role).equals("")) { 
_role = BA.ObjectToString(_kv._getdefault("last_role","senior"));};
_phone = _pendingphone;
_kv._put("token_"+_role,(Object)(_token));
_kv._put("phone_"+_role,(Object)(_phone));
_kv._put("last_role",(Object)(_role));
// Stores the server's refresh token if one was sent, otherwise the PIN typed at login.
_storerefreshorpin(_m,_pendingpin);
_pendingpin = "";
_markcontactok();
_savelang();
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"LoginSuccess");
 } 
       catch (Exception e22) {
			ba.setLastException(e22);
anywheresoftware.b4a.keywords.Common.LogImpl("17891347","Login parse error",0);
 };
return "";
}
/**
 * The in-progress flag is cleared before parsing, so a bad body still allows the next `_relogin`.
 * The follow-up steps run only after a parse succeeds.
 */
public String  _parserelogin(String _body) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
_relogininprogress = __c.False;
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_body);
_m = new anywheresoftware.b4a.objects.collections.Map();
_m = _parser.NextObject();
_token = BA.ObjectToString(_m.Get((Object)("token")));
_kv._put("token_"+_role,(Object)(_token));
// An empty pending value means a relogin without a new refresh token keeps the PIN already stored.
_storerefreshorpin(_m,"");
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
anywheresoftware.b4a.keywords.Common.LogImpl("18087946","Relogin parse error",0);
if (true) return "";
 };
anywheresoftware.b4a.keywords.Common.LogImpl("18087949","Relogin OK",0);
_markcontactok();
// Seniors send a heartbeat right away and every role resends queued alerts, since both may have
// been skipped while the token was empty.
if ((_role).equals("senior")) { 
_heartbeat();};
_resendunsentalerts();
anywheresoftware.b4a.keywords.Common.CallSubNew(ba,(Object)(_main.getObject()),"SessionRestored");
return "";
}
/**
 * Example: id 42 gives "ph_42_t.jpg" as a thumbnail and "ph_42.jpg" otherwise.
 */
public String  _photokey(int _id,boolean _thumb) throws Exception{
if (_thumb) { 
if (true) return "ph_"+BA.NumberToString(_id)+"_t.jpg";}
else {
if (true) return "ph_"+BA.NumberToString(_id)+".jpg";};
return "";
}
/**
 * Unlike the other background calls, this returns quietly without a token and starts no re-login.
 */
public String  _pollunread() throws Exception{
if ((_token).equals("")) { 
if (true) return "";};
_authget("bg_unread",_api+"unread");
return "";
}
/**
 * `_after` is passed through as the "after" query value.
 */
public String  _pollwatch(long _after) throws Exception{
if ((_token).equals("")) { 
_relogin();
 if (true) return "";};
_authget("bg_watch",_api+"watch&after="+BA.NumberToString(_after));
return "";
}
/**
 * Uses the route as the job name, so `_jobdone` cases such as "auth/login" and "alert" match the
 * route string.
 */
public httpjob  _postjson(String _route,String _body) throws Exception{
if (true) return _postnamed(_route,_route,_body);
return null;
}
/**
 * Same as `_authget` but as a JSON POST to `_api` + `_route`. It returns the started job so
 * callers can set `_tag`.
 */
public httpjob  _postnamed(String _name,String _route,String _body) throws Exception{
httpjob _j = null;
_j = new httpjob();
_j._initialize(ba,_name,this);
_j._poststring(_api+_route,_body);
_j._getrequest().SetContentType("application/json");
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
if (true) return _j;
return null;
}
/**
 * The current language code is sent so the server knows it from registration.
 */
public String  _register(String _name,String _ph,String _email,String _pn,String _role) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("name"),(Object)(_name));
_o.Put((Object)("phone"),(Object)(_ph));
_o.Put((Object)("email"),(Object)(_email));
_o.Put((Object)("pin"),(Object)(_pn));
_o.Put((Object)("role"),(Object)(_role));
_o.Put((Object)("lang"),(Object)(_lang._code(getActivityBA())));
_postjson("auth/register",_tojson(_o));
return "";
}
/**
 * Does nothing while a relogin is pending or when `_hascredentials` is false, so repeated 401s
 * trigger one request.
 */
public String  _relogin() throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
if (_relogininprogress || _hascredentials()==__c.False) { 
if (true) return "";
 };
_relogininprogress = __c.True;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("device_uuid"),(Object)(_deviceid));
// Use the refresh token when there is one, otherwise log in again with phone + PIN
if (_refreshtoken.equals("")==false) { 
_o.Put((Object)("refresh_token"),(Object)(_refreshtoken));
_postnamed("auth/refresh","auth/refresh",_tojson(_o));
 }else {
_o.Put((Object)("phone"),(Object)(_phone));
_o.Put((Object)("pin"),(Object)(_pin));
// The job is named "auth/relogin" while hitting the login route, so `_jobdone` handles it as a
// session restore rather than a user login.
_postnamed("auth/relogin","auth/login",_tojson(_o));
 };
return "";
}
public String  _removecontact(long _seniorid,long _caregiverid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
if (_seniorid>0) { 
_o.Put((Object)("senior_id"),(Object)(_seniorid));};
if (_caregiverid>0) { 
_o.Put((Object)("caregiver_id"),(Object)(_caregiverid));};
_postnamed("contact_remove","contact/remove",_tojson(_o));
return "";
}
/**
 * Expires old alerts, then uploads each unsent alert not already in flight, tagging each job with
 * its local id.
 */
public String  _resendunsentalerts() throws Exception{
BA.IterableList _alerts = null;
anywheresoftware.b4a.objects.collections.Map _a = null;
anywheresoftware.b4a.objects.collections.Map _o = null;
int _i = 0;
int _id = 0;
// Disabled here so a pass started by anything other than a tick does not also get a tick shortly
// after.
_retrytimer.setEnabled(__c.False);
// Alerts older than _alertmaxagems (one day) are expired before sending, so stale
// alerts are never uploaded.
_localdb._expireoldalerts(getActivityBA(),__c.DateTime.getNow()-_alertmaxagems);
// Expiry runs before this check, so old alerts are cleared even when no upload can happen.
if ((_token).equals("")) { 
_relogin();
 if (true) return "";};
_alerts = new anywheresoftware.b4a.objects.collections.List();
_alerts = _localdb._getunsentalerts(getActivityBA());
_a = new anywheresoftware.b4a.objects.collections.Map();
{
final int step6 = 1;
// With an empty list the limit is -1 and the loop body never runs.
final int limit6 = (int) (_alerts.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
_a = anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_alerts.Get(_i)));
_id = (int) (BA.ObjectToNumber(_a.Get((Object)("id"))));
// Skip alerts whose upload is still pending
if (_alertsinflight.ContainsKey((Object)(_id))==__c.False) { 
// The id is marked before posting, so a second pass before the response skips it.
_alertsinflight.Put((Object)(_id),(Object)(__c.True));
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("type"),_a.Get((Object)("type")));
_o.Put((Object)("severity"),_a.Get((Object)("severity")));
_o.Put((Object)("notes"),_a.Get((Object)("notes")));
// The local "timestamp" column is sent as "occurred_at".
_o.Put((Object)("occurred_at"),_a.Get((Object)("timestamp")));
_postjson("alert",_tojson(_o))._tag = (Object)(_id);
 };
 }
};
return "";
}
/**
 * Stops the timer before the pass. A new failure re-enables it in `_jobdone`.
 */
public String  _retrytimer_tick() throws Exception{
_retrytimer.setEnabled(__c.False);
_resendunsentalerts();
return "";
}
/**
 * Sent only with a token. The job name "me/lang" has no success case in `_jobdone`, so its
 * response is only logged.
 */
public String  _savelang() throws Exception{
anywheresoftware.b4a.objects.collections.Map _o = null;
if ((_token).equals("")) { 
if (true) return "";};
_o = new anywheresoftware.b4a.objects.collections.Map();
_o.Initialize();
_o.Put((Object)("lang"),(Object)(_lang._code(getActivityBA())));
_postnamed("me/lang","me/lang",_tojson(_o));
return "";
}
/**
 * Writes the response body to the internal cache under the file name in `_tag`, overwriting any
 * earlier copy, then raises PhotoLoaded with that name.
 */
public String  _savephoto(httpjob _j) throws Exception{
String _fn = "";
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
_fn = BA.ObjectToString(_j._tag);
try {
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = __c.File.OpenOutput(__c.File.getDirInternalCache(),_fn,__c.False);
__c.File.Copy2((java.io.InputStream)(_j._getinputstream().getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
anywheresoftware.b4a.keywords.Common.LogImpl("19595271","SavePhoto: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(getActivityBA())),0);
// Closes a stream that was opened before the failure, and returns without raising PhotoLoaded.
if (_out.IsInitialized()) { 
_out.Close();};
if (true) return "";
 };
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,(Object)(_main.getObject()),"PhotoLoaded",_fn);
return "";
}
public String  _sendalert(String _type,String _sev,String _notes) throws Exception{
// Stored locally first so it can be resent if the upload fails
_localdb._addalert(getActivityBA(),_type,_sev,_notes);
// The new alert is uploaded in the same pass as any older unsent ones.
_resendunsentalerts();
return "";
}
/**
 * The role is normalised the same way as in `_parselogin`, so "Senior " and "senior" use the same
 * store keys.
 */
public String  _setrole(String _r) throws Exception{
_loadrole(_r.trim().toLowerCase());
_kv._put("last_role",(Object)(_role));
return "";
}
/**
 * Returns 0 when reading the status throws, for example when there was no response object.
 */
public int  _statuscodeof(httpjob _j) throws Exception{
try {
if (true) return _j._response.getStatusCode();
 } 
       catch (Exception e3) {
			ba.setLastException(e3);
if (true) return (int) (0);
 };
return 0;
}
/**
 * Example: a body with "refresh_token" "abc" saves "abc" and deletes the PIN. With no token and a
 * pending "1234", the PIN "1234" is saved. With neither, nothing changes.
 */
public String  _storerefreshorpin(anywheresoftware.b4a.objects.collections.Map _m,String _pending) throws Exception{
String _rt = "";
_rt = BA.ObjectToString(_m.GetDefault((Object)("refresh_token"),(Object)("")));
// A refresh token replaces the stored PIN
if ((_rt).equals("") == false) { 
_refreshtoken = _rt;
_kv._put("refresh_"+_role,(Object)(_rt));
_pin = "";
_kv._remove("pin_"+_role);
 }else if((_pending).equals("") == false) { 
_pin = _pending;
_kv._put("pin_"+_role,(Object)(_pending));
 };
return "";
}
/**
 * Serialises the map with JSONGenerator for use as a request body.
 */
public String  _tojson(anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _gen = null;
_gen = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_m);
if (true) return _gen.ToString();
return "";
}
/**
 * Uses the job name "fam_post" with `_tag` "photo/upload", so the result reaches FamilyPosted or
 * FamilyFailed like other family posts. The file goes in the "file" part as image/jpeg.
 */
public String  _uploadphoto(int _seniorid,String _dir,String _filename,String _caption,boolean _asmessage) throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
httpjob._multipartfiledata _fd = null;
httpjob _j = null;
_fd = new httpjob._multipartfiledata();
_fd.Initialize();
_fd.Dir = _dir;
_fd.FileName = _filename;
_fd.KeyName = "file";
_fd.ContentType = "image/jpeg";
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
if (_seniorid>0) { 
_m.Put((Object)("senior_id"),(Object)(_seniorid));};
_m.Put((Object)("caption"),(Object)(_caption));
if (_asmessage) { 
// The flag is sent only when true, as the string "1".
_m.Put((Object)("as_message"),(Object)("1"));};
_j = new httpjob();
_j._initialize(ba,"fam_post",this);
_j._tag = (Object)("photo/upload");
_j._postmultipart(_api+"photo/upload",_m,anywheresoftware.b4a.keywords.Common.ArrayToList((Object[])(new Object[]{(Object)(_fd)})));
_j._getrequest().SetHeader("Authorization","Bearer "+_token);
_j._getrequest().SetHeader("Accept-Language",_lang._code(getActivityBA()));
return "";
}
/**
 * Returns `_api` with "?route=" removed, giving the site root.
 */
public String  _webbase() throws Exception{
if (true) return _api.replace("?route=","");
return "";
}
/**
 * Only "JOBDONE" is routed here, to `_jobdone`. Any other sub name returns SubNotFound.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
if (BA.fastSubCompare(sub, "JOBDONE"))
	return _jobdone((httpjob) args[0]);
return BA.SubDelegator.SubNotFound;
}
}
