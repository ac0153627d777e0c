package oid.registry;

import x9.t_2;

/**
 * Interface fields are implicitly public static final. All of them are created together when any
 * one is first read. An exception from t_2 or r there makes every later access to this interface
 * fail.
 */
public interface OidRegistry {
	
	/**
	 * Every oidRoot_* constant is built from this one, so changing it moves the whole tree. The
	 * oidAbs* values do not depend on it.
	 */
	public static t_2 oidRoot = new t_2("1.3.6.1.4.1.22554");
	
	/**
	 * Each parent must stay above its children. Naming a later field here is a compile error, and
	 * qualifying it with OidRegistry would read null.
	 */
	public static t_2 oidRoot_1 = oidRoot.r("1");
	public static t_2 oidRoot_1_1 = oidRoot_1.r("1");
	/**
	 * Names record every arc passed along the chain, so a two-arc argument such as "2.1" adds two
	 * parts to the name.
	 */
	public static t_2 oidRoot_1_2_1 = oidRoot_1.r("2.1");
	public static t_2 oidRoot_1_2_2 = oidRoot_1.r("2.2");
	public static t_2 oidRoot_1_2_3 = oidRoot_1.r("2.3");
	public static t_2 oidRoot_1_2_4 = oidRoot_1.r("2.4");
	
	public static t_2 oidRoot_1_1_1 = oidRoot_1_1.r("1");
	public static t_2 oidRoot_1_1_2 = oidRoot_1_1.r("2");
	
	public static t_2 oidRoot_1_2_1_1 = oidRoot_1_2_1.r("1");
	public static t_2 oidRoot_1_2_1_2 = oidRoot_1_2_1.r("2");
	
	/**
	 * These three differ only in the last arc. The same three arguments repeat under
	 * oidRoot_1_2_1_2 below.
	 */
	public static t_2 oidRoot_1_1_2_1_2 = oidRoot_1_1_2.r("1.2");
	public static t_2 oidRoot_1_1_2_1_22 = oidRoot_1_1_2.r("1.22");
	public static t_2 oidRoot_1_1_2_1_42 = oidRoot_1_1_2.r("1.42");
	public static t_2 oidRoot_1_2_1_2_1_2 = oidRoot_1_2_1_2.r("1.2");
	public static t_2 oidRoot_1_2_1_2_1_22 = oidRoot_1_2_1_2.r("1.22");
	public static t_2 oidRoot_1_2_1_2_1_42 = oidRoot_1_2_1_2.r("1.42");
	
	public static t_2 oidRoot_2 = oidRoot.r("2");
	public static t_2 oidRoot_2_1 = oidRoot_2.r("1");
	public static t_2 oidRoot_2_1_1 = oidRoot_2_1.r("1");
	public static t_2 oidRoot_2_1_2 = oidRoot_2_1.r("2");
	public static t_2 oidRoot_2_1_3 = oidRoot_2_1.r("3");
	public static t_2 oidRoot_2_2 = oidRoot_2.r("2");
	
