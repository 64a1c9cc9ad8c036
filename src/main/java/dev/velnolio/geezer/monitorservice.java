/*
 * Runs a background Android service that, for a user whose role is "senior", watches the
 * accelerometer, battery and connectivity and drives a fall-alert countdown, and for any other
 * logged-in role polls for alerts about the people it watches. Each start passes through
 * onStartCommand and handleStart into _service_start. That sub reschedules the next start and,
 * once per process, sets up listeners, timers and wake locks, guarded by _trackerstarted or
 * _watchstarted; _service_destroy releases them. Parsed server replies handed to _bgdashloaded,
 * _unreadloaded and _watchloaded raise notifications and record in localdb settings what was
 * already shown, so items are not announced again. All state is static and shared with the other
 * modules through mostCurrent, so the static subs need a live service instance.
 */
package dev.velnolio.geezer;

import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

@SuppressWarnings("WeakerAccess")
public class monitorservice extends  android.app.Service{
	/**
	 * Receives broadcasts aimed at the service and turns them into a service start. The received
	 * intent travels with the start request as the "b4a_internal_intent" extra of a new intent for
	 * monitorservice.
	 */
	public static class monitorservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			BA.LogInfo("** Receiver (monitorservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, monitorservice.class);
			// A null intent is not wrapped, and the service then starts with a plain intent.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}

	}
    /**
     * Points at the running instance from onCreate until onDestroy. The static subs below read
     * _service and the module fields through it, so they throw a NullPointerException if they run
     * while it is null.
     */
    static monitorservice mostCurrent;
	/**
	 * Built once per process on the first onCreate and kept across service restarts. It is shared
	 * by every static sub and passed to the timers, listeners and other modules.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return monitorservice.class;
	}
    @Override
     public IBinder onBind(Intent intent) {
        return null;
    }
@Override
	public void onCreate() {
        super.onCreate();
        // Set before any event is raised, so service_create and later subs can reach this
        // instance.
        mostCurrent = this;
		// Only the first creation in a process builds the context, runs the process globals and
		// loads the subs; later creations reuse them.
		if (processBA == null) {
			processBA = new BA(this, null, null, "dev.velnolio.geezer", "dev.velnolio.geezer.monitorservice");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // The main module's process globals are run reflectively. Any failure is rethrown
                // unchecked, which aborts service creation.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
                c.getMethod("initializeProcessGlobals").invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
			// Registers this class's subs by name, so raiseEvent and the htSubs lookup in
			// handleStart can find them.
			processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
        // A fresh helper is made for each instance, so settings such as AutomaticForegroundMode in
        // _service_create apply to this instance.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "dev.velnolio.geezer.monitorservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // service_create is raised here only when StarterHelper allows it now. Otherwise
        // onStartCommand raises it later, inside the deferred runnable.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (monitorservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When StarterHelper.onStartCommand returns true, the runnable with handleStart is handed
    	// to it and nothing else happens here. When it returns false, the create event and the
    	// start are queued together through addWaitForLayout, so service_create still runs before
    	// service_start. The runnable then removes the wait.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }
        }))
	        ;
        else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (monitorservice) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (monitorservice) Start **");
        // Looks up the start sub by its lower-case name. If no such sub is registered, the start
        // does nothing beyond the log line.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            // A start sub that declares a parameter receives the starting intent, wrapped by
            // handleStartIntent. A sub without parameters is raised bare.
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
    
    @Override
	public void onTimeout(int startId) {
    	BA.LogInfo("** Service (monitorservice) Timeout **");
        // The start id reaches the timeout event inside a map, under the key "StartId".
        anywheresoftware.b4a.objects.collections.Map data = new anywheresoftware.b4a.objects.collections.Map();
        data.Initialize();
        data.Put("StartId", startId);
        processBA.raiseEvent(null, "service_timeout", data);
    }
    @Override
    public void onDestroy() {
        // The destroy event runs while processBA.service still points here. Only after it are the
        // references cleared and the context marked paused.
        super.onDestroy();
        BA.LogInfo("** Service (monitorservice) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }
public anywheresoftware.b4a.keywords.Common __c = null;
public dev.velnolio.geezer.main _main = null;
public dev.velnolio.geezer.lang _lang = null;
public dev.velnolio.geezer.localdb _localdb = null;
public dev.velnolio.geezer.starter _starter = null;
public dev.velnolio.geezer.theme _theme = null;
public dev.velnolio.geezer.tracker _tracker = null;
public dev.velnolio.geezer.httputils2service _httputils2service = null;
/**
 * Id of the ongoing status notification, set to 1 in _process_globals. StartForeground,
 * StopForeground and _updatestatusnotification all use it, so status updates replace the same
 * entry.
 */
public static int _notificationid = 0;
public static int _fallnotificationid = 0;
public static long _intervalms = 0L;
/**
 * True once the senior-side monitoring has been set up in this process. It limits later starts to
 * the periodic tick and tells _service_destroy what to release.
 */
public static boolean _trackerstarted = false;
/**
 * The watcher-side counterpart of _trackerstarted. It guards the one-time wake lock, timer start
 * and first poll.
 */
public static boolean _watchstarted = false;
/**
 * Alert notifications use ids from this base plus the alert id modulo 100.
 */
public static int _alertnotificationbase = 0;
public static int _unlinknotificationbase = 0;
/**
 * Time of the last full tick. _service_start compares it against the interval minus one minute.
 */
public static long _lasttick = 0L;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _wake = null;
public static anywheresoftware.b4a.phone.Phone.PhoneSensors _ps = null;
public static anywheresoftware.b4a.phone.PhoneEvents _pe = null;
public static anywheresoftware.b4a.phone.Phone.PhoneVibrate _vib = null;
public static anywheresoftware.b4a.objects.Timer _falltimer = null;
public static anywheresoftware.b4a.objects.Timer _countdowntimer = null;
/**
 * Counts the one-second countdown ticks since the fall countdown started; every third tick
 * vibrates.
 */
public static int _countdownticks = 0;
public static anywheresoftware.b4a.objects.Timer _remindertimer = null;
/**
 * Time the background dashboard reply last arrived. _checkreminders treats data older than five
 * minutes as stale.
 */
public static long _lastbgsync = 0L;
public static int _messagenotificationid = 0;
public static int _photonotificationid = 0;
public static int _pausednotificationid = 0;
public static int _remindernotificationbase = 0;
public static anywheresoftware.b4a.objects.Timer _screentimer = null;
public static long _missedafterms = 0L;
public static long _reminderwindowms = 0L;
/**
 * Each timer gets an event prefix matching the _falltimer_tick, _countdown_tick,
 * _remindertimer_tick and _screentimer_tick subs, with periods of 5 s, 1 s, 60 s and 20 s. The
 * subs that need them enable them later.
 */
public static String  _service_create() throws Exception{
mostCurrent._service.AutomaticForegroundMode = 1;
_falltimer.Initialize(processBA,"FallTimer",(long) (5000));
_countdowntimer.Initialize(processBA,"Countdown",(long) (1000));
_remindertimer.Initialize(processBA,"ReminderTimer",(long) (60000));
_screentimer.Initialize(processBA,"ScreenTimer",(long) (20000));
return "";
}
/**
 * Each branch releases only what the matching branch of _service_start acquired. It also resets
 * its flag, so a new instance sets everything up again.
 */
public static String  _service_destroy() throws Exception{
if (_trackerstarted) { 
_ps.StopListening(processBA);
_pe.StopListening();
_falltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_countdowntimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_remindertimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_screentimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_wake.ReleaseKeepAlive();
mostCurrent._tracker._stop(processBA);
_wake.ReleasePartialLock();
_trackerstarted = anywheresoftware.b4a.keywords.Common.False;
 };
if (_watchstarted) { 
_remindertimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_screentimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_wake.ReleaseKeepAlive();
_wake.ReleasePartialLock();
_watchstarted = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// The status notification goes up before the login check. Every start therefore runs in the
// foreground with id 1, including a start that stops at once.
mostCurrent._service.StartForeground(_notificationid,(android.app.Notification)(_createstatusnotification().getObject()));
// Without a logged-in user there is nothing to monitor
if (mostCurrent._starter._http._hascredentials()==anywheresoftware.b4a.keywords.Common.False || (mostCurrent._starter._http._role).equals("")) { 
anywheresoftware.b4a.keywords.Common.LogImpl("23330821","MonitorService: ei kirjautunutta käyttäjää, palvelu pysäytetään",0);
// Cancelling the scheduled start before stopping keeps the alarm from starting the service again
// while nobody is logged in.
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,monitorservice.getObject());
mostCurrent._service.StopForeground(_notificationid);
anywheresoftware.b4a.keywords.Common.StopService(processBA,monitorservice.getObject());
if (true) return "";
 };
if (_isseniorrole()) { 
// Every start pushes the next start 15 minutes ahead. The True argument lets the alarm
// fire while the device sleeps. This schedule is what keeps the service coming back, since it
// returns START_NOT_STICKY.
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,monitorservice.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+_intervalms,anywheresoftware.b4a.keywords.Common.True);
// On the first start in a process, the wake lock, tracker, accelerometer listener and phone events
// are set up. One round of server calls then runs and the one-minute reminder timer starts. Later
// starts fall through to the tick check below.
if (_trackerstarted==anywheresoftware.b4a.keywords.Common.False) { 
_trackerstarted = anywheresoftware.b4a.keywords.Common.True;
_wake.PartialLock(processBA);
mostCurrent._tracker._init(processBA);
_ps.Initialize2(_ps.TYPE_ACCELEROMETER,1);
_ps.StartListening(processBA,"ps");
_pe.Initialize(processBA,"pe");
// Stamping the tick time here means a start within the next fourteen minutes does not run _tick
// again.
_lasttick = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
mostCurrent._starter._http._heartbeat();
mostCurrent._starter._http._resendunsentalerts();
mostCurrent._starter._http._backgrounddashboard();
_remindertimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
// Run a periodic tick only when close enough to the scheduled interval
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_lasttick>=_intervalms-anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute) { 
_lasttick = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_tick();
 };
 };
 }else {
// Watcher roles use the same 15-minute schedule. Their one-time setup holds a partial wake lock,
// enables the minute timer (which for non-senior roles polls the watch feed) and polls once right
// away.
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,monitorservice.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+_intervalms,anywheresoftware.b4a.keywords.Common.True);
if (_watchstarted==anywheresoftware.b4a.keywords.Common.False) { 
_watchstarted = anywheresoftware.b4a.keywords.Common.True;
_wake.PartialLock(processBA);
_remindertimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_pollwatchnow();
 };
