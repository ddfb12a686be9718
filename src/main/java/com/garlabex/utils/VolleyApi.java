/*
 * Wraps one form-encoded POST through Volley. The constructor stores the target, adds an appid
 * field to the caller's params map and loads the API key through a native method. sendRequest then
 * builds a StringRequest whose body is those params and whose headers carry the key, and adds it
 * to a RequestQueue shared by all instances. It reports either the raw response or a localized
 * error message to the SelectionListener.
 */
package com.garlabex.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garlabex.R;

import java.util.HashMap;
import java.util.Map;

public class VolleyApi
{
	Context context;
	String url, apiKey = "";
	HashMap<String, String> params;
	SelectionListener callback;
	static RequestQueue queue;

	/**
	 * Runs once when the class loads, before any constructor calls the native getMyApiKey; without
	 * the library loaded, that call throws UnsatisfiedLinkError.
	 */
	static
	{
		// Native library that provides getMyApiKey()
		System.loadLibrary("keys");
	}

	public VolleyApi(Context context, String url, HashMap<String, String> params, SelectionListener callback)
	{
		this.context = context;
		this.url = url;
		this.params = params;
		// This changes the caller's own map, so a map reused elsewhere also gains appid, and a
		// null map throws here.
		this.params.put("appid", "com.garlabex");
		this.callback = callback;

		// The native method returns Base64 text; apiKey holds the decoded bytes as a string in the
		// platform default charset.
		apiKey = new String(Base64.decode(getMyApiKey(), Base64.DEFAULT));
	}

	public native String getMyApiKey();

	public void sendRequest()
	{
		Request<String> req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.e("response", response);
				callback.onResponse(response);
			}
		},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Subclasses are tested before their parents: NoConnectionError extends
					// NetworkError, so swapping those two branches would hide the no-connection
					// message. Error types not listed here reach no callback.
					if(error instanceof NoConnectionError)
					{
						callback.onError(context.getString(R.string.no_connection_error));
					}
					else if(error instanceof NetworkError)
					{
						callback.onError(context.getString(R.string.network_error));
					}
					else if(error instanceof TimeoutError)
					{
						callback.onError(context.getString(R.string.time_out_error));
					}
					else if(error instanceof ServerError)
					{
						callback.onError(context.getString(R.string.server_error));
					}
					else if(error instanceof AuthFailureError)
					{
						callback.onError(context.getString(R.string.auth_failure_error));
					}
					else if(error instanceof ParseError)
					{
						callback.onError(context.getString(R.string.parse_error));
					}
				}
			})
		{
			@Override
			protected Map<String, String> getParams()
			{
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> map = new HashMap<>();
				map.put("x-api-key", apiKey);
				map.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				return map;
			}
		};

		req.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
		getQueue(context).add(req);
	}

	/** The app's one request queue, made on the first request. */
	public static RequestQueue getQueue(Context context)
	{
		if(queue == null)
		{
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}
}
