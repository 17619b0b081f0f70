/*
 * Holds the numeric report values as int constants grouped by a name prefix (ACTION, EVENT, CODE,
 * OPERATION, AREA, MODULE, PAGE, CATEGORY, KIND, ITEM, TYPE), each equal to the number in its
 * name. There is no logic; as interface fields they are implicitly public static final. Values
 * repeat across prefixes, so only the name, not the number, tells which one a caller meant.
 */
package com.baidu.vrbrowser.report;

/**
 * 上报值
 */
public interface ReportCodes {
    /**
     * ACTION values overlap EVENT values; ACTION_12 and EVENT_12 are both 12, so an int alone
     * cannot show which group it came from.
     */
    public static final int ACTION_12 = 12;
    public static final int ACTION_14 = 14;
    public static final int ACTION_15 = 15;
    public static final int ACTION_16 = 16;
    public static final int ACTION_17 = 17;

    /**
     * EVENT values start at 1. TYPE and KIND reuse many of the same numbers, so a switch cannot
     * hold case labels from two groups that share a value.
     */
    public static final int EVENT_1 = 1;
    public static final int EVENT_2 = 2;
    public static final int EVENT_3 = 3;
    public static final int EVENT_4 = 4;
    public static final int EVENT_5 = 5;
    public static final int EVENT_6 = 6;
    public static final int EVENT_7 = 7;
    public static final int EVENT_8 = 8;
    public static final int EVENT_9 = 9;
    public static final int EVENT_11 = 11;
    public static final int EVENT_12 = 12;
    public static final int EVENT_14 = 14;
    public static final int EVENT_15 = 15;
    public static final int EVENT_16 = 16;
    public static final int EVENT_17 = 17;
    public static final int EVENT_18 = 18;
    public static final int EVENT_19 = 19;
    public static final int EVENT_20 = 20;
    /**
     * CODE constants are not in numeric order here; CODE_216 comes before CODE_30, and declaration
     * order has no effect on any value.
     */
    public static final int CODE_216 = 216;
    public static final int CODE_30 = 30;
    public static final int CODE_101 = 101;
    /**
     * CODE_2250 starts a run whose later members, CODE_2251 to CODE_2257, are declared far apart
     * in the file, so search for a value rather than scan one block.
     */
    public static final int CODE_2250 = 2250;
    public static final int CODE_2008 = 2008;
    public static final int CODE_2009 = 2009;
    public static final int CODE_2010 = 2010;
    public static final int CODE_2011 = 2011;
    public static final int CODE_2012 = 2012;
    public static final int CODE_2013 = 2013;
    public static final int CODE_2014 = 2014;
    public static final int CODE_2100 = 2100;
    public static final int CODE_2101 = 2101;
    public static final int CODE_2102 = 2102;
    public static final int CODE_2103 = 2103;
    public static final int CODE_2200 = 2200;
    public static final int CODE_190 = 190;

    public static final int CODE_191 = 191;
    public static final int CODE_192 = 192;
    /**
     * CODE_1042 has the same value as REPEATED_CODE_1042 below; the two names compare equal and
     * can stand for each other wherever an int is expected.
     */
    public static final int CODE_1032 = 1032;
    public static final int CODE_1041 = 1041;
    public static final int CODE_1042 = 1042;
    /**
     * The 131 to 134 and 141 to 144 runs are declared together, while CODE_135, CODE_136 and
     * CODE_140 come later.
     */
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;
    public static final int CODE_134 = 134;
    public static final int CODE_141 = 141;
    public static final int CODE_142 = 142;
    public static final int CODE_143 = 143;
    public static final int CODE_144 = 144;
    /**
     * CODE_111 to CODE_114 share values with OPERATION_111 to OPERATION_114, and CODE_101 equals
     * PAGE_101, CATEGORY_101 and OPERATION_101.
     */
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120 = 120;
    public static final int CODE_121 = 121;
    public static final int CODE_122 = 122;
    public static final int CODE_123 = 123;
    public static final int CODE_124 = 124;
    public static final int CODE_128 = 128;
    public static final int CODE_129 = 129;
    public static final int CODE_130 = 130;
    public static final int CODE_135 = 135;
    public static final int CODE_136 = 136;
    public static final int CODE_140 = 140;
    /**
     * Together with CODE_2008 to CODE_2014 above, these form one unbroken run from 2001 to 2014.
     */
    public static final int CODE_2001 = 2001;
    public static final int CODE_2002 = 2002;
    public static final int CODE_2003 = 2003;
    public static final int CODE_2004 = 2004;
    public static final int CODE_2005 = 2005;
    public static final int CODE_2006 = 2006;
    public static final int CODE_2007 = 2007;
    public static final int CODE_2251 = 2251;
    public static final int CODE_177 = 177;
    public static final int CODE_178 = 178;
    public static final int CODE_179 = 179;
    public static final int CODE_180 = 180;
    public static final int CODE_181 = 181;
    public static final int CODE_182 = 182;
    public static final int CODE_185 = 185;
    public static final int CODE_186 = 186;
    public static final int CODE_187 = 187;
    public static final int CODE_188 = 188;
    public static final int CODE_193 = 193;
    public static final int CODE_194 = 194;
    public static final int CODE_195 = 195;
    public static final int CODE_196 = 196;

