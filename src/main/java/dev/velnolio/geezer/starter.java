/*
 * A background service that starts the process. Its first create builds processBA, runs every
 * module's process globals by reflection through main.initializeProcessGlobals, and raises
 * service_create, which opens localdb and initializes the shared http client. It then runs any
 * activity creates that were waiting for it. Start commands only raise service_start.
 */
package dev.velnolio.geezer;

import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends  android.app.Service{
    /**
     * Cleared in onDestroy; service_create reaches localdb through it.
     */
    static starter mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return starter.class;
	}
    @Override
     public IBinder onBind(Intent intent) {
        return null;
    }
@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this, null, null, "dev.velnolio.geezer", "dev.velnolio.geezer.starter");
            try {
                // main is looked up by class name and called by reflection; its once-per-process
                // flag keeps the globals from running twice when main was created first.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
                c.getMethod("initializeProcessGlobals").invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
			processBA.loadHtSubs(this.getClass());
	        // ServiceHelper.init is called only together with the first processBA, once per
	        // process.
	        ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        // The starter's create runs first; the components that waited for it run after it.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (starter) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        // Runs the activity creates queued by main's addWaitForLayout; this happens on every
        // create.
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
        ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                BA.LogInfo("** Service (starter) Start **");
                processBA.raiseEvent(null, "service_start", ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA));
            }
        });
		// START_NOT_STICKY asks Android not to restart the service by itself after it is killed.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (starter) Destroy **");
        // Detaches the destroyed service from processBA and marks the process as paused.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
    }
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Static and created in _process_globals, before service_create initializes it; main reads it as
 * _starter._http and the tests as starter._http.
 */
public static dev.velnolio.geezer.http _http = null;
public dev.velnolio.geezer.main _main = null;
public dev.velnolio.geezer.lang _lang = null;
public dev.velnolio.geezer.localdb _localdb = null;
public dev.velnolio.geezer.monitorservice _monitorservice = null;
public dev.velnolio.geezer.theme _theme = null;
public dev.velnolio.geezer.tracker _tracker = null;
public dev.velnolio.geezer.httputils2service _httputils2service = null;
public static String  _process_globals() throws Exception{
// The process-wide API client used by main and monitorservice.
_http = new dev.velnolio.geezer.http();
return "";
}
public static String  _service_create() throws Exception{
// The local database is opened here, since monitorservice's status notification reads it before
// the tracker starts.
mostCurrent._localdb._init(processBA);
// _http already exists at this point, because the reflective call ran _process_globals before
// service_create was raised.
_http._initialize(processBA);
return "";
}
}
