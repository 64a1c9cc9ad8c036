// Stand-in for the B4A HttpUtils2 library's HttpJob class: one HTTP request and its result.
package dev.velnolio.geezer;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class httpjob extends B4AClass.ImplB4AClass {
public String _jobname = "";
public boolean _success = false;
public String _errormessage = "";
public Object _target = null;
public Object _tag = null;
public _request _req = null;
/** Null until a status line was received; a connection failure leaves it null. */
public _httpresponse _response = null;
public byte[] _data = null;

public static class _request {
	public String Url = "";
	public String Method = "GET";
	public byte[] Body = null;
	public final java.util.LinkedHashMap<String, String> Headers = new java.util.LinkedHashMap<String, String>();
	public void SetHeader(String name, String value) {
		Headers.put(name, value);
	}
	public void SetContentType(String contentType) {
		Headers.put("Content-Type", contentType);
	}
}
public static class _httpresponse {
	public int StatusCode = 0;
	public int getStatusCode() {
		return StatusCode;
	}
}
public static class _multipartfiledata {
	public String Dir = "";
	public String FileName = "";
	public String KeyName = "";
	public String ContentType = "";
	public void Initialize() {
	}
}
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
ba = new BA(_ba, this, null, "dev.velnolio.geezer.httpjob");
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _link) throws Exception{
_req = new _request();
_req.Url = _link;
httputils2service._submitjob(this);
return "";
}
public String  _poststring(String _link,String _text) throws Exception{
_req = new _request();
_req.Url = _link;
_req.Method = "POST";
_req.Body = _text.getBytes(StandardCharsets.UTF_8);
httputils2service._submitjob(this);
return "";
}
/**
 * Sends the name-value pairs and the files as multipart/form-data.
 */
public String  _postmultipart(String _link,anywheresoftware.b4a.objects.collections.Map _namevalues,anywheresoftware.b4a.objects.collections.List _files) throws Exception{
String _boundary = "---------------------------" + System.nanoTime();
ByteArrayOutputStream _out = new ByteArrayOutputStream();
for (java.util.Map.Entry<Object, Object> _e : _namevalues.getObject().entrySet()) {
_out.write(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + _e.getKey() + "\"\r\n\r\n" + BA.ObjectToString(_e.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
}
for (int _i = 0; _i < _files.getSize(); _i++) {
_multipartfiledata _fd = (_multipartfiledata) _files.Get(_i);
_out.write(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + _fd.KeyName + "\"; filename=\"" + _fd.FileName + "\"\r\nContent-Type: " + _fd.ContentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
_out.write(Files.readAllBytes(new java.io.File(_fd.Dir, _fd.FileName).toPath()));
_out.write("\r\n".getBytes(StandardCharsets.UTF_8));
}
_out.write(("--" + _boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
_req = new _request();
_req.Url = _link;
_req.Method = "POST";
_req.Body = _out.toByteArray();
_req.SetContentType("multipart/form-data; boundary=" + _boundary);
httputils2service._submitjob(this);
return "";
}
public _request  _getrequest() throws Exception{
return _req;
}
public String  _getstring() throws Exception{
return new String(_data, StandardCharsets.UTF_8);
}
public anywheresoftware.b4a.objects.streams.File.InputStreamWrapper  _getinputstream() throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in.setObject(new java.io.ByteArrayInputStream(_data));
return _in;
}
/**
 * Frees the downloaded data.
 */
public String  _release() throws Exception{
_data = null;
return "";
}
}
