package com.velviza.httpmanager;

import java.util.ArrayList;

/**
 * The parameters of one request, in the order they are sent.
 */
public class ConnectionList extends ArrayList<VelvizaNameValuePair> {
}
