/*
 * Fixed set of four banner visibility values. The list feeds the edit form's choices and the
 * action's validation, and "disable" is the service's default when nothing is stored.
 */
package com.seldelia.confluence.banner.service;

import java.util.Arrays;
import java.util.List;

public class BannerVisibilityProvider {

    public static final String VISIBILITY_PUBLIC = "public";
    public static final String VISIBILITY_PRIVATE = "private";
    public static final String VISIBILITY_EXTERNAL = "external";
    public static final String VISIBILITY_DISABLE = "disable";

    private BannerVisibilityProvider() {
        throw new UnsupportedOperationException();
    }

    public static List<String> getBannerVisibilites() {
        return Arrays.asList(
                VISIBILITY_PUBLIC,
                VISIBILITY_PRIVATE,
                VISIBILITY_EXTERNAL,
                VISIBILITY_DISABLE
        );
    }
}