	public static t_2 oidRoot_2_2_1 = oidRoot_2_2.r("1");
	public static t_2 oidRoot_2_2_2 = oidRoot_2_2.r("2");
	public static t_2 oidRoot_2_2_3 = oidRoot_2_2.r("3");
	public static t_2 oidRoot_2_2_4 = oidRoot_2_2.r("4");
	public static t_2 oidRoot_2_2_5 = oidRoot_2_2.r("5");
	public static t_2 oidRoot_2_2_6 = oidRoot_2_2.r("6");
	public static t_2 oidRoot_2_2_7 = oidRoot_2_2.r("7");
	public static t_2 oidRoot_2_2_8 = oidRoot_2_2.r("8");
	public static t_2 oidRoot_2_3 = oidRoot_2.r("3");
	public static t_2 oidRoot_2_3_1 = oidRoot_2_3.r("1");
	public static t_2 oidRoot_2_3_2 = oidRoot_2_3.r("2");
	public static t_2 oidRoot_2_3_3 = oidRoot_2_3.r("3");
	public static t_2 oidRoot_2_3_4 = oidRoot_2_3.r("4");
	public static t_2 oidRoot_2_3_5 = oidRoot_2_3.r("5");
	public static t_2 oidRoot_2_3_6 = oidRoot_2_3.r("6");
	public static t_2 oidRoot_2_3_7 = oidRoot_2_3.r("7");
	public static t_2 oidRoot_2_3_8 = oidRoot_2_3.r("8");
	public static t_2 oidRoot_2_4 = oidRoot_2.r("4");
	public static t_2 oidRoot_2_4_1 = oidRoot_2_4.r("1");	
	public static t_2 oidRoot_2_4_2 = oidRoot_2_4.r("2");	
	public static t_2 oidRoot_2_4_3 = oidRoot_2_4.r("3");
	public static t_2 oidRoot_2_4_4 = oidRoot_2_4.r("4");
	public static t_2 oidRoot_2_4_5 = oidRoot_2_4.r("5");
	/**
	 * Arcs 6 to 10 have no constant here; names follow the arc value, not a running count.
	 */
	public static t_2 oidRoot_2_4_11 = oidRoot_2_4.r("11");
	public static t_2 oidRoot_2_4_12 = oidRoot_2_4.r("12");
	public static t_2 oidRoot_2_5 = oidRoot_2.r("5");
	public static t_2 oidRoot_2_5_1 = oidRoot_2_5.r("1");
	public static t_2 oidRoot_2_5_2 = oidRoot_2_5.r("2");
	public static t_2 oidRoot_2_5_3 = oidRoot_2_5.r("3");
	public static t_2 oidRoot_2_5_4 = oidRoot_2_5.r("4");
	public static t_2 oidRoot_2_5_5 = oidRoot_2_5.r("5");
	public static t_2 oidRoot_2_5_6 = oidRoot_2_5.r("6");
	public static t_2 oidRoot_2_5_7 = oidRoot_2_5.r("7");
	public static t_2 oidRoot_2_5_8 = oidRoot_2_5.r("8");
	public static t_2 oidRoot_2_5_9 = oidRoot_2_5.r("9");
	public static t_2 oidRoot_2_5_10 = oidRoot_2_5.r("10");
	public static t_2 oidRoot_2_5_11 = oidRoot_2_5.r("11");
	public static t_2 oidRoot_2_5_12 = oidRoot_2_5.r("12");
	public static t_2 oidRoot_2_5_13 = oidRoot_2_5.r("13");
	public static t_2 oidRoot_2_5_14 = oidRoot_2_5.r("14");
	public static t_2 oidRoot_2_5_15 = oidRoot_2_5.r("15");
	public static t_2 oidRoot_2_5_16 = oidRoot_2_5.r("16");
	public static t_2 oidRoot_2_5_17 = oidRoot_2_5.r("17");
	public static t_2 oidRoot_2_5_18 = oidRoot_2_5.r("18");
	public static t_2 oidRoot_2_5_19 = oidRoot_2_5.r("19");
	public static t_2 oidRoot_2_5_20 = oidRoot_2_5.r("20");
	public static t_2 oidRoot_2_5_21 = oidRoot_2_5.r("21");
	public static t_2 oidRoot_2_5_22 = oidRoot_2_5.r("22");
	public static t_2 oidRoot_2_5_23 = oidRoot_2_5.r("23");
	public static t_2 oidRoot_2_5_24 = oidRoot_2_5.r("24");
	public static t_2 oidRoot_2_5_25 = oidRoot_2_5.r("25");
	public static t_2 oidRoot_2_5_26 = oidRoot_2_5.r("26");
	public static t_2 oidRoot_2_5_27 = oidRoot_2_5.r("27");
	public static t_2 oidRoot_2_5_28 = oidRoot_2_5.r("28");
	public static t_2 oidRoot_2_5_29 = oidRoot_2_5.r("29");
	public static t_2 oidRoot_2_5_30 = oidRoot_2_5.r("30");
	public static t_2 oidRoot_2_5_31 = oidRoot_2_5.r("31");
	public static t_2 oidRoot_2_5_32 = oidRoot_2_5.r("32");
	public static t_2 oidRoot_2_5_33 = oidRoot_2_5.r("33");
	public static t_2 oidRoot_2_5_34 = oidRoot_2_5.r("34");
	public static t_2 oidRoot_2_5_35 = oidRoot_2_5.r("35");
	public static t_2 oidRoot_2_5_36 = oidRoot_2_5.r("36");
	public static t_2 oidRoot_2_6 = oidRoot_2.r("6");
	public static t_2 oidRoot_2_6_1 = oidRoot_2_6.r("1");
	public static t_2 oidRoot_2_6_1_1 = oidRoot_2_6_1.r("1");
	public static t_2 oidRoot_2_6_1_2 = oidRoot_2_6_1.r("2");
	public static t_2 oidRoot_2_6_1_3 = oidRoot_2_6_1.r("3");
	public static t_2 oidRoot_2_6_1_4 = oidRoot_2_6_1.r("4");
	public static t_2 oidRoot_2_6_1_5 = oidRoot_2_6_1.r("5");
	public static t_2 oidRoot_2_6_1_6 = oidRoot_2_6_1.r("6");
	public static t_2 oidRoot_2_6_1_7 = oidRoot_2_6_1.r("7");
	public static t_2 oidRoot_2_6_1_8 = oidRoot_2_6_1.r("8");
	public static t_2 oidRoot_2_6_1_9 = oidRoot_2_6_1.r("9");
	
