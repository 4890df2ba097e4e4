package com.jalsaza.universitypie.utils;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.interfaceModel.SimpleModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final List<Object> answers = new ArrayList<>();

    private final ResponseCallback<SimpleModel> model = new ResponseCallback<SimpleModel>() {
        @Override
        public void onSuccess(SimpleModel response) {
            answers.add(response);
        }

        @Override
        public void onError(VolleyError error) {
            answers.add(error);
        }
    };

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    @Test
    public void relativePathsCarryTheUserUnlessTheCallerGaveOne() {
        RequestManager.getInstance().post("app-a", params("k", "v"), model);
        ApiStub.Request post = ApiStub.awaitRequest("app-a");
        assertEquals("POST", post.method);
        assertEquals("v", post.params.get("k"));
        assertEquals("1001", post.params.get("uid"));
        assertEquals(AppUtils.md5("1001"), post.params.get("gkptoken"));

        RequestManager.getInstance().get("app-b", params("uid", "7", "q", "a b"), model);
        ApiStub.Request get = ApiStub.awaitRequest("app-b");
        assertEquals("GET", get.method);
        assertEquals("7", get.params.get("uid"));
        assertEquals("a b", get.params.get("q"));

        RequestManager.getInstance().get(UrlConstants.baseUrl + "/app-c?x=1", model);
        ApiStub.Request absolute = ApiStub.awaitRequest("app-c");
        assertEquals("1", absolute.params.get("x"));
        assertFalse(absolute.params.containsKey("uid"));

        AppPrefs.setUserInfo(null);
        RequestManager.getInstance().post("app-d", null, model);
        assertFalse(ApiStub.awaitRequest("app-d").params.containsKey("uid"));
    }

    @Test
    public void answersAreParsedAndFailuresReported() {
        ApiStub.reply("app-ok", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"好\"}");
        ApiStub.reply("app-bad", "{\"state\":");
        RequestManager.getInstance().post("app-ok", null, model);
        ApiStub.idleUntil(() -> answers.size() == 1);
        assertEquals("好", ((SimpleModel) answers.get(0)).res);
        RequestManager.getInstance().post("app-bad", null, model);
        ApiStub.idleUntil(() -> answers.size() == 2);
        assertTrue(answers.get(1) instanceof ParseError);
        RequestManager.getInstance().post("app-missing", null, model);
        ApiStub.idleUntil(() -> answers.size() == 3);
        assertTrue(answers.get(2) instanceof VolleyError);
        assertFalse(answers.get(2) instanceof ParseError);

        final String[] raw = new String[1];
        RequestManager.getInstance().post("app-bad", null, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                raw[0] = response;
            }
        });
        ApiStub.idleUntil(() -> raw[0] != null);
        assertEquals("{\"state\":", raw[0]);
    }

    @Test
    public void cancelledRequestsAnswerNobody() {
        ApiStub.reply("app-ok", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":\"好\"}");
        Object tag = new Object();
        RequestManager.getInstance().post("app-ok", null, model).setTag(tag);
        RequestManager.getInstance().cancelAll(tag);
        RequestManager.getInstance().post("app-ok", null, model);
        ApiStub.idleUntil(() -> answers.size() == 1);
        ApiStub.idleUntil(() -> ApiStub.requests("app-ok").size() >= 1);
        assertEquals(1, answers.size());
        assertNull(RequestManager.getInstance().fromJson("{", SimpleModel.class));
    }
}
