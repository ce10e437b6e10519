package com.cyrotec.app.fetchers.api;

import java.util.Map;

/**
 * A request that adds headers of its own.
 */
public interface IExtraHeader {
    Map<String, String> getExtraHeader();
}
