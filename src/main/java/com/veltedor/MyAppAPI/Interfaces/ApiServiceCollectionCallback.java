package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.util.List;

/**
 * Receives a list result on the main thread: the list, or null with an error.
 */
public interface ApiServiceCollectionCallback<T> {
    void result(List<T> collection, ApiServiceErrorInfo error);
}
