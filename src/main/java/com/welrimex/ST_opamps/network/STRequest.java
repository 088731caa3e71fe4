/*
 * Volley string request whose headers, form parameters and optional raw body are supplied by the
 * caller. The constructors store the maps in the fields that getParams and getHeaders return. When
 * a body string is set, getBody sends it as UTF-8 and getBodyContentType reports JSON. Otherwise
 * both fall back to Volley's form encoding of getParams.
 */
package com.welrimex.ST_opamps.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class STRequest extends StringRequest{

    private Map<String, String> bodyParams;
    private Map<String, String> headerParams;
    private String body;

    public STRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        bodyParams = getParams();
        try {
            headerParams = super.getHeaders();
            setShouldCache(false);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    public STRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        bodyParams = getParams();
        try {
            headerParams = super.getHeaders();
            setShouldCache(false);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes both maps directly; with no body string, the params are sent form-encoded.
     */
    public STRequest(Map<String, String> params, Map<String, String> headers, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        bodyParams = params;
        headerParams = headers;
        setShouldCache(false);
    }

    /**
     * bodyParams stays null here, so getParams returns null and the default body is empty unless
     * setMapForBodyParams is called first.
     */
    public STRequest(Map<String, String> headers, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method, url, listener, errorListener);
        headerParams = headers;
        setShouldCache(false);
    }

    /**
     * Pairs headers with a raw body string, which switches getBody and getBodyContentType to the
     * JSON branch.
     */
    public STRequest(Map<String, String> headers, String body, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method, url, listener, errorListener);
        headerParams = headers;
        this.body = body;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getParams() {
        return bodyParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headerParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // For example, body {"id":1} is sent as its UTF-8 bytes, and getBodyContentType
            // reports application/json.
            return body == null ? super.getBody() : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return super.getBody();
        }
    }

    /**
     * Volley reads getParams and getHeaders when it performs the request, so these setters take
     * effect only if called before the request is queued.
     */
    public void setMapForBodyParams(Map<String, String> params){
        bodyParams = params;
    }

    public void setMapForHeaderParams(Map<String, String> params){
        headerParams = params;
    }

    @Override
    public String getBodyContentType() {
        return body == null ? super.getBodyContentType() : "application/json";
    }
}