// Refreshed on every watcher start, so the contact time in the text stays current.
_updatestatusnotification();
 };
return "";
}
/**
 * The tracker writes pending data and stats before it runs the inactivity and anomaly checks. The
 * server calls and the status refresh follow.
 */
public static String  _tick() throws Exception{
mostCurrent._tracker._flushpending(processBA);
mostCurrent._tracker._savestats(processBA);
mostCurrent._tracker._checkinactivity(processBA);
mostCurrent._tracker._checkanomaly(processBA);
mostCurrent._starter._http._heartbeat();
mostCurrent._starter._http._resendunsentalerts();
mostCurrent._starter._http._backgrounddashboard();
_updatestatusnotification();
return "";
}
/**
 * Builds the ongoing low-importance status notification without showing it. The base text depends
 * on the role. An expired login replaces it; otherwise, after a successful contact, the contact
 * time is added. Seniors still learning their routine get a day counter appended.
 */
public static NotificationWrapper  _createstatusnotification() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
String _status = "";
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_LOW);
_n.setIcon("notif");
_n.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_status = mostCurrent._lang._t(processBA,"Valvonta on päällä");
// The non-senior text is used only when the http object is initialized, because _isseniorrole
// reads its role.
if (mostCurrent._starter._http.IsInitialized() && _isseniorrole()==anywheresoftware.b4a.keywords.Common.False) { 
_status = mostCurrent._lang._t(processBA,"Hälytykset tulevat tähän puhelimeen");
 };
