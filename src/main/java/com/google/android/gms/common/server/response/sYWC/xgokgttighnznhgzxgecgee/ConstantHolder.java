/*
 * Holds five public static final int constants; as compile-time constants, javac copies their
 * values into any class that reads them.
 */
package com.google.android.gms.common.server.response.sYWC.xgokgttighnznhgzxgecgee;

public final class ConstantHolder {

    public static final int CONSTANT_1 = 1350805341;

    public static final int CONSTANT_2 = -2137884006;

    public static final int CONSTANT_3 = 756581684;

    public static final int CONSTANT_4 = -734261395;

    public static final int CONSTANT_5 = 166302878;
}
