/*
 * Sends HTTP requests on AsyncTask background threads. The response body, or null on error, goes
 * to a listener on the main thread together with the caller's api name. Each execute_* call builds
 * a new task and passes url, method, body and api name in that order. The listener must be set
 * before any request, because onPostExecute calls it without a check.
 */
package obrovio.com.wyth.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTaskManager {

    private Context mContext;
    private OnTaskResult resultListener;

    private HttpPostDataTask mRequestTask;

    public interface OnTaskResult {
        void onTaskResult(String result, String api_name);
    }

    public HttpTaskManager(Context context) {
        this.mContext = context;
    }

    public void setOnTaskResult(OnTaskResult resultListener) {
        this.resultListener = resultListener;
    }

    public void execute_Post(String url, String data, String api_name) {
        mRequestTask = new HttpPostDataTask();
        mRequestTask.execute(url, "POST", data, api_name);
    }

    public void execute_Get(String url, String api_name) {
        mRequestTask = new HttpPostDataTask();
        // GET passes an empty body, which HttpPostData never writes.
        mRequestTask.execute(url, "GET", "" , api_name);
    }

    public void execute_Put(String url, String data, String api_name) {
        mRequestTask = new HttpPostDataTask();
        // A PUT is sent as a POST too, since HttpPostData maps both to POST with a body.
        mRequestTask.execute(url, "PUT", data, api_name);
    }

    class HttpPostDataTask extends AsyncTask<String, Void, String> {

        /**
         * Set from api_name in the background and read in onPostExecute. Each task instance runs
         * once, so it holds that request's name.
         */
        String apiname = "";

        @Override
        protected String doInBackground(String... data) {
            return HttpPostData(data[0], data[1], data[2], data[3]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the main thread after doInBackground returns, so the result may be null.
            resultListener.onTaskResult(result, apiname);
        }


        public String HttpPostData(String url, String method, String rev_data, String api_name){

            apiname = api_name;
            System.out.println("urlStr ===== "+url);

            try{

                URL u = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)u.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestProperty("content-type",  "application/json");

                // 보내고 싶은 Body 데이터를 쓰기 위한 설정
                if(method.equals("PUT") || method.equals("POST")){
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    rev_data.getBytes("UTF-8");
                    System.out.println("params ===== "+rev_data.getBytes("UTF-8"));
                    OutputStream opstrm = conn.getOutputStream();
                    // getBytes() with no charset uses the platform default, which is UTF-8 on
                    // Android.
                    opstrm.write(rev_data.getBytes());
                    opstrm.flush();
                }else{
                    conn.setRequestMethod(method);
                }

                // This sends the request. For a status of 400 or more, getInputStream throws
                // IOException, so the method returns null.
                conn.getResponseCode();
                InputStream is = conn.getInputStream();
                String line = "";
                String result = "";
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder builder = new StringBuilder();
                // Every line gets a trailing newline, so a one-line body {"a":1} returns {"a":1}
                // followed by "\n", and an empty body returns "".
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                result = builder.toString();


                return result;

            } catch (MalformedURLException e){
                System.out.println("e ==== "+e);
            } catch (IOException e){
                System.out.println("e ==== "+e);
            }
            return null;
        }
    }

}
