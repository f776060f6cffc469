/*
 * Plain holder for session and account strings; every field stays null until the caller assigns
 * it.
 */
package com.syvoria.unica;

class SessionInfo {
    String sessionKey;
    String email;
    String accid;
    String token;
    String tokenExpire;
    String listrevCache;
    String nevVideoInstMail;
    String installerEmail;
    String status;
    String eventTime;
    String source;
    String intro;

    public SessionInfo() {

    }

}