if (mostCurrent._starter._http.IsInitialized()) { 
if (mostCurrent._starter._http._needslogin) { 
_status = mostCurrent._lang._t(processBA,"Kirjautuminen vanhentunut – avaa sovellus");
 }else if(mostCurrent._starter._http._lastcontactok>0) { 
if (_isseniorrole()) { 
_status = mostCurrent._lang._t(processBA,"Valvonta on päällä · yhteys ")+anywheresoftware.b4a.keywords.Common.DateTime.Time(mostCurrent._starter._http._lastcontactok);
 }else {
_status = mostCurrent._lang._tf(processBA,"Hälytykset tulevat tähän puhelimeen · yhteys {0}",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Time(mostCurrent._starter._http._lastcontactok))}));
 };
 };
// Example: with _learningday at 3, the appended part ends in "3/" followed by _learningdays. The
// suffix is added only while learning is under way and not yet ready.
if (_isseniorrole() && mostCurrent._starter._http._needslogin==anywheresoftware.b4a.keywords.Common.False && mostCurrent._tracker._learningday(processBA)>0 && mostCurrent._tracker._learningready(processBA)==anywheresoftware.b4a.keywords.Common.False) { 
_status = _status+mostCurrent._lang._t(processBA," · opettelee arkirytmiä ")+BA.NumberToString(mostCurrent._tracker._learningday(processBA))+"/"+BA.NumberToString(mostCurrent._tracker._learningdays);
 };
 };
// Tapping the notification opens the main activity.
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("Geezer"),BA.ObjectToCharSequence(_status),(Object)(mostCurrent._main.getObject()));
if (true) return _n;
return null;
}
public static String  _updatestatusnotification() throws Exception{
// Rebuilding and notifying under the same id updates the existing status entry instead of adding a
// second one.
_createstatusnotification().Notify(_notificationid);
return "";
}
/**
 * Every accelerometer reading goes to the tracker first. The five-second fall timer starts only
 * when the tracker reports a pending impact and the timer is idle, so further impacts do not push
 * the check back.
 */
public static String  _ps_sensorchanged(float[] _values) throws Exception{
mostCurrent._tracker._onsensor(processBA,_values);
if (mostCurrent._tracker._impactpending && _falltimer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
_falltimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _falltimer_tick() throws Exception{
// "fall" maps to case 0 and "none" to case 1, and both stop the timer. Any other result leaves it
// running, so the tracker is asked again five seconds later.
switch (BA.switchObjectToInt(mostCurrent._tracker._checkfall(processBA),"fall","none")) {
case 0: {
_falltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_startfallcountdown();
 break; }
case 1: {
_falltimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 break; }
}
;
return "";
}
public static String  _pe_connectivitychanged(String _networkdesc,String _nstatus,anywheresoftware.b4a.objects.IntentWrapper _ni) throws Exception{
// Any status other than "CONNECTED" counts as offline. Reconnecting also retries alerts that could
// not be sent.
if ((_nstatus).equals("CONNECTED")) { 
mostCurrent._tracker._networkstatus = _networkdesc.toLowerCase();
mostCurrent._starter._http._resendunsentalerts();
 }else {
mostCurrent._tracker._networkstatus = "offline";
 };
return "";
}
public static String  _pe_batterychanged(int _level,int _scale,boolean _charging,anywheresoftware.b4a.objects.IntentWrapper _batteryintent) throws Exception{
int _percent = 0;
_percent = _level;
// Scales the level to a percentage: level 45 of scale 50 gives 90. A scale of zero or less leaves
// the raw level.
if (_scale>0) { 
_percent = (int) (_level*100/(double)_scale);};
mostCurrent._tracker._onbattery(processBA,_percent,_charging);
return "";
}
public static String  _sendfallalert(String _detail) throws Exception{
// The countdown and its notification end before the alert goes to the tracker, so the one-second
// tick cannot send a second alert.
_countdowntimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_cancelfallnotification();
mostCurrent._tracker._sendfallalert(processBA,_detail);
return "";
}
public static String  _startfallcountdown() throws Exception{
// A second detection while a countdown is pending is ignored, so the tick count and prompt are not
// restarted.
if (mostCurrent._tracker._fallpending) { 
if (true) return "";};
// The tracker state is set first, so the countdown tick already sees the fall as pending. The tick
// counter, timer, high-importance notification, a 1.5-second vibration and the in-app prompt
// follow.
mostCurrent._tracker._startfallcountdown(processBA);
_countdownticks = (int) (0);
_countdowntimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_showfallnotification();
_vib.Vibrate(processBA,(long) (1500));
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"ShowFallPrompt");
return "";
}
public static String  _countdown_tick() throws Exception{
// The countdown stops itself once the fall is no longer pending, for example after _cancelfall.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._tracker._fallpending)) { 
_countdowntimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (true) return "";
 };
_countdownticks = (int) (_countdownticks+1);
// With a one-second timer this vibrates every three seconds, on ticks 3, 6, 9 and so on.
if (_countdownticks%3==0) { 
_vib.Vibrate(processBA,(long) (700));};
// The deadline comes from the tracker. Reaching it sends the alert with a fixed detail text, and
// _sendfallalert disables this timer.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>=mostCurrent._tracker._falldeadline) { 
_sendfallalert(mostCurrent._lang._t(processBA,"Kaatuminen havaittu, ei kuittausta 30 sekunnin kuluessa"));
 };
