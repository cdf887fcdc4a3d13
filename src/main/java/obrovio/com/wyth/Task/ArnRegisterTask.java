/*
 * Registers the device's push token with Amazon SNS and stores the resulting endpoint ARN and
 * registration id in the profile. doInBackground takes the Context as its first argument and
 * creates the endpoint. If SNS reports that an endpoint with the same token already exists, it
 * reuses the ARN parsed from that message. onPostExecute then sends both values to the server with
 * ProfileUpdateTask. The context and profile fields are set in doInBackground and read again in
 * onPostExecute, so the task must be executed with a Context.
 */
package obrovio.com.wyth.Task;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.model.InvalidParameterException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obrovio.com.wyth.App.WythApplication;
import obrovio.com.wyth.Network.request.AbsRequest;
import obrovio.com.wyth.Pref.ProfileDBHelper;
import obrovio.com.wyth.fcm.aws.AmazonSnsHelper;

public class ArnRegisterTask extends AsyncTask<Context, Void, Boolean> {

  Context context;
    ProfileDBHelper profileDBHelper;

    @Override
    protected Boolean doInBackground(Context... params) {

        // Only params[0] is read; executing with no argument fails here.
        context = params[0];
        profileDBHelper = ((WythApplication) context.getApplicationContext()).getProfileDBHelper();

        try {
            AmazonSnsHelper amazonSnsHelper = new AmazonSnsHelper(params[0]);
            String arn = amazonSnsHelper.createEndpoing(profileDBHelper.getId(), profileDBHelper.getGCMTocken(context));

            if (arn != null) {
                profileDBHelper.setRegid(profileDBHelper.getGCMTocken(context));
                profileDBHelper.setArn(arn);
                return true;
            }

        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            // Group 1 captures the existing endpoint's ARN, from "arn:aws:sns" up to the next
            // space.
            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same [Tt]oken.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                // the ARN was already registered with AWS SNS with the same token.
                // use the existing ARN

                profileDBHelper.setArn(m.group(1));
                profileDBHelper.setRegid(profileDBHelper.getGCMTocken(context));

                return true;
            } else {
                ipe.printStackTrace();
            }
        } catch (AmazonClientException e) {
            // A network failure or another SNS error counts as no endpoint.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any caught failure, or a null ARN, ends here, and onPostExecute then sends no update.
        return false;

    }

    @Override
    protected void onPostExecute(Boolean arn_sucess) {
        super.onPostExecute(arn_sucess);

        if (arn_sucess) {

            // Arguments alternate key and value: END_POINT with the stored ARN, then REG_ID with
            // the stored registration id.
            new ProfileUpdateTask(context).execute(
                    AbsRequest.Key.END_POINT.get(), profileDBHelper.getArn(),
                    AbsRequest.Key.REG_ID.get(), profileDBHelper.getRegid()
            );

        }
    }
}