	public static t_2 oidRoot_2_6_1_10 = oidRoot_2_6_1.r("10");
	public static t_2 oidRoot_2_6_1_11 = oidRoot_2_6_1.r("11");
	public static t_2 oidRoot_2_6_1_12 = oidRoot_2_6_1.r("12");
	public static t_2 oidRoot_2_6_2 = oidRoot_2_6.r("2");
	public static t_2 oidRoot_2_6_2_1 = oidRoot_2_6_2.r("1");
	public static t_2 oidRoot_2_6_2_2 = oidRoot_2_6_2.r("2");
	public static t_2 oidRoot_2_6_2_3 = oidRoot_2_6_2.r("3");
	
	public static t_2 oidRoot_2_7 = oidRoot_2.r("7");
	/**
	 * oidAbs* constants come from full strings and do not depend on oidRoot. Their position among
	 * the oidRoot_2 entries carries no dependency.
	 */
	public static t_2 oidAbs1 = new t_2("1.3.9999.3.1");
	public static t_2 oidAbs2 = new t_2("1.3.9999.3.4");
	public static t_2 oidRoot_2_8 = oidRoot_2.r("8");
	public static t_2 oidAbs3 = new t_2("1.3.6.1.4.1.2.267.7.4.4");
	public static t_2 oidAbs4 = new t_2("1.3.6.1.4.1.2.267.7.6.5");
	public static t_2 oidAbs5 = new t_2("1.3.6.1.4.1.2.267.7.8.7");
	public static t_2 oidAbs6 = new t_2("1.3.6.1.4.1.2.267.11.4.4");
	public static t_2 oidAbs7 = new t_2("1.3.6.1.4.1.2.267.11.6.5");
	public static t_2 oidAbs8 = new t_2("1.3.6.1.4.1.2.267.11.8.7");
	
	public static t_2 oidRoot_2_9 = oidRoot_2.r("9");
	public static t_2 oidRoot_2_9_1 = oidRoot_2_9.r("1");
	public static t_2 oidRoot_2_9_2 = oidRoot_2_9.r("2");
	public static t_2 oidRoot_2_9_3 = oidRoot_2_9.r("3");
	public static t_2 oidRoot_2_9_4 = oidRoot_2_9.r("4");
	public static t_2 oidRoot_2_9_5 = oidRoot_2_9.r("5");
	public static t_2 oidRoot_2_9_6 = oidRoot_2_9.r("6");
	