return "";
}
public static String  _confirmfallnow() throws Exception{
// Acts only while a countdown is pending; otherwise the confirmation is ignored.
if (mostCurrent._tracker._fallpending) { 
_sendfallalert(mostCurrent._lang._t(processBA,"Seniori vahvisti kaatumisen sovelluksessa"));
 };
return "";
}
public static String  _showfallnotification() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
// Plays sound, vibrates and auto-cancels, under the fixed fall id 2 that _cancelfallnotification
// removes.
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_n.setSound(anywheresoftware.b4a.keywords.Common.True);
_n.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfoNew(processBA,mostCurrent._lang._t(processBA,"Mahdollinen kaatuminen!"),mostCurrent._lang._t(processBA,"Hälytys lähtee omaisille 30 s kuluttua. Avaa ja paina Olen kunnossa."),(Object)(mostCurrent._main.getObject()));
_n.Notify(_fallnotificationid);
return "";
}
public static String  _cancelfall() throws Exception{
// Tracker state is cleared before the timer stops, so a tick that still fires also finds nothing
// pending.
mostCurrent._tracker._cancelfall(processBA);
_countdowntimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_cancelfallnotification();
return "";
}
public static String  _cancelfallnotification() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
// A plain initialized wrapper is enough to cancel by id; nothing is shown.
_n.Initialize();
_n.Cancel(_fallnotificationid);
return "";
}
public static String  _alertnotdelivered() throws Exception{
// Uses the fixed id 5, so repeated failures replace a single notification. "s_home" is passed as
// the target panel.
_showinfonotification(_pausednotificationid,mostCurrent._lang._t(processBA,"Hälytys ei mennyt perille"),mostCurrent._lang._t(processBA,"Palvelu on tauolla, koska maksu puuttuu. Soita omaiselle tai hätätilanteessa 112."),"s_home");
// The main activity is called only while it is in the foreground; otherwise the notification alone
// informs the user.
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"AlertPaused");};
return "";
}
public static String  _showalertnotification(anywheresoftware.b4a.objects.collections.Map _a) throws Exception{
String _severity = "";
String _title = "";
Object _snm = null;
String _body = "";
Object _notesobj = null;
String _notes = "";
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
int _aid = 0;
// Missing keys fall back to defaults: an empty severity, a default title, and no name suffix when
// senior_name is absent or null.
_severity = BA.ObjectToString(_a.GetDefault((Object)("severity"),(Object)("")));
_title = BA.ObjectToString(_a.GetDefault((Object)("label"),(Object)(mostCurrent._lang._t(processBA,"Hälytys"))));
_snm = _a.GetDefault((Object)("senior_name"),anywheresoftware.b4a.keywords.Common.Null);
if (_snm!= null) { 
_title = _title+" – "+BA.ObjectToString(_snm);};
_body = mostCurrent._lang._tf(processBA,"klo {0}",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_a.GetDefault((Object)("time"),(Object)(""))}));
_notesobj = _a.GetDefault((Object)("notes"),anywheresoftware.b4a.keywords.Common.Null);
if (_notesobj!= null) { 
_notes = BA.ObjectToString(_notesobj);
// Notes are skipped when empty or when they are the literal text "null".
if ((_notes).equals("") == false && (_notes).equals("null") == false) { 
_body = _body+" · "+_notes;};
 };
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_n.setSound(anywheresoftware.b4a.keywords.Common.True);
_n.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(_title),BA.ObjectToCharSequence(_body),BA.ObjectToCharSequence("alerts"),(Object)(mostCurrent._main.getObject()));
// Example: id 1234 is notified under 200 + 34 = 234, and a later alert with id 1334 reuses 234 and
// replaces it.
_aid = (int) (BA.ObjectToNumber(_a.GetDefault((Object)("id"),(Object)(0))));
_n.Notify(_alertnotificationbase+(_aid%100));
// Critical alerts wake the screen briefly
if ((_severity).equals("CRITICAL")) { 
// Keeps the screen on; the 20-second screen timer releases it.
_wake.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
_screentimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_vib.Vibrate(processBA,(long) (1500));
 };
return "";
}
public static String  _pollwatchnow() throws Exception{
String _lastid = "";
_lastid = mostCurrent._localdb._getsetting(processBA,"alert_notified_id");
// The stored id is the last alert already notified. -1 is sent when none is stored or the stored
// value is not numeric.
if (anywheresoftware.b4a.keywords.Common.IsNumber(_lastid)) { 
mostCurrent._starter._http._pollwatch((long) (Double.parseDouble(_lastid)));
 }else {
mostCurrent._starter._http._pollwatch((long) (-1));
 };
return "";
}
public static String  _bgdashloaded(String _rawjson) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _root = null;
Object _today = null;
// Stamped before parsing, so even an unreadable reply counts as a fresh sync for the staleness
// checks in _checkreminders.
_lastbgsync = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_rawjson);
_root = _parser.NextObject();
// The raw reply is stored only after it parses as an object.
mostCurrent._localdb._setsetting(processBA,"dash_json",_rawjson);
_today = _root.Get((Object)("today"));
// Today's reminders are replaced only when "today" is a list; otherwise the stored ones stay.
if (_today instanceof java.util.List) { 
mostCurrent._localdb._storetodayreminders(processBA,(anywheresoftware.b4a.objects.collections.List)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(),(java.util.List)(_today))));
 };
_notifyfamily(_root);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("23461899","BgDashLoaded: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
// Runs whether or not parsing succeeded, using whatever reminders localdb holds.
_checkreminders();
return "";
}
public static String  _unreadloaded(String _rawjson) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_rawjson);
// On failure the reply is logged and dropped.
_notifyfamily(_parser.NextObject());
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("23658502","UnreadLoaded: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
public static String  _watchloaded(String _rawjson) throws Exception{
String _lastid = "";
Object _alerts = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _l = null;
anywheresoftware.b4a.objects.collections.Map _a = null;
anywheresoftware.b4a.BA.IterableList group5;
int index5;
int groupLen5;
anywheresoftware.b4a.objects.collections.Map _root = null;
try {
// Read before parsing, so it holds the baseline from the previous reply, not this one.
_lastid = mostCurrent._localdb._getsetting(processBA,"alert_notified_id");
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_rawjson);
_root = new anywheresoftware.b4a.objects.collections.Map();
_root = _parser.NextObject();
_alerts = _root.GetDefault((Object)("alerts"),anywheresoftware.b4a.keywords.Common.Null);
// Alerts are only shown once a baseline id has been stored
if (anywheresoftware.b4a.keywords.Common.IsNumber(_lastid) && _alerts instanceof java.util.List) { 
_l = new anywheresoftware.b4a.objects.collections.List();
_l.setObject((java.util.List)(_alerts));
_a = new anywheresoftware.b4a.objects.collections.Map();
group5 = _l;
index5 = 0;
groupLen5 = group5.getSize();
for (; index5 < groupLen5; index5++) {
// Each element must be a map. Any other element type throws, and the catch skips the rest,
// including storing the new id.
_a = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group5.Get(index5))));
_showalertnotification(_a);
 }
