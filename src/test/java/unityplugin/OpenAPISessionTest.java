/*
 * Checks OpenAPISession's config fetch against a LocalServer. The first call gets a token from the
 * oauth path and uses it to fetch the config; a second session then answers from what the first
 * one stored. The listener turns each result into a string on a queue so the test thread can wait
 * for it.
 */
package unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.baidu.bbs.xbase.authentication.OpenAPISession;
import com.baidu.bbs.xbase.authentication.beans.AuthConfigBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenAPISessionTest {

    @Test
    public void theSdkConfigComesWithANewTokenAndThenFromTheEncryptedCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = new LocalServer()
                .answer("/oauth/2.0/token", "{\"access_token\":\"tok-1\",\"expires_in\":3600,"
                        + "\"refresh_token\":\"ref-1\",\"scope\":\"basic\"}")
                .answer("/rest/2.0/baiduvr/config", "{\"version\":3,\"error_code\":0,\"client_type\":\"unity\","
                        + "\"config\":\"{\\\"enable\\\":1}\"}");
        // The xbase_auth_server meta-data points the session at the local server.
        UnityHost.setMetaData(app, "xbase_auth_server", server.url());
        OpenAPISession.setClientId("id-1");
        OpenAPISession.setClientSecret("secret-1");
        OpenAPISession.setClientType("unity");
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        OpenAPISession.OnConfigListener listener = new OpenAPISession.OnConfigListener() {
            @Override
            public void onSuccess(AuthConfigBean result) {
                // Formats a success as version, client type and the permission's enable flag,
                // giving "3 unity 1" for the config answered above.
                results.add(result.getVersion() + " " + result.getClientType() + " " + result.getPermission().getEnable());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                results.add(errorCode + " " + errorMsg);
            }
        };

        new OpenAPISession(app).getSDKConfig(true, listener);
        assertEquals("3 unity 1", results.poll(10, TimeUnit.SECONDS));
        // The trailing space ends the logged URI, so the token request must carry exactly these
        // parameters and nothing after them.
        server.awaitRequest("GET /oauth/2.0/token?grant_type=client_credentials&client_id=id-1&client_secret=secret-1 ");
        // The config request carries tok-1, the token from the first answer.
        server.awaitRequest("GET /rest/2.0/baiduvr/config?access_token=tok-1&client_type=unity&cid=com.baidu.vrbrowser&");

        new OpenAPISession(app).getSDKConfig(true, listener);
        // With a zero timeout, the result must already be on the queue when getSDKConfig returns.
        assertEquals("3 unity 1", results.poll(0, TimeUnit.SECONDS));
        // The value stored under xbase_at is not the plain token text.
        assertNotEquals("tok-1", PreferenceManager.getDefaultSharedPreferences(app).getString("xbase_at", ""));
    }
}
