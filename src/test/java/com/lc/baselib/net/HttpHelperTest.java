/*
 * Tests HttpHelper's form posts and file downloads against an OkHttp MockWebServer under
 * Robolectric. Each test enqueues canned responses and then calls postAsync or createDownload.
 * waitFor then idles the main looper until the callbacks have filled the shared seen list. The
 * RequestListener set in setUp writes what shouldShowError and onRequestEnd receive into
 * listenerSaw and ends, so tests can check the global listener as well as the per-call callback.
 * The server starts before each test and shuts down after it.
 */
package com.lc.baselib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lc.baselib.net.bean.BaseFormRequest;
import com.lc.baselib.net.bean.BaseResult;
import com.lc.baselib.net.bean.RequestCfgBean;
import com.lc.baselib.net.request.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * Body type for the posts: the name field is parsed from the same JSON that fills BaseResult's
     * code and message.
     */
    public static class NameResult extends BaseResult {
        public String name;
    }

    /**
     * Unlike NameResult this does not extend BaseResult, so the envelope test shows how a failure
     * is read for a plain type.
     */
    public static class Name {
        public String name;
    }

    private final MockWebServer web = new MockWebServer();
    /**
     * Callback output in arrival order: onSuccess adds one entry, onError adds the code and then
     * the payload, so an error fills two slots at once.
     */
    private final List<Object> seen = new ArrayList<>();
    private final List<Object> listenerSaw = new ArrayList<>();
    /**
     * One entry per finished request, holding bean.isSuccess.
     */
    private final List<Boolean> ends = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        web.start();
        context = RuntimeEnvironment.getApplication();
        // HttpHelper is a singleton, so each test replaces the listener set by the previous one.
        HttpHelper.getInstance().setListener(new RequestListener() {
            @Override
            public <T> T parseResponse(String response) {
                // Hands the raw body through unchanged; the unchecked cast makes T whatever the
                // caller expects.
                return (T) response;
            }

            @Override
            public void onFailure(Context c, String url, String args, Object response, String msg) {
            }

            @Override
            public boolean shouldShowError(Context c, Object data, boolean showFailMsg) {
                // Records every object passed in, so sessionEndCodeReachesTheListener can check
                // the parsed BaseResult.
                listenerSaw.add(data);
                return true;
            }

            @Override
            public void onRequestEnd(RequestCfgBean bean, Object response) {
                ends.add(bean.isSuccess);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    /** Posts a form with a name field and waits for the callback on the main thread. */
    private void post(String body) {
        post(body, new ResponseCallback<NameResult>() {
            @Override
            public void onSuccess(NameResult result) {
                seen.add(result);
            }

            @Override
            public void onError(int errorCode, Object e) {
                seen.add(errorCode);
                seen.add(e);
            }
        });
    }

    private void post(String body, ResponseCallback<?> callback) {
        // The response is enqueued before the post, because MockWebServer answers requests with
        // its queue in order.
        web.enqueue(new MockResponse().setBody(body));
        BaseFormRequest req = new BaseFormRequest();
        req.targetUrl = web.url("/elecworker/auth/login").toString();
        req.addParam("username", "13800000001");
        HttpHelper.getInstance().postAsync(context, req, callback);
        // A single entry is enough to stop waiting; an error's two entries arrive together, so
        // both are present when this returns.
        waitFor(1);
    }

    private void waitFor(int count) {
        // The bound is 10 s of real time; on timeout it returns quietly, and the test then fails
        // on a missing entry in seen.
        long end = System.currentTimeMillis() + 10_000;
        while (seen.size() < count && System.currentTimeMillis() < end) {
            // Runs the tasks the HTTP thread has posted to the paused main looper; the loop keeps
            // spinning while the request is still in flight.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The targets of the file descriptors this process holds open, one a line. */
    public static String openFiles() {
        StringBuilder open = new StringBuilder();
        // Each entry under /proc/self/fd is a symlink to what that descriptor has open, so this
        // only works on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor can close between listing and reading, which throws; that entry is
                // skipped.
                open.append(Files.readSymbolicLink(fd.toPath())).append('\n');
            } catch (IOException closedMeanwhile) {
            }
        }
        return open.toString();
    }

    @Test
    public void postsAMultipartFormAndReadsCodeOneAsSuccess() throws Exception {
        // Code 1 must end in onSuccess with the extra name field parsed into NameResult.
        post("{\"code\":1,\"msg\":\"ok\",\"name\":\"张建国\"}");
        RecordedRequest sent = web.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertTrue(sent.getHeader("Content-Type").startsWith("multipart/form-data"));
        String form = sent.getBody().readUtf8();
        // The multipart body must carry the field's name and its value.
        assertTrue(form.contains("name=\"username\"") && form.contains("13800000001"));
        assertEquals("张建国", ((NameResult) seen.get(0)).name);
    }

    @Test
    public void anotherCodeWithAMessageIsAnError() {
        // Code 0 goes to onError with the code and the msg text as the payload.
        post("{\"code\":0,\"msg\":\"密码错误\"}");
        assertEquals(0, seen.get(0));
        assertEquals("密码错误", seen.get(1));
    }

    @Test
    public void emptyOrBrokenBodyIsDataError() {
        post("");
        assertEquals(ResponseCallback.DATA_ERROR, seen.get(0));
        // Cleared so that the second post's waitFor(1) waits for its own answer.
        seen.clear();
        // A body that is not JSON fails parsing just as an empty one does.
        post("<html>");
        assertEquals(ResponseCallback.DATA_ERROR, seen.get(0));
    }

    @Test
    public void sessionEndCodeReachesTheListener() {
        // Code -100 goes both to the listener, as a parsed BaseResult, and to the callback's
        // onError.
        post("{\"code\":-100,\"msg\":\"请重新登录\"}");
        assertEquals(-100, ((BaseResult) listenerSaw.get(0)).code);
        assertEquals(-100, seen.get(0));
    }

    @Test
    public void failedEnvelopeWithoutResultEndsAsAFailure() {
        // The code arrives as a string and the text under "message" rather than "msg". The
        // expected result is onError(5, text) and a single request end with isSuccess false.
        post("{\"code\":\"5\",\"success\":false,\"message\":\"工单已取消\"}", new ResponseCallback<Name>() {
            @Override
            public void onSuccess(Name result) {
                seen.add(result);
            }

            @Override
            public void onError(int errorCode, Object e) {
                seen.add(errorCode);
                seen.add(e);
            }
        });
        assertEquals(Arrays.asList(5, "工单已取消"), seen);
        assertEquals(Arrays.asList(false), ends);
    }

    @Test
    public void downloadsGiveBackTheirConnectionAndCloseTheirFile() throws Exception {
        // Served in this order, so the first download gets the 404 and the second gets the file
        // body.
        web.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        web.enqueue(new MockResponse().setBody("%PDF-1.4 report"));
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String path) {
                seen.add(path);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                seen.add(e);
            }
        };
        String dir = context.getCacheDir().getCanonicalPath() + "/";
        // The 404 download puts one entry in seen, whatever its kind; only the second entry is
        // checked.
        HttpHelper.getInstance().createDownload(web.url("/files/old.pdf").toString(), dir, "old.p", 0, callback);
        waitFor(1);
        HttpHelper.getInstance().createDownload(web.url("/files/report.pdf").toString(), dir, "report.p", 0, callback);
        waitFor(2);

        assertEquals(dir + "report.p", seen.get(1));
        // The file must hold exactly the served body, read back as UTF-8.
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(new File(dir, "report.p").toPath()), "UTF-8"));
        // the second download goes over the connection that the 404 gave back
        assertEquals(0, web.takeRequest().getSequenceNumber());
        assertEquals(1, web.takeRequest().getSequenceNumber());
        // and nothing holds the finished file open
        assertFalse(openFiles().contains(dir + "report.p"));
    }
}
