/*
 * The app's single activity. The first onCreate in a process builds processBA and runs every
 * module's process globals. The activity then waits, through StarterHelper, until the starter
 * service's create has run, and only then raises activity_create. onResume and onPause are
 * forwarded as activity_resume and activity_pause only once create has fired, and a resume that
 * arrived early is replayed afterwards. activity_create builds the whole screen in code; the
 * remaining static subs each put an outcome on the status label through _show, and a few also
 * start monitoring or ask http for fresh data.
 */
package dev.velnolio.geezer;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class main extends android.app.Activity{
	/**
	 * The instance that most recently ran onCreate or onResume; every static sub reaches its views
	 * through it, so they act on the newest instance.
	 */
	public static main mostCurrent;
	/**
	 * Shared by the whole process and built only by the first onCreate that finds it null, so a
	 * recreated activity keeps the same processBA and its module state.
	 */
	public static BA processBA;
	public BA activityBA;
	/**
	 * Keeps initializeProcessGlobals to one run per process; the starter service also calls that
	 * method by reflection, so whichever component is created first runs the globals.
	 */
	public static boolean processGlobalsRun = false;
	/**
	 * Set when activity_create has been raised; until then onResume and onPause raise nothing.
	 */
	private boolean created = false;
	/**
	 * Remembers an onResume that came before creation finished, so afterFirstLayout can raise
	 * activity_resume right after activity_create.
	 */
	private boolean resumed = false;
	public static Class<?> getObject() {
		return main.class;
	}
	/**
	 * Runs every module's process globals, once per process.
	 */
	public static void initializeProcessGlobals() {
		if (processGlobalsRun)
			return;
		// The flag is set before the calls run, so if one module's globals throw, the globals are
		// not retried by a later call.
		processGlobalsRun = true;
		try {
			// Runs each module's globals in this fixed order; starter's creates the http client
			// that activity_create and the login subs use.
			main._process_globals();
			starter._process_globals();
			lang._process_globals();
			localdb._process_globals();
			monitorservice._process_globals();
			theme._process_globals();
			tracker._process_globals();
			httputils2service._process_globals();
		} catch (Exception e) {
			// Wrapped as unchecked because neither onCreate nor the starter's reflective caller
			// can throw a checked exception.
			throw new RuntimeException(e);
		}
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		if (processBA == null) {
			// The BA is built on the application context rather than the activity, so it can
			// outlive this activity instance.
			processBA = new BA(this.getApplicationContext(), null, null, "dev.velnolio.geezer", "dev.velnolio.geezer.main");
			initializeProcessGlobals();
			// Registers this class's subs so that raiseEvent can find activity_create,
			// activity_resume and activity_pause by name.
			processBA.loadHtSubs(this.getClass());
		}
		// Made anew for every instance because it is tied to this Activity; its parent is the
		// shared processBA.
		activityBA = new BA(this, null, processBA, "dev.velnolio.geezer", "dev.velnolio.geezer.main");
		_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
		_activity.Initialize(activityBA, "activity");
		// The wrapper's layout becomes the root view; activity_create adds every view to it.
		setContentView(_activity.getObject());
		// Activity_Create waits until the starter service has created the process's http client.
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false))
			afterFirstLayout();
		else
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
					afterFirstLayout();
					// Clears the pending wait once this deferred create has run.
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
	}
	private void afterFirstLayout() {
		// An older instance whose delayed create runs after a newer instance took over raises
		// nothing, so the views stay those of the newest instance.
		if (this != mostCurrent)
			return;
		created = true;
		BA.LogInfo("** Activity (main) Create **");
		// Always passes true as the firsttime argument, even for a recreated activity.
		processBA.raiseEvent(null, "activity_create", true);
		// Replays an onResume that arrived while creation was still waiting, so resume always
		// follows create.
		if (resumed)
			handleResume();
	}
	private void handleResume() {
		// The activity is marked unpaused before the resume event is raised.
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (main) Resume **");
		processBA.raiseEvent(null, "activity_resume");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Moving mostCurrent here makes the static subs update the instance that is now in front.
		mostCurrent = this;
		resumed = true;
		// Before create this only records the resume; afterFirstLayout raises it later.
		if (created)
			handleResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Cleared even before creation, so a create that finishes while the activity is paused
		// does not raise a resume.
		resumed = false;
		// An activity that never raised activity_create gets no pause event.
		if (!created)
			return;
		BA.LogInfo("** Activity (main) Pause, UserClosed = " + isFinishing() + " **");
		// isFinishing is passed as the UserClosed value, true when the activity is closing rather
		// than just going to the background.
		processBA.raiseEvent(null, "activity_pause", isFinishing());
		processBA.setActivityPaused(true);
	}
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Static, so it keeps its value across activity instances; _process_globals resets it to 0 when
 * the process starts.
 */
