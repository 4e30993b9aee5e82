/*
 * Fetches a URL with OkHttp inside an AsyncTask and reads the reply as XML into a TpayXmlRespose
 * using Simple XML's Persister. doInBackground makes the blocking call off the main thread and
 * returns the body text or null; onPostExecute then calls onProcessFailed for status error,
 * onProcessSuccess for any other status, or onFailure when no body came back.
 */
package com.selvivio.directory.app.util.networkRequest;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class TpayRequest {


    private static int socketTimeout = 30000;


    public TpayRequest() {

    }

    public void getNetworkRequest(String url) {

        System.out.println("W/S url :: " + url);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/xml")
                .build();

        // execute() only queues the task, so this returns at once and the callbacks arrive later
        // on the main thread.
        new OkhttpNetworkRequest(request).execute();
    }


    public abstract void onProcessFailed(TpayXmlRespose responce);

    public abstract void onProcessSuccess(TpayXmlRespose responce);

    public abstract void onFailure();

    class OkhttpNetworkRequest extends AsyncTask<Void, Void, String> {

        private Request request;

        public OkhttpNetworkRequest(Request request) {

            this.request = request;

        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {

                OkHttpClient client = new OkHttpClient();
                Response retResponce = client.newCall(request).execute();

                // The body is returned whatever the HTTP status code, so an error page also goes
                // on to XML parsing.
                response = retResponce.body().string();
            } catch (Exception e) {
                onFailure();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responce) {
            if (responce != null) {
                try {

                    Serializer serializer = new Persister();
                    TpayXmlRespose source = serializer.read(TpayXmlRespose.class, responce);

                    System.out.println("W/S Lib response " + responce);
                    // Compared ignoring case, so "ERROR" fails too, while any other value, the
                    // empty default included, counts as success.
                    if (source.getStatus().equalsIgnoreCase("error")) {
                        System.out.println("W/S Tpay Error :: " + source.getDetails());
                        onProcessFailed(source);
                    } else {
                        System.out.println("W/S Tpay Succcess :: " + source.getDetails());
                        onProcessSuccess(source);
                    }

                } catch (Exception e) {
                    // Unreadable XML and exceptions from the callbacks are only printed, so no
                    // callback follows them.
                    e.printStackTrace();
                }


            } else {
                onFailure();
            }
        }

    }


}
