/*
 * Holds two constant int arrays, one with a single value and one with five, for other classes to
 * read.
 */
package wa.vdostatus.maker;

public final class AttrIds {

    public static final int[] attrsSingle = {
            2130903640
    };

    public static final int[] attrsMulti = {
            2130903108,
            2130903109,
            2130903125,
            2130903499,
            2130903501
    };
}
