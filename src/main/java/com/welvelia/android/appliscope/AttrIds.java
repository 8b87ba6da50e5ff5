/*
 * Holds fixed tables of integer attribute ids as public static int arrays, grouped in the nested
 * Styleable class; no code here reads or changes them. Each array is in ascending numeric order. A
 * position in an array names the entry at that index, so inserting or reordering entries shifts
 * every later index a reader might rely on. Several arrays share values, so the same id can appear
 * in more than one table.
 */
package com.welvelia.android.appliscope;

/** Styleable attribute id arrays. */
public final class AttrIds {
    public static final class Styleable {
        public static final int[] attrsFirst = {
                16843071
        };
        /**
         * Holds one value from the lower numeric range followed by two from the higher range;
         * ascending order puts the lower value first.
         */
        public static final int[] attrsSecond = {
                16842964, 2130772071, 2130772072
        };
        /**
         * Five of these six values also appear in attrsFourth; only the last one does not, so the
         * two tables can't stand in for each other.
         */
        public static final int[] attrsThird = {
                16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };
        public static final int[] attrsFourth = {
                16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
                16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375,
                16843481, 16843515, 16843516, 16843657
        };
        public static final int[] attrsFifth = {
                2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068,
                2130772069, 2130772070
        };
        public static final int[] attrsSixth = {
                16842927, 16843125, 16843126, 16843131, 16843362, 16843436, 16843437, 16843793
        };
        /**
         * The largest table, with 54 entries: one lower-range value, then 53 consecutive ids from
         * 2130771997 to 2130772049, so entry i for i ≥ 1 equals 2130771996 + i.
         */
        public static final int[] attrsSeventh = {
                16842839, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
                2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007,
                2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013,
                2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
                2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025,
                2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
                2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037,
                2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
                2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049
        };
        public static final int[] attrsEighth = {
                2130772089, 2130772090, 2130772091, 2130772092, 2130772093
        };
        public static final int[] attrsNinth = {
                16842901
        };
        public static final int[] attrsTenth = {
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973,
                2130771974, 2130771975
        };
        /**
         * attrsTenth and attrsEleventh form one unbroken run split in two: this one starts at
         * 2130771976, right after attrsTenth ends at 2130771975.
         */
        public static final int[] attrsEleventh = {
                2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
                2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
                2130771986, 2130771987, 2130771988, 2130771989, 2130771990
        };
        /**
         * Holds two runs, 2130771991–2130771996 and 2130772050–2130772062; the gap between them is
         * exactly attrsSeventh's run.
         */
        public static final int[] attrsTwelfth = {
                2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062
        };
        /**
         * Equals the first five entries of attrsTwelfth, so indexes 0–4 name the same id in both
         * tables.
         */
        public static final int[] attrsThirteenth = {
                2130771991, 2130771992, 2130771993, 2130771994, 2130771995
        };
        public static final int[] attrsFourteenth = {
                2130772073, 2130772074, 2130772075
        };
        public static final int[] attrsFifteenth = {
                2130772106, 2130772107, 2130772108, 2130772109, 2130772110, 2130772111,
                2130772112, 2130772113, 2130772114, 2130772115, 2130772116, 2130772117,
                2130772118, 2130772119
        };
        public static final int[] attrsSixteenth = {
                2130772122, 2130772123, 2130772124, 2130772125, 2130772126
        };
        public static final int[] attrsSeventeenth = {
                2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104
        };
        /**
         * Holds the same single value as attrsNinth.
         */
        public static final int[] attrsEighteenth = {
                16842901
        };
        public static final int[] attrsNineteenth = {
                2130772076, 2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088
        };
        public static final int[] attrsTwentieth = {
                2130772127, 2130772128
        };
        public static final int[] attrsTwentyFirst = {
                2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141, 2130772142, 2130772143, 2130772144, 2130772145
        };
        /**
         * Its two ids fall between those of attrsTwentieth and attrsTwentyFirst, so declaration
         * order does not follow numeric order across tables.
         */
        public static final int[] attrsTwentySecond = {
                2130772129, 2130772130
        };
    }
}
