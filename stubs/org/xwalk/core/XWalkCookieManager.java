package org.xwalk.core;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Crosswalk web engine's cookie store, shared by every instance and every view:
 * XWalkView sends the cookies of a host with its http requests and keeps the ones the server sets.
 */
public class XWalkCookieManager {
    private static final List<HttpCookie> sCookies = new ArrayList<HttpCookie>();
    private static boolean sAcceptCookie = true;
    private static boolean sAcceptFileSchemeCookies = false;

    public XWalkCookieManager() {
    }

    public void setAcceptCookie(boolean accept) {
        sAcceptCookie = accept;
    }

    public boolean acceptCookie() {
        return sAcceptCookie;
    }

    /**
     * value is a Set-Cookie header value, such as "id=7; Max-Age=60". A cookie without a domain
     * belongs to the url's host.
     */
    public void setCookie(String url, String value) {
        String host = hostOf(url);
        if (host == null || !sAcceptCookie) {
            return;
        }
        for (HttpCookie cookie : HttpCookie.parse("Set-Cookie: " + value)) {
            if (cookie.getDomain() == null) {
                cookie.setDomain(host);
            }
            synchronized (sCookies) {
                removeNamed(cookie.getName(), cookie.getDomain());
                if (!cookie.hasExpired()) {
                    sCookies.add(cookie);
                }
            }
        }
    }

    /**
     * Returns "a=1; b=2" for the url's host, or null when it has none.
     */
    public String getCookie(String url) {
        String host = hostOf(url);
        StringBuilder builder = new StringBuilder();
        synchronized (sCookies) {
            for (HttpCookie cookie : sCookies) {
                if (host != null && !cookie.hasExpired() && HttpCookie.domainMatches(cookie.getDomain(), host)) {
                    builder.append(builder.length() > 0 ? "; " : "").append(cookie.getName()).append('=')
                            .append(cookie.getValue());
                }
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * Session cookies are those set without Max-Age or Expires.
     */
    public void removeSessionCookie() {
        synchronized (sCookies) {
            for (Iterator<HttpCookie> it = sCookies.iterator(); it.hasNext(); ) {
                if (it.next().getMaxAge() < 0) {
                    it.remove();
                }
            }
        }
    }

    public void removeAllCookie() {
        synchronized (sCookies) {
            sCookies.clear();
        }
    }

    public boolean hasCookies() {
        synchronized (sCookies) {
            return !sCookies.isEmpty();
        }
    }

    public void removeExpiredCookie() {
        synchronized (sCookies) {
            for (Iterator<HttpCookie> it = sCookies.iterator(); it.hasNext(); ) {
                if (it.next().hasExpired()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The store lives in memory only, so there is nothing to write out.
     */
    public void flushCookieStore() {
    }

    public boolean allowFileSchemeCookies() {
        return sAcceptFileSchemeCookies;
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        sAcceptFileSchemeCookies = accept;
    }

    private static void removeNamed(String name, String domain) {
        for (Iterator<HttpCookie> it = sCookies.iterator(); it.hasNext(); ) {
            HttpCookie cookie = it.next();
            if (cookie.getName().equals(name) && cookie.getDomain().equalsIgnoreCase(domain)) {
                it.remove();
            }
        }
    }

    private static String hostOf(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
