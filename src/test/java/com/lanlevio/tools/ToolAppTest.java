/*
 * Checks that analytics stay silent until the user's privacy consent is stored. A track call
 * before consent leaves nothing logged under either analytics tag. Once the consent flag is set
 * and the application's onCreate runs again, the initialisation line and the later event appear.
 */
package com.lanlevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.lanlevio.tools.recorder.screenrecorder.utils.SharedPreferencesUtils;
import com.lanlevio.tools.utils.UmengUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ToolAppTest {

    /**
     * Collects only the message text of each entry logged under the tag, in logging order, so
     * whole lists can be compared with assertEquals.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void analyticsWaitForConsent() {
        ToolApp app = (ToolApp) RuntimeEnvironment.getApplication();
        assertSame(app, ToolApp.toolApp);
        UmengUtils.track("before_consent");
        assertTrue(logs("UMConfigure").isEmpty());
        assertTrue(logs("MobclickAgent").isEmpty());

        SharedPreferencesUtils.getInstance().putBoolean("commit_private", true);
        app.onCreate();
        UmengUtils.track("after_consent");

        // The channel comes from the manifest's UMENG_CHANNEL meta-data.
        assertTrue(logs("UMConfigure").contains("init YOUR_UMENG_APPKEY yingyongbao 1"));
        assertEquals(List.of("page collection AUTO", "event after_consent"), logs("MobclickAgent"));
    }
}
