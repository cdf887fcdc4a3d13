/*
 * Wraps an AmazonSNS client for AmazonSnsHelper with two calls: one registers a push token with
 * its custom user data as an endpoint of the platform application named by its ARN, and one
 * deletes an endpoint by ARN.
 */
package obrovio.com.wyth.fcm.aws;

import com.amazonaws.services.cognitosync.model.Platform;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;

/**
 * The SNS calls AmazonSnsHelper makes: registering a device token as an endpoint of a platform
 * application, and removing an endpoint.
 */
public class AmazonSNSClientWrapper {
    private final AmazonSNS snsClient;

    public AmazonSNSClientWrapper(AmazonSNS client) {
        this.snsClient = client;
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(Platform platform, String customData,
                                                               String platformToken, String applicationArn) {
        // The request carries only the custom user data, the token and the application ARN; the
        // SNS result, which holds the new endpoint's ARN, goes back to the caller unchanged.
        CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
        request.setCustomUserData(customData);
        request.setToken(platformToken);
        request.setPlatformApplicationArn(applicationArn);
        return snsClient.createPlatformEndpoint(request);
    }

    public void deleteEndpoint(String endpointArn) {
        // Nothing is caught here, so any exception the SNS client throws reaches the caller.
        snsClient.deleteEndpoint(new DeleteEndpointRequest().withEndpointArn(endpointArn));
    }
}
