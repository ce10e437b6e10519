/*
 * Holds permission name strings for a payment service and for push messages as constants.
 */
package com.cyrotec.app.wuliu;

public final class Manifest {
  public static final class permission {
    public static final String FUIOU_PAY_PERMISSION="com.fuiou.permission.FUIOU_PAY";
    public static final String JPUSH_MESSAGE_PERMISSION = "com.cyrotec.app.wuliu.permission.JPUSH_MESSAGE";
  }
}
