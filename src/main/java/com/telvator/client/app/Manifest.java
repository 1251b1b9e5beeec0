/*
 * Permission name strings, each prefixed with the application id, are grouped in a nested class so
 * code can refer to the push-related permissions as Manifest.permission constants.
 */
package com.telvator.client.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.telvator.client.app.zte.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.telvator.client.app.zte.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.telvator.client.app.zte.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.telvator.client.app.zte.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.telvator.client.app.zte.permission.PUSH_WRITE_PROVIDER";
  }
}