    public static final int CODE_200 = 200;
    /**
     * The 1029 to 1043 codes appear out of order, with 1031 before 1029 and 1043 before 1034;
     * CODE_1038, CODE_1039, CODE_1040 and CODE_1044 are declared elsewhere.
     */
    public static final int CODE_1031 = 1031;
    public static final int CODE_1029 = 1029;
    public static final int CODE_1030 = 1030;
    public static final int CODE_1043 = 1043;
    public static final int CODE_1034 = 1034;
    public static final int CODE_1033 = 1033;
    public static final int CODE_1035 = 1035;
    public static final int CODE_1036 = 1036;
    public static final int CODE_1037 = 1037;
    /**
     * This repeats the value of CODE_1042, so a switch over these codes may use only one of the
     * two names as a case label.
     */
    public static final int REPEATED_CODE_1042 = 1042;
    public static final int CODE_1040 = 1040;
    public static final int CODE_145 = 145;
    public static final int CODE_146 = 146;
    public static final int CODE_147 = 147;
    public static final int CODE_148 = 148;
    public static final int CODE_149 = 149;
    /**
     * CODE_6001 to CODE_6007 form one contiguous run of seven values.
     */
    public static final int CODE_6001 = 6001;
    public static final int CODE_6002 = 6002;
    public static final int CODE_6003 = 6003;
    public static final int CODE_6004 = 6004;
    public static final int CODE_6005 = 6005;
    public static final int CODE_6006 = 6006;
    public static final int CODE_6007 = 6007;
    public static final int CODE_161 = 161;
    public static final int CODE_163 = 163;
    public static final int CODE_165 = 165;
    public static final int CODE_166 = 166;
    public static final int CODE_167 = 167;
    public static final int CODE_168 = 168;
    public static final int CODE_169 = 169;
    public static final int CODE_170 = 170;
    public static final int CODE_171 = 171;
    public static final int CODE_172 = 172;
    public static final int CODE_173 = 173;
    public static final int CODE_174 = 174;
    public static final int CODE_175 = 175;
    public static final int CODE_176 = 176;
    public static final int CODE_2252 = 2252;
    /**
     * OPERATION_112 to OPERATION_115 sit apart from OPERATION_101 to OPERATION_111 below; the
     * first three equal CODE_112 to CODE_114.
     */
    public static final int OPERATION_112 = 112;
    public static final int OPERATION_113 = 113;
    public static final int OPERATION_114 = 114;
    public static final int OPERATION_115 = 115;
    /**
     * CODE_301 to CODE_307 form a contiguous run; REPEATED_CODE_301 later repeats the first value.
     */
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_303 = 303;
    public static final int CODE_304 = 304;
    public static final int CODE_305 = 305;
    public static final int CODE_306 = 306;
    public static final int CODE_307 = 307;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1012 = 1012;
    public static final int CODE_1013 = 1013;

    /**
     * AREA, MODULE, ITEM, KIND, TYPE, ACTION and EVENT all start at 1, so AREA_1, MODULE_1,
     * ITEM_1, KIND_1, TYPE_1, ACTION_1 and EVENT_1 are the same int.
     */
    public static final int AREA_1 = 1;
    public static final int AREA_2 = 2;
    public static final int AREA_3 = 3;
    public static final int MODULE_1 = 1;
    public static final int MODULE_2 = 2;
    /**
     * PAGE_101 to PAGE_105 here and PAGE_106 and PAGE_107 below make one run from 101 to 107;
     * PAGE_102 and PAGE_104 to PAGE_106 equal the OPERATION values with the same numbers.
     */
    public static final int PAGE_101 = 101;
    public static final int PAGE_102 = 102;
    public static final int PAGE_103 = 103;
    public static final int PAGE_104 = 104;
    public static final int PAGE_105 = 105;
    /**
     * These two sit away from the other 103x codes and in falling order, but each still holds the
     * value in its name.
     */
    public static final int CODE_1039 = 1039;
    public static final int CODE_1038 = 1038;
    /**
     * CATEGORY values run from 3 to 9 and then jump to CATEGORY_101.
     */
    public static final int CATEGORY_3 = 3;
    public static final int CATEGORY_4 = 4;
    public static final int CATEGORY_5 = 5;
    public static final int CATEGORY_6 = 6;
    public static final int CATEGORY_7 = 7;
    public static final int CATEGORY_8 = 8;
    public static final int CATEGORY_9 = 9;
    public static final int CATEGORY_101 = 101;
    /**
     * KIND_1 to KIND_10 form a contiguous run from 1 to 10.
     */
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int OPERATION_101 = 101;
    public static final int OPERATION_102 = 102;
    public static final int OPERATION_104 = 104;
    public static final int OPERATION_105 = 105;
    public static final int OPERATION_106 = 106;
    public static final int OPERATION_111 = 111;

