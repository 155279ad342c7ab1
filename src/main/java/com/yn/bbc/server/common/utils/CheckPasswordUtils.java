/*
 * Holds a static password check whose result is true for every argument, including null.
 */
package com.yn.bbc.server.common.utils;

public class CheckPasswordUtils {
    public static Boolean CheckPassword(String pwd){
        return true;
    }
}
