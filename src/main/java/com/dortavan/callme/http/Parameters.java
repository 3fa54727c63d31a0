/*
 * Insertion-ordered map of request parameter names to values.
 */
package com.dortavan.callme.http;

import java.util.LinkedHashMap;

public class Parameters extends LinkedHashMap<String, Object> { }