	public static t_2 oidRoot_3 = oidRoot.r("3");
	public static t_2 oidRoot_3_1 = oidRoot_3.r("1");
	public static t_2 oidRoot_4 = oidRoot.r("4");
	public static t_2 oidRoot_4_1 = oidRoot_4.r("1");
	public static t_2 oidRoot_4_2 = oidRoot_4.r("2");
	
	public static t_2 oidRoot_5 = oidRoot.r("5");
	public static t_2 oidRoot_5_1 = oidRoot_5.r("1");
	public static t_2 oidRoot_5_1_1 = oidRoot_5_1.r("1");
	public static t_2 oidRoot_5_1_2 = oidRoot_5_1.r("2");
	public static t_2 oidRoot_5_1_3 = oidRoot_5_1.r("3");
	public static t_2 oidRoot_5_1_4 = oidRoot_5_1.r("4");
	public static t_2 oidRoot_5_1_5 = oidRoot_5_1.r("5");
	public static t_2 oidRoot_5_1_6 = oidRoot_5_1.r("6");
	public static t_2 oidRoot_5_1_7 = oidRoot_5_1.r("7");
	public static t_2 oidRoot_5_1_8 = oidRoot_5_1.r("8");
	public static t_2 oidRoot_5_1_9 = oidRoot_5_1.r("9");
	public static t_2 oidRoot_5_1_10 = oidRoot_5_1.r("10");
	
	public static t_2 oidRoot_5_2 = oidRoot_5.r("2");
	public static t_2 oidRoot_5_2_1 = oidRoot_5_2.r("1");
	public static t_2 oidRoot_5_2_2 = oidRoot_5_2.r("2");
	public static t_2 oidRoot_5_2_3 = oidRoot_5_2.r("3");
	public static t_2 oidRoot_5_2_4 = oidRoot_5_2.r("4");
	public static t_2 oidRoot_5_2_5 = oidRoot_5_2.r("5");
	public static t_2 oidRoot_5_2_6 = oidRoot_5_2.r("6");
	
	
	public static t_2 oidRoot_5_3 = oidRoot_5.r("3");
	public static t_2 oidRoot_5_3_1 = oidRoot_5_3.r("1");
	public static t_2 oidRoot_5_3_2 = oidRoot_5_3.r("2");
	public static t_2 oidRoot_5_3_3 = oidRoot_5_3.r("3");
	public static t_2 oidRoot_5_3_4 = oidRoot_5_3.r("4");
	public static t_2 oidRoot_5_3_5 = oidRoot_5_3.r("5");
	public static t_2 oidRoot_5_3_6 = oidRoot_5_3.r("6");
	public static t_2 oidRoot_5_3_7 = oidRoot_5_3.r("7");
	public static t_2 oidRoot_5_3_8 = oidRoot_5_3.r("8");
	public static t_2 oidRoot_5_3_9 = oidRoot_5_3.r("9");
	public static t_2 oidRoot_5_3_10 = oidRoot_5_3.r("10");
	public static t_2 oidRoot_5_3_11 = oidRoot_5_3.r("11");
	public static t_2 oidRoot_5_3_12 = oidRoot_5_3.r("12");
	public static t_2 oidRoot_5_3_13 = oidRoot_5_3.r("13");
	public static t_2 oidRoot_5_3_14 = oidRoot_5_3.r("14");
	public static t_2 oidRoot_5_3_15 = oidRoot_5_3.r("15");
	public static t_2 oidRoot_5_3_16 = oidRoot_5_3.r("16");
	public static t_2 oidRoot_5_3_17 = oidRoot_5_3.r("17");
	public static t_2 oidRoot_5_3_18 = oidRoot_5_3.r("18");
	
