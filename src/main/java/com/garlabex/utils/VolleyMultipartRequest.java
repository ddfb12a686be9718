/*
 * Builds a Volley request whose body is multipart/form-data. getBody writes one part per entry of
 * getParams, then one part per file from getByteData, then the closing delimiter. Every part is
 * separated by the instance's boundary string, which getBodyContentType also announces. Subclasses
 * override getParams and getByteData to supply the fields and files. The response reaches the
 * listener unparsed, with cache headers read from it.
 */
package com.garlabex.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts getParams() and getByteData() as multipart/form-data and delivers the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse>
{
   /**
    * The header and every part delimiter must use this same string, so both read this one field.
    * The timestamp makes it differ between requests built in different milliseconds.
    */
   private final String boundary = "garlabex" + System.currentTimeMillis();
   private final Response.Listener<NetworkResponse> listener;

   public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
   {
      super(method, url, errorListener);
      this.listener = listener;
   }

   /**
    * The file parts, by form field name.
    */
   protected Map<String, DataPart> getByteData() throws AuthFailureError
   {
      // Null means there are no file parts, and getBody then skips the file loop.
      return null;
   }

   @Override
   public String getBodyContentType()
   {
      return "multipart/form-data;boundary=" + boundary;
   }

   @Override
   public byte[] getBody() throws AuthFailureError
   {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try
      {
         Map<String, String> params = getParams();
         if(params != null)
         {
            for(Map.Entry<String, String> param : params.entrySet())
            {
               // Text fields pass a null filename, so writePart leaves out the filename and
               // Content-Type lines.
               writePart(body, param.getKey(), null, param.getValue().getBytes(StandardCharsets.UTF_8));
            }
         }
         Map<String, DataPart> files = getByteData();
         if(files != null)
         {
            for(Map.Entry<String, DataPart> file : files.entrySet())
            {
               writePart(body, file.getKey(), file.getValue().getFileName(), file.getValue().getContent());
            }
         }
         // The closing delimiter ends with two extra dashes. With no params and no files, the body
         // is only this line.
         body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }
      return body.toByteArray();
   }

   private void writePart(ByteArrayOutputStream body, String name, String fileName, byte[] content) throws IOException
   {
      // For field "photo" with file "a.jpg", the head is the delimiter, then Content-Disposition
      // with name and filename, then "Content-Type: image/jpeg", then a blank line. Every file
      // part is labeled image/jpeg.
      String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
         + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg") + "\r\n\r\n";
      body.write(head.getBytes(StandardCharsets.UTF_8));
      body.write(content);
      // The CRLF after the content puts the next delimiter on its own line.
      body.write("\r\n".getBytes(StandardCharsets.UTF_8));
   }

   @Override
   protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response)
   {
      // The whole NetworkResponse is the result, so the listener gets the status, headers and raw
      // bytes.
      return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
   }

   @Override
   protected void deliverResponse(NetworkResponse response)
   {
      listener.onResponse(response);
   }

   public static class DataPart
   {
      private final String fileName;
      private final byte[] content;

      public DataPart(String fileName, byte[] content)
      {
         this.fileName = fileName;
         this.content = content;
      }

      public String getFileName()
      {
         return fileName;
      }

      public byte[] getContent()
      {
         return content;
      }
   }
}
