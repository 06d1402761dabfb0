// Stand-in for the Zalo sign-in SDK: the login route option.
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    APP_OR_WEB
}