;
// Main is told only when alerts were shown from a non-empty list and main is in the foreground.
if (_l.getSize()>0) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"AlertsArrived");};};
 };
// The new baseline is stored whether or not alerts were shown. A missing max_alert_id stores "0",
// which counts as a number on the next reply.
mostCurrent._localdb._setsetting(processBA,"alert_notified_id",BA.ObjectToString(_root.GetDefault((Object)("max_alert_id"),(Object)(0))));
// Order: unlink requests, delete requests, family messages, then the status notification with the
// new contact time.
_notifyunlinkrequests(_root);
_notifydeleterequests(_root);
_notifyfamily(_root);
_updatestatusnotification();
 } 
       catch (Exception e47) {
			processBA.setLastException(e47);
anywheresoftware.b4a.keywords.Common.LogImpl("23789588","WatchLoaded: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
public static String  _showinfonotification(int _id,String _title,String _body,String _targetpanel) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
// Default importance, without sound or vibration flags. The caller picks the id, so a repeat
// replaces the earlier notification.
_n.Initialize2(_n.IMPORTANCE_DEFAULT);
_n.setIcon("notif");
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(_title),BA.ObjectToCharSequence(_body),BA.ObjectToCharSequence(_targetpanel),(Object)(mostCurrent._main.getObject()));
_n.Notify(_id);
return "";
}
public static String  _notifyunlinkrequests(anywheresoftware.b4a.objects.collections.Map _root) throws Exception{
Object _reqs = null;
anywheresoftware.b4a.objects.collections.List _ul = null;
String _notified = "";
boolean _changed = false;
String _nid = "";
anywheresoftware.b4a.objects.collections.Map _u = null;
String _upd = "";
anywheresoftware.b4a.BA.IterableList group17;
int index17;
int groupLen17;
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_reqs = _root.GetDefault((Object)("unlink_requests"),anywheresoftware.b4a.keywords.Common.Null);
// Anything but a list, including a missing key, returns early and leaves the stored list
// untouched.
if (anywheresoftware.b4a.keywords.Common.Not((_reqs instanceof java.util.List))) { 
if (true) return "";};
_ul = new anywheresoftware.b4a.objects.collections.List();
_ul.setObject((java.util.List)(_reqs));
_notified = mostCurrent._localdb._getsetting(processBA,"unlink_notified");
_changed = anywheresoftware.b4a.keywords.Common.False;
// Rebuilt from the current requests so that handled ones drop out
_upd = "";
_u = new anywheresoftware.b4a.objects.collections.Map();
group17 = _ul;
index17 = 0;
groupLen17 = group17.getSize();
for (; index17 < groupLen17; index17++) {
_u = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group17.Get(index17))));
// Example: senior 12 asking at requested_ts 1700 gives the key "12:1700". The stored list is these
// keys, each followed by a comma, such as "12:1700,".
_nid = BA.ObjectToString(_u.GetDefault((Object)("senior_id"),(Object)(0)))+":"+BA.ObjectToString(_u.GetDefault((Object)("requested_ts"),(Object)(0)));
_upd = _upd+_nid+",";
// Only keys not yet in the stored list notify. The list is rewritten from the current keys at the
// end, so a request that drops out and returns with a new timestamp notifies again.
if (_notified.contains(_nid+",")==anywheresoftware.b4a.keywords.Common.False) { 
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_changed = anywheresoftware.b4a.keywords.Common.True;
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(mostCurrent._lang._t(processBA,"Poistopyyntö")),BA.ObjectToCharSequence(mostCurrent._lang._tf(processBA,"{0} pyytää poistamaan sinut omaisistaan. Valvonta jatkuu, kunnes hyväksyt pyynnön.",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_u.GetDefault((Object)("senior_name"),(Object)("?")))}))),BA.ObjectToCharSequence("c_home"),(Object)(mostCurrent._main.getObject()));
// Example: senior 12 gives id 412, and seniors 12 and 62 share that slot.
_n.Notify((int) (_unlinknotificationbase+(BA.ObjectToNumber(_u.GetDefault((Object)("senior_id"),(Object)(0)))%50)));
 }
;
 }
