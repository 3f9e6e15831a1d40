/*
 * Holds one static flag shared between the buying screens and a running payment.
 */
package cn.lanbedor.ibst.Utils.Pay;

/**
 * State of the BST channel's ("ipvbst") payment: set true whenever a buying screen is back in
 * front, so a payment in progress knows its cashier has returned.
 */
public class BstPay {
    public static boolean OVER;
}
