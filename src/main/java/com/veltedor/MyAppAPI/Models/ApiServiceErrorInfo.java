/*
 * Carries a readable failure message. ApiClient also parses server error bodies into this class to
 * read their errorMessage.
 */
package com.veltedor.MyAppAPI.Models;

public class ApiServiceErrorInfo {
    public String errorMessage;

    public ApiServiceErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
