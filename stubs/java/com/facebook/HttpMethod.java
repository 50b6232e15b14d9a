// Stand-in for the Facebook SDK's HttpMethod (no registry serves it).
package com.facebook;

public enum HttpMethod { GET, POST, DELETE }
