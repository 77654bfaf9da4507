/*
 * Holds one shared constant, zero, in a class closed to outside instantiation.
 */
package app.http;

public final class Defaults {
    public static final int DEFAULT_VALUE = 0;

    static {
        new Defaults();
    }

    private Defaults() {
        //避免外部实例化,构造器声明为private
    }
}