public static long _pickinguntil = 0L;
public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;
/**
 * These view fields stay null until activity_create builds them, so the subs that use them need
 * that event to have run.
 */
public anywheresoftware.b4a.objects.LabelWrapper _lblwordmark = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblstatus = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etphone = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etpin = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnlogin = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnimok = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnconfirmfall = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgphoto = null;
public dev.velnolio.geezer.lang _lang = null;
public dev.velnolio.geezer.localdb _localdb = null;
public dev.velnolio.geezer.monitorservice _monitorservice = null;
public dev.velnolio.geezer.starter _starter = null;
public dev.velnolio.geezer.theme _theme = null;
public dev.velnolio.geezer.tracker _tracker = null;
public dev.velnolio.geezer.httputils2service _httputils2service = null;
public static String  _process_globals() throws Exception{
// A picker that is open until this time keeps monitorservice from bringing the app to front.
_pickinguntil = 0L;
return "";
}
/**
 * Lays out one column, with every view at x = 10 dip and 300 dip wide; each view's top is the one
 * above it plus that view's height plus a 10 dip gap: 20+50+10 = 80, 80+60+10 = 150, then 210,
 * 270, 330, then 330+60+10 = 400 and 460.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
int _w = 0;
BA _ba = mostCurrent.activityBA;
mostCurrent._activity.setColor(mostCurrent._theme._bg);
// DipToCurrent turns dip into pixels for the device's screen density.
_w = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (300));
mostCurrent._lblwordmark = mostCurrent._theme._wordmarklabel(_ba,(float) (34));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._lblwordmark.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._lblstatus = mostCurrent._theme._centerlabel(_ba,"",(float) (16),mostCurrent._theme._muted,anywheresoftware.b4a.keywords.Common.False);
mostCurrent._activity.AddView((android.view.View)(mostCurrent._lblstatus.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (80)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
mostCurrent._etphone = new anywheresoftware.b4a.objects.EditTextWrapper();
// An empty event name means the text fields raise no events; the three buttons use names that tie
// their clicks to _btnlogin_click, _btnimok_click and _btnconfirmfall_click.
mostCurrent._etphone.Initialize(_ba,"");
mostCurrent._theme._styleinput(_ba,mostCurrent._etphone,mostCurrent._lang._t(_ba,"Puhelinnumero"));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._etphone.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (150)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._etpin = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etpin.Initialize(_ba,"");
// This hint is set as a literal and does not go through lang._t.
mostCurrent._theme._styleinput(_ba,mostCurrent._etpin,"PIN");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._etpin.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (210)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._btnlogin = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnlogin.Initialize(_ba,"btnLogin");
mostCurrent._btnlogin.setText(BA.ObjectToCharSequence(mostCurrent._lang._t(_ba,"Kirjaudu")));
mostCurrent._theme._stylebutton(_ba,mostCurrent._btnlogin,mostCurrent._theme._green,mostCurrent._theme._white,(float) (18));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._btnlogin.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (270)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
// The fall prompt's buttons stay hidden until monitorservice calls ShowFallPrompt.
mostCurrent._btnimok = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnimok.Initialize(_ba,"btnImOk");
mostCurrent._btnimok.setText(BA.ObjectToCharSequence(mostCurrent._lang._t(_ba,"Olen kunnossa")));
mostCurrent._theme._stylebutton(_ba,mostCurrent._btnimok,mostCurrent._theme._green,mostCurrent._theme._white,(float) (20));
mostCurrent._btnimok.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._activity.AddView((android.view.View)(mostCurrent._btnimok.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (330)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
mostCurrent._btnconfirmfall = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnconfirmfall.Initialize(_ba,"btnConfirmFall");
mostCurrent._btnconfirmfall.setText(BA.ObjectToCharSequence(mostCurrent._lang._t(_ba,"Tarvitsen apua")));
mostCurrent._theme._styleoutlinebutton(_ba,mostCurrent._btnconfirmfall,mostCurrent._theme._red,(float) (18));
mostCurrent._btnconfirmfall.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._activity.AddView((android.view.View)(mostCurrent._btnconfirmfall.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (400)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
mostCurrent._imgphoto = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imgphoto.Initialize(_ba,"");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._imgphoto.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (460)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (200)));
// With credentials and a role the monitoring starts; otherwise the login form is shown.
if (mostCurrent._starter._http._hascredentials() && (mostCurrent._starter._http._role).equals("") == false) { 
// Starting monitoring also hides the login form.
_startmonitoring();
 }else {
// Shows the phone, PIN and login views; the status label is visible in both branches.
_setformvisible(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _activity_resume() throws Exception{
// Opening the app shows a fall that is still pending, and the login form once the credentials are gone.
if (mostCurrent._tracker._fallpending) { 
_showfallprompt();
 }else {
// Hides buttons left over from an earlier prompt once tracker's _fallpending is false.
_hidefallprompt();
 };
// This branch only ever shows the form; hiding it is left to _startmonitoring.
if (mostCurrent._starter._http._hascredentials()==anywheresoftware.b4a.keywords.Common.False || (mostCurrent._starter._http._role).equals("")) { 
_setformvisible(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Toggles only the three form views; the status label, the fall buttons and the photo view are
 * untouched.
 */