;
// Stored even when nothing changed, so handled requests leave the list.
mostCurrent._localdb._setsetting(processBA,"unlink_notified",_upd);
if (_changed) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"LinksChanged");};};
return "";
}
public static String  _notifydeleterequests(anywheresoftware.b4a.objects.collections.Map _root) throws Exception{
Object _reqs = null;
anywheresoftware.b4a.objects.collections.List _dl = null;
String _notified = "";
boolean _changed = false;
anywheresoftware.b4a.objects.collections.Map _d = null;
String _nid = "";
String _upd = "";
anywheresoftware.b4a.BA.IterableList group28;
int index28;
int groupLen28;
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_reqs = _root.GetDefault((Object)("delete_requests"),anywheresoftware.b4a.keywords.Common.Null);
if (anywheresoftware.b4a.keywords.Common.Not((_reqs instanceof java.util.List))) { 
if (true) return "";};
_dl = new anywheresoftware.b4a.objects.collections.List();
_dl.setObject((java.util.List)(_reqs));
_notified = mostCurrent._localdb._getsetting(processBA,"delete_notified");
_changed = anywheresoftware.b4a.keywords.Common.False;
// Rebuilt from the current requests so that handled ones drop out
_upd = "";
_d = new anywheresoftware.b4a.objects.collections.Map();
group28 = _dl;
index28 = 0;
groupLen28 = group28.getSize();
for (; index28 < groupLen28; index28++) {
_d = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group28.Get(index28))));
// Same key scheme as the unlink requests, kept in a separate "delete_notified" list.
_nid = BA.ObjectToString(_d.GetDefault((Object)("senior_id"),(Object)(0)))+":"+BA.ObjectToString(_d.GetDefault((Object)("requested_ts"),(Object)(0)));
_upd = _upd+_nid+",";
if (_notified.contains(_nid+",")==anywheresoftware.b4a.keywords.Common.False) { 
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_changed = anywheresoftware.b4a.keywords.Common.True;
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(mostCurrent._lang._t(processBA,"Tilin poisto")),BA.ObjectToCharSequence(mostCurrent._lang._tf(processBA,"{0} haluaa poistaa Geezer-tilinsä. Valvonta jatkuu, kunnes vahvistat poiston.",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_d.GetDefault((Object)("senior_name"),(Object)("?")))}))),BA.ObjectToCharSequence("c_home"),(Object)(mostCurrent._main.getObject()));
// Ids start at 450, after the unlink slots: senior 12 gives 462.
_n.Notify((int) ((_unlinknotificationbase+50)+(BA.ObjectToNumber(_d.GetDefault((Object)("senior_id"),(Object)(0)))%50)));
 }
;
 }
;
mostCurrent._localdb._setsetting(processBA,"delete_notified",_upd);
if (_changed) { 
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"LinksChanged");};
 };
return "";
}
public static boolean  _isseniorrole() throws Exception{
// Exact, case-sensitive match on the role text; any other role is treated as a watcher.
if (true) return (mostCurrent._starter._http._role).equals("senior");
return false;
}
public static String  _bringapptofront(String _tag) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _in = null;
try {
// The screen stays on until the 20-second screen timer releases it.
_wake.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
_screentimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize("","");
// Targets the main activity of this package explicitly. The tag tells it which panel to show, and
// a second extra marks the wake-up.
_in.SetComponent(anywheresoftware.b4a.keywords.Common.Application.getPackageName()+"/.main");
_in.PutExtra("Notification_Tag",(Object)(_tag));
_in.PutExtra("geezer_wake",(Object)("1"));
// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses an instance
// already on top.
_in.setFlags(anywheresoftware.b4a.keywords.Common.Bit.Or(Intent.FLAG_ACTIVITY_NEW_TASK,Intent.FLAG_ACTIVITY_SINGLE_TOP));
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(_in.getObject()));
 } 
       catch (Exception e9) {
			processBA.setLastException(e9);
anywheresoftware.b4a.keywords.Common.LogImpl("24510476","BringAppToFront: "+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
public static String  _showremindernotification(anywheresoftware.b4a.objects.collections.Map _r) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
int _rid = 0;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_n.setSound(anywheresoftware.b4a.keywords.Common.True);
_n.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
// "today" is passed as the target panel.
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(mostCurrent._lang._t(processBA,"Muistutus: ")+BA.ObjectToString(_r.GetDefault((Object)("title"),(Object)("")))),BA.ObjectToCharSequence(mostCurrent._lang._tf(processBA,"Klo {0} · avaa ja merkitse tehdyksi",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_r.GetDefault((Object)("time"),(Object)("")))}))),BA.ObjectToCharSequence("today"),(Object)(mostCurrent._main.getObject()));
_rid = (int) (BA.ObjectToNumber(_r.GetDefault((Object)("id"),(Object)(0))));
// Example: id 7 gives 107, and id 1007 also gives 107 and replaces it.
_n.Notify(_remindernotificationbase+(_rid%1000));
_vib.Vibrate(processBA,(long) (800));
return "";
}
public static String  _notifyfamily(anywheresoftware.b4a.objects.collections.Map _root) throws Exception{
Object _unreadobj = null;
int _unread = 0;
Object _latestmsg = null;
anywheresoftware.b4a.objects.collections.Map _msg = null;
int _mid = 0;
String _lastid = "";
String _preview = "";
String _sender = "";
Object _photosobj = null;
int _photos = 0;
Object _recentphotos = null;
anywheresoftware.b4a.objects.collections.List _pl = null;
int _pid = 0;
String _lastpid = "";
String _txt = "";
anywheresoftware.b4a.objects.collections.Map _p = null;
// The link-signature check runs for every reply passed here, before the message and photo parts.
_checklinks(_root);
_unreadobj = _root.GetDefault((Object)("unread_messages"),(Object)(0));
_unread = (int) (BA.ObjectToNumber(_unreadobj));
_latestmsg = _root.GetDefault((Object)("latest_message"),anywheresoftware.b4a.keywords.Common.Null);
// A message is announced only when the unread count is positive and latest_message is a map.
if (_unread>0 && ((_latestmsg instanceof java.util.Map))) { 
_msg = new anywheresoftware.b4a.objects.collections.Map();
_msg.setObject((java.util.Map)(_latestmsg));
_mid = (int) (BA.ObjectToNumber(_msg.GetDefault((Object)("id"),(Object)(0))));
_lastid = mostCurrent._localdb._getsetting(processBA,"msg_notified_id");
// A message is new when its id is larger than the stored one, or when nothing numeric is stored.
// The id is saved before anything is shown, so it is marked as notified even if showing fails.
if ((anywheresoftware.b4a.keywords.Common.IsNumber(_lastid)==anywheresoftware.b4a.keywords.Common.False || _mid>Double.parseDouble(_lastid))) { 
mostCurrent._localdb._setsetting(processBA,"msg_notified_id",BA.NumberToString(_mid));
_preview = "";
if (_msg.Get((Object)("body"))!= null) { 
_preview = BA.ObjectToString(_msg.Get((Object)("body")));};
if ((_preview).equals("")) { 
_preview = mostCurrent._lang._t(processBA,"Lähetti kuvan");};
_sender = mostCurrent._lang._t(processBA,"Omainen");
if (_msg.Get((Object)("sender_name"))!= null) { 
_sender = BA.ObjectToString(_msg.Get((Object)("sender_name")));};
// When main is in the foreground, the message goes to its IncomingMessage sub instead of a
// notification. The id is stored in both cases.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject()))) { 
_showmessagenotification(_sender,_preview);
// Seniors get the app brought to front unless disabled or a picker is open
if (_isseniorrole()) { 
if ((mostCurrent._localdb._getsetting(processBA,"msg_popup")).equals("0") == false) { 
// The comparison is strict, so at exactly _pickinguntil the popup is still skipped.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>mostCurrent._main._pickinguntil) { 
_bringapptofront("msgs");
 };
 };
 };
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,(Object)(mostCurrent._main.getObject()),"IncomingMessage",(Object)(_sender),(Object)(_preview));
 };
 };
 };
