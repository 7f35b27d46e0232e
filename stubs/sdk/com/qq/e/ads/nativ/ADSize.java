// Stand-in for the GDT ad SDK native ad size: the width and height asked for, in dp.
package com.qq.e.ads.nativ;

/**
 * Requested size of a native express ad. The stand-in placeholders use a fixed height, so the
 * values are only kept.
 */
public class ADSize {

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
