/*
 * Checks getSdkVersionCode on the shared SdkEnvironment: "1.2.3" gives 123, while a two-part "2.0"
 * and an empty string both give 0.
 */
package com.veltatra.client.ads.internals;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkEnvironmentTest {

    @Test
    public void sdkVersionCodeReadsOnlyThreePartVersions() {
        SdkEnvironment env = SdkEnvironment.getInstance();
        // The singleton outlives this test, so its version is saved and put back afterwards.
        String kept = env.sdkVersion;
        String[] versions = {"1.2.3", "2.0", ""};
        int[] codes = {123, 0, 0};
        for (int i = 0; i < versions.length; i++) {
            env.sdkVersion = versions[i];
            assertEquals(versions[i], codes[i], env.getSdkVersionCode());
        }
        env.sdkVersion = kept;
    }
}