// Photos are announced only while main is paused; in the foreground the sub ends here.
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
if (true) return "";};
_photosobj = _root.GetDefault((Object)("unread_photos"),(Object)(0));
_photos = (int) (BA.ObjectToNumber(_photosobj));
_recentphotos = _root.GetDefault((Object)("recent_photos"),anywheresoftware.b4a.keywords.Common.Null);
if (_photos>0 && ((_recentphotos instanceof java.util.List))) { 
_pl = new anywheresoftware.b4a.objects.collections.List();
_pl.setObject((java.util.List)(_recentphotos));
// Only the first entry of recent_photos is checked, so its id serves as the newness marker.
if (_pl.getSize()>0) { 
_p = new anywheresoftware.b4a.objects.collections.Map();
_p = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(_pl.Get((int) (0)))));
_pid = (int) (BA.ObjectToNumber(_p.GetDefault((Object)("id"),(Object)(0))));
_lastpid = mostCurrent._localdb._getsetting(processBA,"photo_notified_id");
if ((anywheresoftware.b4a.keywords.Common.IsNumber(_lastpid)==anywheresoftware.b4a.keywords.Common.False || _pid>Double.parseDouble(_lastpid))) { 
mostCurrent._localdb._setsetting(processBA,"photo_notified_id",BA.NumberToString(_pid));
_txt = mostCurrent._lang._t(processBA,"1 uusi kuva");
// Example: 3 unread photos give the plural text with 3, while exactly one uses the singular text.
if (_photos>1) { 
_txt = mostCurrent._lang._tf(processBA,"{0} uutta kuvaa",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_photos)}));};
_showinfonotification(_photonotificationid,mostCurrent._lang._t(processBA,"Uusia kuvia"),_txt,"photos");
 };
 };
 };
return "";
}
public static String  _showmessagenotification(String _sender,String _txt) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(_n.IMPORTANCE_HIGH);
_n.setIcon("notif");
_n.setSound(anywheresoftware.b4a.keywords.Common.True);
_n.setVibrate(anywheresoftware.b4a.keywords.Common.True);
_n.setAutoCancel(anywheresoftware.b4a.keywords.Common.True);
_n.SetInfo2New(processBA,BA.ObjectToCharSequence(mostCurrent._lang._t(processBA,"Uusi viesti: ")+_sender),BA.ObjectToCharSequence(_txt),BA.ObjectToCharSequence("msgs"),(Object)(mostCurrent._main.getObject()));
// Fixed id 3, so a newer message replaces the previous notification.
_n.Notify(_messagenotificationid);
return "";
}
public static String  _checklinks(anywheresoftware.b4a.objects.collections.Map _root) throws Exception{
String _sig = "";
String _prev = "";
_sig = BA.ObjectToString(_root.GetDefault((Object)("links_sig"),(Object)("")));
// A missing signature or the literal "null" is ignored and leaves the stored one unchanged.
if ((_sig).equals("") || (_sig).equals("null")) { 
if (true) return "";};
_prev = mostCurrent._localdb._getsetting(processBA,"links_sig");
if ((_sig).equals(_prev)) { 
if (true) return "";};
mostCurrent._localdb._setsetting(processBA,"links_sig",_sig);
// The first stored signature is only a baseline
if ((_prev).equals("")) { 
if (true) return "";};
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._main.getObject())))) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._main.getObject()),"LinksChanged");};
return "";
}
public static String  _remindertimer_tick() throws Exception{
// For watchers, this minute timer only polls. For seniors it checks reminders and then polls
// unread messages.
if (anywheresoftware.b4a.keywords.Common.Not(_isseniorrole())) { 
_pollwatchnow();
if (true) return "";
 };
_checkreminders();
mostCurrent._starter._http._pollunread();
return "";
}
public static String  _checkreminders() throws Exception{
anywheresoftware.b4a.BA.IterableList _items = null;
long _now = 0L;
String _today = "";
anywheresoftware.b4a.objects.collections.Map _r = null;
long _due = 0L;
String _rkey = "";
long _baseline = 0L;
boolean _needsrefresh = false;
anywheresoftware.b4a.BA.IterableList group8;
int index8;
int groupLen8;
_items = new anywheresoftware.b4a.objects.collections.List();
_items = mostCurrent._localdb._gettodayreminders(processBA);
_now = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
_today = mostCurrent._localdb._daykey(processBA,_now);
_r = new anywheresoftware.b4a.objects.collections.Map();
_needsrefresh = anywheresoftware.b4a.keywords.Common.False;
_r = new anywheresoftware.b4a.objects.collections.Map();
group8 = _items;
index8 = 0;
groupLen8 = group8.getSize();
// Each reminder passes these filters in order: done, unusable time, not yet due, window passed.
for (; index8 < groupLen8; index8++) {
_r = (anywheresoftware.b4a.objects.collections.Map)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(),(java.util.Map)(group8.Get(index8))));
if (_isdone(_r)) { 
if (true) continue;};
_due = _duetime(_r);
if (_due<0) { 
if (true) continue;};
if (_now<_due) { 
if (true) continue;};
// Example with a reminder due at 08:00: it can notify from 08:00 until just before 11:00 and is
// skipped entirely from 11:00. A missed-medicine alert can therefore only go out between 09:00 and
// 11:00.
if (_now>=_due+_reminderwindowms) { 
if (true) continue;};
// The key combines the reminder id with today's day key, so both flags start over each day.
_rkey = BA.ObjectToString(_r.Get((Object)("id")))+"_"+_today;
// The flag is written before showing, so each reminder notifies once per day.
if ((mostCurrent._localdb._getsetting(processBA,"rem_n_"+_rkey)).equals("")) { 
mostCurrent._localdb._setsetting(processBA,"rem_n_"+_rkey,"1");
_showremindernotification(_r);
 };
