package com.cyrotec.app.fetchers.api;

import java.util.Map;

/**
 * A request that adds query parameters of its own.
 */
public interface IExtraParameter {
    Map<String, String> getExtraParameters();
}
