package com.renvatro.android.smartpanicsNG.networking;

/** How a request carries the user token. */
public enum TokenType {
    /** In the Authorization header. */
    HEADER,
    /** In the Authorization header and as the query parameter Oauth_Token. */
    HYBRID
}