if ((BA.ObjectToString(_r.GetDefault((Object)("kind"),(Object)("")))).equals("medicine")) { 
if (_now>=_due+_missedafterms) { 
if ((mostCurrent._localdb._getsetting(processBA,"rem_m_"+_rkey)).equals("")) { 
// Example: due 08:00 gives a baseline of 09:00. If the last sync is five or more minutes old and
// it is before 09:15, the alert waits for a refresh. From 09:15, or with fresh data, the alert is
// sent and flagged.
_baseline = _due+_missedafterms;
// With stale data, refresh first and give it 15 minutes before alerting
if ((_now-_lastbgsync>=5*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute && _now<_baseline+15*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute)) { 
_needsrefresh = anywheresoftware.b4a.keywords.Common.True;
 }else {
mostCurrent._localdb._setsetting(processBA,"rem_m_"+_rkey,"1");
mostCurrent._starter._http._sendalert("reminder_missed","WARNING",mostCurrent._lang._tf(processBA,"{0} klo {1} jäi kuittaamatta",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{_r.GetDefault((Object)("title"),(Object)(mostCurrent._lang._t(processBA,"Lääkkeet"))),_r.GetDefault((Object)("time"),(Object)(""))})));
 };
 };
 };
 };
 }	;
// A single dashboard refresh per pass, however many reminders asked for one.
if (_needsrefresh && (_now-_lastbgsync>5*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute)) { 
mostCurrent._starter._http._backgrounddashboard();
 };
return "";
}
public static long  _duetime(anywheresoftware.b4a.objects.collections.Map _r) throws Exception{
String _t = "";
String[] _parts = null;
double _midnight = 0;
// "HH:mm" converted to a timestamp for today
_t = BA.ObjectToString(_r.GetDefault((Object)("time"),(Object)("")));
_parts = anywheresoftware.b4a.keywords.Common.Regex.Split(":",_t);
// -1 makes _checkreminders skip the reminder. A time without a colon, or with a non-numeric hour
// or minute, returns it.
if (_parts.length<2) { 
if (true) return (long) (-1);};
if (anywheresoftware.b4a.keywords.Common.IsNumber(_parts[(int) (0)])==anywheresoftware.b4a.keywords.Common.False || anywheresoftware.b4a.keywords.Common.IsNumber(_parts[(int) (1)])==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return (long) (-1);};
_midnight = mostCurrent._theme._startoftoday(processBA);
// Example: "08:30" gives midnight + 8 h + 30 min. Any third field
// such as seconds is ignored. Nothing checks ranges, so "25:00" lands in tomorrow.
if (true) return (long) (_midnight+(Double.parseDouble(_parts[(int) (0)])*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour)+(Double.parseDouble(_parts[(int) (1)])*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute));
return 0L;
}
public static boolean  _isdone(anywheresoftware.b4a.objects.collections.Map _r) throws Exception{
String _d = "";
// The default False turns into "false", so a missing key counts as not done; only "true" or "1"
// count as done.
_d = BA.ObjectToString(_r.GetDefault((Object)("done"),(Object)(anywheresoftware.b4a.keywords.Common.False)));
if (true) return (_d).equals("true") || (_d).equals("1");
return false;
}
public static String  _screentimer_tick() throws Exception{
// One-shot: the timer disables itself, then releases the screen keep-alive taken by a critical
// alert or a bring-to-front.
_screentimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_wake.ReleaseKeepAlive();
return "";
}
public static String  _process_globals() throws Exception{
// Fixed ids 1 to 5 are the status, fall, message, photo and paused notifications. Bases 100, 200
// and 400 hold the reminder, alert and link ids.
_notificationid = (int) (1);
_fallnotificationid = (int) (2);
// The period between scheduled starts.
_intervalms = 15*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute;
_trackerstarted = anywheresoftware.b4a.keywords.Common.False;
_watchstarted = anywheresoftware.b4a.keywords.Common.False;
_alertnotificationbase = (int) (200);
_unlinknotificationbase = (int) (400);
_lasttick = 0L;
// Listener and timer objects are created here and initialized later, in _service_create and
// _service_start.
_wake = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_ps = new anywheresoftware.b4a.phone.Phone.PhoneSensors();
_pe = new anywheresoftware.b4a.phone.PhoneEvents();
_vib = new anywheresoftware.b4a.phone.Phone.PhoneVibrate();
_falltimer = new anywheresoftware.b4a.objects.Timer();
_countdowntimer = new anywheresoftware.b4a.objects.Timer();
_countdownticks = (int) (0);
_remindertimer = new anywheresoftware.b4a.objects.Timer();
_lastbgsync = 0L;
_messagenotificationid = (int) (3);
_photonotificationid = (int) (4);
_pausednotificationid = (int) (5);
_remindernotificationbase = (int) (100);
_screentimer = new anywheresoftware.b4a.objects.Timer();
// Medicine is missed one hour after it is due.
_missedafterms = anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour;
// A three-hour window for showing a reminder.
_reminderwindowms = 3*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerHour;
return "";
}
}
