/*
 * Base URLs for PNG images, one primary host and two mirrors, held in a class that cannot be
 * instantiated.
 */
package am.gm.tv.gm_tv;

public final class Constant {
    public static final String im_ur = "http://images.example/Png/";
    public static final String im_ur1 = "http://mirror1.example/Png/";
    public static final String im_ur2 = "http://mirror2.example/Png/";

    private Constant(){}
}
