// Stand-in for the QQ Connect SDK's constants (com.tencent.connect.common): the login request code.
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
