/*
 * Three layout constants; the constructor does not keep its int argument.
 */
package com.obnevex.vizmato.utils;

public enum LayoutTypeForABTest {
    LAYOUT_1(1),
    LAYOUT_2(2),
    LAYOUT_3(3);


    LayoutTypeForABTest(int i) {
    }

}
