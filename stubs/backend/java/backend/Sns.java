// Part of the backend stand-in: the Amazon SNS calls the app makes (query protocol, XML answers):
// CreatePlatformEndpoint gives one endpoint ARN per token, and a token already registered with
// other user data gets SNS's InvalidParameter "already exists" error; Subscribe subscribes an
// endpoint to a topic. Requests must carry the access id that /service/system hands out.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class Sns {
    static final String NS = "http://sns.amazonaws.com/doc/2010-03-31/";

    /** The XML answer and its HTTP status. */
    static Object[] handle(Backend backend, Request request, String authorization) throws Exception {
        String accessId = backend.data.getJSONObject("system").getString("access_id");
        // Only the access id in the Credential part of the header is checked here; real SNS also
        // verifies the request's Signature Version 4 signature and rejects a request whose
        // signature does not match.
        if (authorization == null || !authorization.contains("Credential=" + accessId + "/")) {
            return error(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
        }
        JSONArray endpoints = backend.data.has("sns_endpoints") ? backend.data.getJSONArray("sns_endpoints") : new JSONArray();
        backend.data.put("sns_endpoints", endpoints);
        switch (request.param("Action")) {
            case "CreatePlatformEndpoint": {
                String token = request.param("Token");
                JSONObject endpoint = Members.find(endpoints, "token", token);
                if (endpoint != null && !endpoint.getString("custom_data").equals(request.param("CustomUserData"))) {
                    return error(400, "InvalidParameter", "Invalid parameter: Token Reason: Endpoint "
                            + endpoint.getString("arn") + " already exists with the same Token, but different attributes.");
                }
                if (endpoint == null) {
                    String application = request.param("PlatformApplicationArn").replace(":app/", ":endpoint/");
                    endpoint = new JSONObject().put("token", token).put("custom_data", request.param("CustomUserData"))
                            .put("arn", application + "/" + UUID.randomUUID());
                    endpoints.put(endpoint);
                }
                return answer("CreatePlatformEndpoint", "<EndpointArn>" + endpoint.getString("arn") + "</EndpointArn>");
            }
            case "Subscribe": {
                JSONObject endpoint = Members.find(endpoints, "arn", request.param("Endpoint"));
                if (endpoint == null) return error(404, "NotFound", "Endpoint does not exist");
                // One topic is kept per endpoint and a later Subscribe overwrites it, whereas real
                // SNS keeps a separate subscription for each topic; the Protocol parameter that
                // SNS requires is ignored here.
                endpoint.put("topic", request.param("TopicArn"));
                return answer("Subscribe", "<SubscriptionArn>" + request.param("TopicArn") + ":" + UUID.randomUUID() + "</SubscriptionArn>");
            }
            default:
                return error(400, "InvalidAction", "The action " + request.param("Action") + " is not valid for this endpoint.");
        }
    }

    private static Object[] answer(String action, String result) {
        return new Object[]{200, "<" + action + "Response xmlns=\"" + NS + "\"><" + action + "Result>" + result + "</" + action
                + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>"};
    }

    private static Object[] error(int status, String code, String message) {
        return new Object[]{status, "<ErrorResponse xmlns=\"" + NS + "\"><Error><Type>Sender</Type><Code>" + code + "</Code><Message>"
                + message + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>"};
    }
}
