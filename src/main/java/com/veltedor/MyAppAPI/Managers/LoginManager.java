/*
 * Signs the member in by password, by sign-up or with the stored refresh token. All three post to
 * the server and hand the answer to startSession. On success startSession saves the tokens, the
 * remember-me flag and the email, empties the member, organization and album caches, and sets the
 * new member as current. It then passes the member, or null and the error, to the caller. logOut
 * drops the stored login and the same caches without calling the server.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.LoginSession;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.ApiClient;

public class LoginManager {

    public static void login(String email, String password, boolean rememberMe, ApiServiceCallback<Member> callback) {
        // The server's answer is parsed as a LoginSession, while the caller wants a Member;
        // startSession converts one into the other.
        ApiClient.call("POST", "login", ApiClient.body("email", email, "password", password), LoginSession.class, startSession(rememberMe, callback));
    }

    /**
     * Creates the member on the server and signs them in.
     */
    public static void signUp(String firstName, String lastName, String email, String password, ApiServiceCallback<Member> callback) {
        // A new account is always remembered, whereas login uses the caller's choice.
        ApiClient.call("POST", "members", ApiClient.body("firstName", firstName, "lastName", lastName, "email", email, "password", password), LoginSession.class, startSession(true, callback));
    }

    /**
     * Signs in again with the stored refresh token, to organizationId (0: the member's last one).
     */
    public static void loginWithRefreshToken(int organizationId, ApiServiceCallback<Member> callback) {
        // The refresh token and the remember-me flag are read from storage when the call is made;
        // with no stored token, "" is sent.
        ApiClient.call("POST", "token", ApiClient.body("refreshToken", LocalCacheManager.getRefreshToken(), "organizationId", organizationId), LoginSession.class, startSession(LocalCacheManager.getRememberMe(), callback));
    }

    /**
     * Forgets the tokens, remember-me and the cached member, organization and albums.
     */
    public static void logOut() {
        LocalCacheManager.clearLogin();
        clearCaches();
    }

    private static void clearCaches() {
        MembersManager.clearCache();
        OrganizationManager.clearCache();
        AlbumManager.clearCache();
    }

    private static ApiServiceCallback<LoginSession> startSession(boolean rememberMe, ApiServiceCallback<Member> callback) {
        return new ApiServiceCallback<LoginSession>() {
            @Override
            public void result(LoginSession session, ApiServiceErrorInfo error) {
                if (session != null) {
                    LocalCacheManager.setTokens(session.accessToken, session.refreshToken);
                    LocalCacheManager.setRememberMe(rememberMe);
                    LocalCacheManager.setEmail(session.member.email);
                    // The caches are emptied before currentMember is set, because clearCaches also
                    // nulls MembersManager.currentMember; in the other order the new member would
                    // be lost.
                    clearCaches();
                    MembersManager.currentMember = session.member;
                }
                // The caller hears back either way: on failure session is null, so the member is
                // null and error holds the reason.
                callback.result(session == null ? null : session.member, error);
            }
        };
    }
}
