/*
 * Builds an SNS client for the ap-northeast-1 region from the access id and key in Constants and
 * wraps it. It uses the client to register a device token as a GCM platform endpoint and subscribe
 * that endpoint to a topic, or to delete an endpoint. Callers run it off the main thread, because
 * every SNS call here makes a blocking network request.
 */
package obrovio.com.wyth.fcm.aws;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitosync.model.Platform;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.MessageAttributeValue;
import com.amazonaws.services.sns.model.SubscribeRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import obrovio.com.wyth.common.Constants;

public class AmazonSnsHelper {
    public static final Map<Platform, Map<String, MessageAttributeValue>> attributesMap = new HashMap<>();
    AmazonSNS sns;
    private AmazonSNSClientWrapper snsClientWrapper;

    static {
        // The map gets a single entry, GCM mapped to a null attribute map.
        attributesMap.put(Platform.GCM, null);
    }

    public AmazonSnsHelper(Context context) throws IOException {
        BasicAWSCredentials credentials = new BasicAWSCredentials(Constants.ACCESS_ID, Constants.ACCESS_KEY);
        sns = new AmazonSNSClient(credentials);
        sns.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
        // An IllegalArgumentException from setEndpoint is only printed, so construction carries on
        // with the region set above.
        try {
            sns.setEndpoint("https://sns:ap-northeast-1.amazonaws.com");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        snsClientWrapper = new AmazonSNSClientWrapper(sns);
    }

    public String createEndpoing(String userData, String token)
            throws AmazonClientException, AmazonServiceException {
        CreatePlatformEndpointResult result = null;
        // An empty token returns null without contacting SNS, but a null token passes this check
        // and goes on to SNS.
        if (!"".equals(token) && snsClientWrapper!=null) {
            result = snsClientWrapper.createPlatformEndpoint(Platform.GCM, userData, token,
                    "arn:aws:sns:ap-northeast-1:YOUR_AWS_ACCOUNT_ID:app/GCM/Wyth");
            // The new endpoint is subscribed to the topic with protocol "application". An SNS
            // failure here or in the create call propagates to the caller.
            final SubscribeRequest subscribeRequest = new SubscribeRequest(Constants.AWS_SNS_ARN_TOPICS, "application", result.getEndpointArn());
            sns.subscribe(subscribeRequest);
            System.out.println("getEndpointArn ==== "+result.getEndpointArn());
            return result.getEndpointArn();
        }

        return null;
    }

    public void deleteEndpoint(String endpointArn) {
        snsClientWrapper.deleteEndpoint(endpointArn);
    }
}
