package com.veltedor.MyAppAPI.Services;

/**
 * The result of calls that return no model.
 */
public class GenericJsonSerializableObject {
}
