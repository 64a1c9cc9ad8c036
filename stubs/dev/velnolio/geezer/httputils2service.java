// Stand-in for the B4A HttpUtils2 library's service: runs each job off the main thread and raises
// JobDone(job) on the job's target on the main looper.
package dev.velnolio.geezer;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class httputils2service {
public static Handler _mainhandler = null;
public static String  _process_globals() throws Exception{
_mainhandler = new Handler(Looper.getMainLooper());
return "";
}
/**
 * The job starts from the main looper, so headers set right after Download or PostString are sent.
 */
public static String  _submitjob(final httpjob _job) throws Exception{
_mainhandler.post(new Runnable() {
	public void run() {
		new Thread(new Runnable() {
			public void run() {
				_execute(_job);
				_mainhandler.post(new Runnable() {
					public void run() {
						anywheresoftware.b4a.keywords.Common.CallSubNew2(_job.getBA(), _job._target, "JobDone", _job);
					}
				});
			}
		}, "httpjob").start();
	}
});
return "";
}
/**
 * A 2xx status is a success with the body as data; any other status keeps the body as the error
 * message; no answer at all leaves the response empty.
 */
public static void  _execute(httpjob _job) {
try {
HttpURLConnection _c = (HttpURLConnection) new URL(_job._req.Url).openConnection();
_c.setConnectTimeout(30000);
_c.setReadTimeout(30000);
_c.setRequestMethod(_job._req.Method);
for (java.util.Map.Entry<String, String> _h : _job._req.Headers.entrySet())
	_c.setRequestProperty(_h.getKey(), _h.getValue());
if (_job._req.Body != null) {
	_c.setDoOutput(true);
	try (OutputStream _out = _c.getOutputStream()) {
		_out.write(_job._req.Body);
	}
}
int _status = _c.getResponseCode();
_job._response = new httpjob._httpresponse();
_job._response.StatusCode = _status;
_job._success = _status >= 200 && _status < 300;
InputStream _in = _job._success ? _c.getInputStream() : _c.getErrorStream();
byte[] _body = _in == null ? new byte[0] : _readall(_in);
if (_job._success)
	_job._data = _body;
else
	_job._errormessage = _body.length > 0 ? new String(_body, "UTF-8") : _c.getResponseMessage();
_c.disconnect();
} catch (IOException _e) {
_job._success = false;
_job._errormessage = _e.toString();
}
}
private static byte[] _readall(InputStream _in) throws IOException {
try (InputStream _s = _in) {
ByteArrayOutputStream _out = new ByteArrayOutputStream();
_s.transferTo(_out);
return _out.toByteArray();
}
}
}