    public static final int CODE_2253 = 2253;
    /**
     * CODE_1506 belongs with CODE_1501 to CODE_1505, which are declared further down.
     */
    public static final int CODE_1506 = 1506;
    public static final int CODE_1601 = 1601;
    public static final int CODE_1602 = 1602;
    public static final int CODE_1604 = 1604;
    public static final int CODE_1605 = 1605;
    public static final int CODE_1606 = 1606;
    public static final int CODE_1607 = 1607;
    public static final int CODE_1608 = 1608;
    public static final int CODE_1701 = 1701;
    public static final int CODE_1702 = 1702;
    /**
     * In the 17xx group, CODE_1724 is declared before CODE_1720; position carries no meaning.
     */
    public static final int CODE_1724 = 1724;
    public static final int CODE_1720 = 1720;
    public static final int CODE_1721 = 1721;
    public static final int CODE_1723 = 1723;
    public static final int CODE_1725 = 1725;
    public static final int CODE_1726 = 1726;
    public static final int CODE_2401 = 2401;
    public static final int CODE_2403 = 2403;
    public static final int CODE_2404 = 2404;
    /**
     * CODE_2501 to CODE_2505 form a contiguous run.
     */
    public static final int CODE_2501 = 2501;
    public static final int CODE_2502 = 2502;
    public static final int CODE_2503 = 2503;
    public static final int CODE_2504 = 2504;
    public static final int CODE_2505 = 2505;
    /**
     * CODE_2301 and CODE_2302 continue with CODE_2303 to CODE_2305 further down.
     */
    public static final int CODE_2301 = 2301;
    public static final int CODE_2302 = 2302;
    public static final int PAGE_106 = 106;
    public static final int PAGE_107 = 107;
    /**
     * ITEM constants follow no numeric order, and some are mixed in with CODE lines, so look one
     * up by its name or number rather than its position.
     */
    public static final int ITEM_6 = 6;
    public static final int ITEM_26 = 26;
    public static final int ITEM_151 = 151;
    public static final int ITEM_11 = 11;
    public static final int ITEM_21 = 21;
    public static final int ITEM_22 = 22;
    public static final int ITEM_23 = 23;
    public static final int ITEM_24 = 24;

    public static final int ITEM_25 = 25;
    public static final int CODE_1103 = 1103;
    public static final int ITEM_27 = 27;
    public static final int ITEM_1 = 1;
    public static final int ITEM_28 = 28;
    public static final int CODE_1104 = 1104;
    public static final int CODE_1105 = 1105;
    public static final int CODE_1106 = 1106;
    public static final int CODE_1108 = 1108;
    public static final int CODE_1109 = 1109;
    public static final int CODE_1044 = 1044;
    public static final int CODE_1501 = 1501;
    public static final int CODE_1502 = 1502;
    public static final int CODE_1503 = 1503;
    public static final int CODE_1504 = 1504;
    public static final int CODE_1505 = 1505;
    public static final int CODE_2254 = 2254;
    public static final int CODE_2303 = 2303;
    public static final int CODE_2304 = 2304;
    public static final int CODE_2305 = 2305;
    public static final int CODE_221 = 221;
    /**
     * Repeats the value of CODE_301, so the two names compare equal.
     */
    public static final int REPEATED_CODE_301 = 301;
    public static final int CODE_240 = 240;
    public static final int CODE_4010 = 4010;
    public static final int CODE_4011 = 4011;
    public static final int CODE_9901 = 9901;
    public static final int CODE_9902 = 9902;
    public static final int CODE_2255 = 2255;
    public static final int CODE_2256 = 2256;
    public static final int CODE_2257 = 2257;
    /**
     * TYPE values equal EVENT values with the same number; for example, TYPE_14 == EVENT_14 is
     * true.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;
    /**
     * ACTION_1 to ACTION_3 and ACTION_11 complete the ACTION group begun at the top with ACTION_12
     * to ACTION_17.
     */
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_11 = 11;
}
