/*
 * Exposes one fixed token string through a static accessor.
 */
package com.galrevan;

public class DynamicClass_6384 {
    public static String getToken() {
        return "YOUR_TOKEN_HERE";
    }
}