public static String  _setformvisible(boolean _visible) throws Exception{
mostCurrent._etphone.setVisible(_visible);
mostCurrent._etpin.setVisible(_visible);
mostCurrent._btnlogin.setVisible(_visible);
return "";
}
public static String  _startmonitoring() throws Exception{
_setformvisible(anywheresoftware.b4a.keywords.Common.False);
// Starts monitorservice by its class; the form is hidden first.
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._monitorservice.getObject()));
return "";
}
/**
 * Shows an outcome on the status label: a short line, and the text received after it.
 */
public static String  _show(String _title,String _detail) throws Exception{
// With an empty detail the label shows only the title; otherwise title and detail joined by a
// colon and space, e.g. "Kirjautuminen onnistui" and "senior" give "Kirjautuminen onnistui:
// senior".
if ((_detail).equals("")) { 
mostCurrent._lblstatus.setText(BA.ObjectToCharSequence(_title));
 }else {
mostCurrent._lblstatus.setText(BA.ObjectToCharSequence(_title+": "+_detail));
 };
return "";
}
public static String  _btnlogin_click() throws Exception{
// Sends the trimmed phone and PIN to http; this sub never changes the label, so the outcome
// appears only when a result sub such as _loginsuccess or _loginfailed runs.
mostCurrent._starter._http._login(mostCurrent._etphone.getText().trim(),mostCurrent._etpin.getText().trim());
return "";
}
public static String  _btnimok_click() throws Exception{
// The buttons are hidden before monitorservice is told, so a second tap cannot send the answer
// twice.
_hidefallprompt();
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._monitorservice.getObject()),"CancelFall");
return "";
}
public static String  _btnconfirmfall_click() throws Exception{
_hidefallprompt();
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,(Object)(mostCurrent._monitorservice.getObject()),"ConfirmFallNow");
return "";
}
public static String  _hidefallprompt() throws Exception{
mostCurrent._btnimok.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._btnconfirmfall.setVisible(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _showfallprompt() throws Exception{
// Puts both texts on the label, then shows the two answer buttons below it.
_show(mostCurrent._lang._t(processBA,"Mahdollinen kaatuminen!"),mostCurrent._lang._t(processBA,"Hälytys lähtee omaisille 30 s kuluttua."));
mostCurrent._btnimok.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._btnconfirmfall.setVisible(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _loginsuccess() throws Exception{
// The role the http client now holds is the detail, so a senior login shows "...: senior".
_show(mostCurrent._lang._t(processBA,"Kirjautuminen onnistui"),mostCurrent._starter._http._role);
// A successful login goes straight on to monitoring, which hides the form.
_startmonitoring();
return "";
}
public static String  _sessionrestored() throws Exception{
_show(mostCurrent._lang._t(processBA,"Yhteys palautettu"),"");
// A restored session also starts monitoring, just as a fresh login does.
_startmonitoring();
return "";
}
public static String  _loginfailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kirjautuminen epäonnistui"),_msg);
return "";
}
public static String  _registersuccess() throws Exception{
_show(mostCurrent._lang._t(processBA,"Rekisteröinti onnistui"),"");
return "";
}
public static String  _registerfailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Rekisteröinti epäonnistui"),_msg);
return "";
}
public static String  _invitecreated(String _json) throws Exception{
// The JSON text received is shown on the label unchanged.
_show(mostCurrent._lang._t(processBA,"Kutsu luotu"),_json);
return "";
}
public static String  _invitefailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kutsun luonti epäonnistui"),_msg);
return "";
}
public static String  _inviteaccepted(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kutsu hyväksytty"),_json);
return "";
}
public static String  _inviteacceptfailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kutsun hyväksyntä epäonnistui"),_msg);
return "";
}
public static String  _invitestatusloaded(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kutsun tila"),_json);
return "";
}
public static String  _dashboardloaded(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Yleiskatsaus"),_json);
return "";
}
public static String  _alertsloaded(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Hälytykset"),_json);
return "";
}
public static String  _datafailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Tietojen haku epäonnistui"),_msg);
return "";
}
public static String  _familyloaded(Object _route,String _json) throws Exception{
// The route itself is the title, shown without translation.
_show(BA.ObjectToString(_route),_json);
return "";
}
public static String  _familyposted(Object _route,String _json) throws Exception{
// The translated word and the route are joined by one space to form the title, and the JSON
// becomes the detail.
_show(mostCurrent._lang._t(processBA,"Tallennettu")+" "+BA.ObjectToString(_route),_json);
return "";
}
public static String  _familyfailed(String _key,String _msg) throws Exception{
// The key, not a route, follows the translated prefix here.
_show(mostCurrent._lang._t(processBA,"Epäonnistui")+" "+_key,_msg);
return "";
}
public static String  _meposted(Object _route,String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Tallennettu")+" "+BA.ObjectToString(_route),_json);
return "";
}
public static String  _mefailed(Object _route,String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Epäonnistui")+" "+BA.ObjectToString(_route),_msg);
return "";
}
public static String  _photoloaded(String _fn) throws Exception{
// Loads the named file from the internal cache directory into the photo view; if LoadBitmap
// throws, the exception leaves the sub before the label changes.
mostCurrent._imgphoto.setBitmap(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirInternalCache(),_fn).getObject());
_show(mostCurrent._lang._t(processBA,"Kuva ladattu"),_fn);
return "";
}
public static String  _photofailed(Object _tag) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kuvan lataus epäonnistui"),BA.ObjectToString(_tag));
return "";
}
public static String  _alertacked() throws Exception{
_show(mostCurrent._lang._t(processBA,"Hälytys kuitattu"),"");
return "";
}
public static String  _ackfailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Kuittaus epäonnistui"),_msg);
return "";
}
public static String  _contactremoved() throws Exception{
_show(mostCurrent._lang._t(processBA,"Yhteys poistettu"),"");
return "";
}
public static String  _contactkept() throws Exception{
_show(mostCurrent._lang._t(processBA,"Yhteys säilytetty"),"");
return "";
}
public static String  _contactremovefailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Yhteyden muutos epäonnistui"),_msg);
return "";
}
public static String  _seniordeletedecided(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Poistopäätös tallennettu"),_json);
return "";
}
public static String  _actionfailed(String _msg) throws Exception{
_show(mostCurrent._lang._t(processBA,"Toiminto epäonnistui"),_msg);
return "";
}
public static String  _applinkloaded(String _json) throws Exception{
_show(mostCurrent._lang._t(processBA,"Sovelluslinkki"),_json);
return "";
}
public static String  _alertpaused() throws Exception{
// Both the title and the detail go through lang._t.
_show(mostCurrent._lang._t(processBA,"Hälytys ei mennyt perille"),mostCurrent._lang._t(processBA,"Palvelu on tauolla, koska maksu puuttuu."));
return "";
}
public static String  _alertsarrived() throws Exception{
_show(mostCurrent._lang._t(processBA,"Uusia hälytyksiä"),"");
// Shows the notice, then asks http for the alert list.
mostCurrent._starter._http._getalerts();
return "";
}
public static String  _linkschanged() throws Exception{
_show(mostCurrent._lang._t(processBA,"Yhteydet muuttuivat"),"");
// Shows the notice, then asks http to reload the dashboard.
mostCurrent._starter._http._getdashboard();
return "";
}
public static String  _incomingmessage(Object _sender,Object _preview) throws Exception{
// The translated prefix already ends in ": ", and _show adds another one before a nonempty
// preview, so sender "Aino" and preview "hei" give "Uusi viesti: Aino: hei".
_show(mostCurrent._lang._t(processBA,"Uusi viesti: ")+BA.ObjectToString(_sender),BA.ObjectToString(_preview));
return "";
}
}
