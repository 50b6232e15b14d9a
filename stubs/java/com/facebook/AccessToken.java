// Stand-in for the Facebook SDK's AccessToken (no registry serves it): the current token and its facts.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;
    private final String token, userId;
    private final Set<String> permissions;
    private final long expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires.getTime();
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    /**
     * This only sets a static field; the Facebook SDK's method also caches the token and
     * broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public Date getExpires() { return new Date(expires); }

    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
}
