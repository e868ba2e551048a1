/*
 * Holds a domain and port pair; toString gives a key with no scheme or trailing slash.
 */
package com.renvatro.android.smartpanicsNG.features.common.utils;

public class IpPortModel {

    private final String domain;
    private final String port;

    public IpPortModel(String domain, String port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public String getPort() {
        return port;
    }

    /** "host:port" without scheme, so "http://h" and "h" compare equal. */
    @Override
    public String toString() {
        String host = String.valueOf(domain);
        int scheme = host.indexOf("://");
        if (scheme >= 0) host = host.substring(scheme + 3);
        if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
        return host + ":" + port;
    }
}
