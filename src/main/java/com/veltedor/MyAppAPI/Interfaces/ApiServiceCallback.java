package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

/**
 * Receives the result of one API call on the main thread: the data, or null with an error.
 */
public class ApiServiceCallback<T> {
    public void result(T object, ApiServiceErrorInfo error) {
    }
}
