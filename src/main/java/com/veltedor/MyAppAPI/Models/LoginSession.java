package com.veltedor.MyAppAPI.Models;

/**
 * What the server answers to a sign-in: the tokens and the signed-in member.
 */
public class LoginSession {
    public String accessToken;
    public String refreshToken;
    public Member member;
}
