// Stand-in for the doorbell SDK demo's ControlCenter: the sign-in flag; not the vendor's code.
package cn.jcyh.mysmartdemo.control;

public class ControlCenter {
    public static boolean sIsLogin;
}
