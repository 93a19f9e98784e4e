// Stand-in for Confluence's API: a signed-in user.
package com.atlassian.confluence.user;

public interface ConfluenceUser {
    String getName();
}
