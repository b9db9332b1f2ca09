// Plain stand-in for Google Analytics' hit builders, an analytics service that these machines can't
// reach: a screen view hit is a map that names its type.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return Collections.singletonMap("hitType", "screenview");
        }
    }
}