	public static t_2 oidRoot_5_4 = oidRoot_5.r("4");
	public static t_2 oidRoot_5_4_1 = oidRoot_5_4.r("1");
	public static t_2 oidRoot_5_4_2 = oidRoot_5_4.r("2");
	public static t_2 oidRoot_5_4_3 = oidRoot_5_4.r("3");
	public static t_2 oidRoot_5_4_4 = oidRoot_5_4.r("4");
	public static t_2 oidRoot_5_4_5 = oidRoot_5_4.r("5");
	public static t_2 oidRoot_5_4_6 = oidRoot_5_4.r("6");
	public static t_2 oidRoot_5_4_7 = oidRoot_5_4.r("7");
	public static t_2 oidRoot_5_4_8 = oidRoot_5_4.r("8");
	
	public static t_2 oidRoot_5_5 = oidRoot_5.r("5");
	public static t_2 oidRoot_5_5_1 = oidRoot_5_5.r("1");
	public static t_2 oidRoot_5_5_2 = oidRoot_5_5.r("2");
	public static t_2 oidRoot_5_5_3 = oidRoot_5_5.r("3");
	public static t_2 oidRoot_5_5_4 = oidRoot_5_5.r("4");
	
	public static t_2 oidRoot_5_6 = oidRoot_5.r("6");
	public static t_2 oidRoot_5_6_1 = oidRoot_5_6.r("1");
	public static t_2 oidRoot_5_6_2 = oidRoot_5_6.r("2");
	public static t_2 oidRoot_5_6_3 = oidRoot_5_6.r("3");
	public static t_2 oidRoot_5_6_4 = oidRoot_5_6.r("4");
	public static t_2 oidRoot_5_6_5 = oidRoot_5_6.r("5");
	public static t_2 oidRoot_5_6_6 = oidRoot_5_6.r("6");
	
	public static t_2 oidRoot_5_7 = oidRoot_5.r("7");
	public static t_2 oidRoot_5_7_1 = oidRoot_5_7.r("1");
	public static t_2 oidRoot_5_7_1_1 = oidRoot_5_7_1.r("1");
	public static t_2 oidRoot_5_7_1_2 = oidRoot_5_7_1.r("2");
	public static t_2 oidRoot_5_7_1_3 = oidRoot_5_7_1.r("3");
	public static t_2 oidRoot_5_7_1_4 = oidRoot_5_7_1.r("4");
	public static t_2 oidRoot_5_7_1_5 = oidRoot_5_7_1.r("5");
	public static t_2 oidRoot_5_7_1_6 = oidRoot_5_7_1.r("6");
	
	public static t_2 oidRoot_5_7_2 = oidRoot_5_7.r("2");
	public static t_2 oidRoot_5_7_2_1 = oidRoot_5_7_2.r("1");
	public static t_2 oidRoot_5_7_2_2 = oidRoot_5_7_2.r("2");
	public static t_2 oidRoot_5_7_2_3 = oidRoot_5_7_2.r("3");
	public static t_2 oidRoot_5_7_2_4 = oidRoot_5_7_2.r("4");
	public static t_2 oidRoot_5_7_2_5 = oidRoot_5_7_2.r("5");
	public static t_2 oidRoot_5_7_2_6 = oidRoot_5_7_2.r("6");
	
	public static t_2 oidRoot_5_8 = oidRoot_5.r("8");
	public static t_2 oidRoot_5_8_1 = oidRoot_5_8.r("1");
	public static t_2 oidRoot_5_8_2 = oidRoot_5_8.r("2");
	public static t_2 oidRoot_5_8_3 = oidRoot_5_8.r("3");
	
	public static t_2 oidRoot_5_9 = oidRoot_5.r("9");
	public static t_2 oidRoot_5_9_1 = oidRoot_5_9.r("1");
	public static t_2 oidRoot_5_9_2 = oidRoot_5_9.r("2");
	public static t_2 oidRoot_5_9_3 = oidRoot_5_9.r("3");
	
}
