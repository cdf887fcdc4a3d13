/*
 * Runs endpoint registration on an AsyncTask background thread and hands the resulting endpoint
 * ARN to a listener on the main thread. Any failure reaches the listener as "". The listener must
 * be set before execute, because onPostExecute calls it without a check. Each execute call builds
 * a new inner task.
 */
package obrovio.com.wyth.fcm.aws;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.model.InvalidParameterException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArnRegisterTask {

    Context context;
    private OnArnRegisterTaskResult resultListener;
    private ArnRegisterTaskManager mRequestTask;

    public interface OnArnRegisterTaskResult {
        void OnArnRegisterTaskResult(String endpoint_arn);
    }

    public ArnRegisterTask(Context context) {
        this.context = context;
    }

    public void setOnArnRegisterTaskResult(OnArnRegisterTaskResult resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * userdata becomes data[0] and tempToken becomes data[1] in doInBackground.
     */
    public void execute(String userdata, String tempToken) {
        mRequestTask = new ArnRegisterTaskManager();
        mRequestTask.execute(userdata, tempToken);
    }

    class ArnRegisterTaskManager extends AsyncTask<String, Void, String> {

        String apiname = "";

        @Override
        protected String doInBackground(String... data) {
            try {
                // Building the helper can throw IOException, which is caught below.
                AmazonSnsHelper helper = new AmazonSnsHelper(context);
                String endpoint_arn = helper.createEndpoing(data[0], data[1]);

                // createEndpoing returns null for an empty token, and that becomes "" here.
                if (endpoint_arn != null) {
                    return endpoint_arn;
                }else{
                    return "";
                }

            } catch (InvalidParameterException e) {
                String errorStr = e.getErrorMessage();
                // SNS reports a token that is already registered as an error naming the existing
                // endpoint, which is then used.
                final Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " +
                        "with the same [Tt]oken.*");
                Matcher m = p.matcher(errorStr);
                // matches() needs the whole message to fit, and group 1 runs to the first space.
                // For example, "Endpoint arn:aws:sns:x already exists with the same token" yields
                // "arn:aws:sns:x".
                if (m.matches()) {
                    return m.group(1);

                }else{
                    e.printStackTrace();
                }
            }catch (AmazonClientException e) {
                // A network failure or another SNS error ends as no endpoint, like the cases above.
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String endpoint_arn)
        {
            super.onPostExecute(endpoint_arn);

            resultListener.OnArnRegisterTaskResult(endpoint_arn);

        }
    }
}
