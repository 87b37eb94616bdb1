package com.velviza.callstate;

/**
 * CallStateService creates one per service; it holds nothing yet.
 */
public class CallDetailsUtil {
}
