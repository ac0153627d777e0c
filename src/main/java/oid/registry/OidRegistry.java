/*
 * Defines a fixed tree of ASN.1 object identifiers as constants. Most are derived from the root
 * 1.3.6.1.4.1.22554 with BouncyCastle's branch(), which appends the given dotted components to its
 * parent. Every oidRoot_ name spells its own path below that root, so oidRoot_2_5_17 is
 * 1.3.6.1.4.1.22554.2.5.17. Eight oidAbs constants are absolute identifiers outside that tree.
 * Each derived constant reads a parent declared above it, so the declaration order is also the
 * build order.
 */
package oid.registry;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface fields are implicitly public static final. All of them are created together when any
 * one is first read. An exception from ASN1ObjectIdentifier or branch there makes every later access to this interface
 * fail.
 */
public interface OidRegistry {
	
	/**
	 * Every oidRoot_ constant extends this value, so changing this one string moves the whole
	 * tree; the constructor checks the dotted text when the interface initializes.
	 */
	public static ASN1ObjectIdentifier oidRoot = new ASN1ObjectIdentifier("1.3.6.1.4.1.22554");
	
	/**
	 * Gives 1.3.6.1.4.1.22554.1. The oidRoot_1_2_* constants below are built from this one with
	 * two-part branches such as "2.1", so the intermediate arc 1.3.6.1.4.1.22554.1.2 has no
	 * constant of its own.
	 */
	public static ASN1ObjectIdentifier oidRoot_1 = oidRoot.branch("1");
	/**
	 * 1.3.6.1.4.1.22554.1.1, parent of oidRoot_1_1_1 and oidRoot_1_1_2 further down.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_1 = oidRoot_1.branch("1");
	/**
	 * branch("2.1") appends both components at once: 1.3.6.1.4.1.22554.1 becomes
	 * 1.3.6.1.4.1.22554.1.2.1. The next three lines give the siblings ending in 1.2.2, 1.2.3 and
	 * 1.2.4.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_2_1 = oidRoot_1.branch("2.1");
	public static ASN1ObjectIdentifier oidRoot_1_2_2 = oidRoot_1.branch("2.2");
	public static ASN1ObjectIdentifier oidRoot_1_2_3 = oidRoot_1.branch("2.3");
	public static ASN1ObjectIdentifier oidRoot_1_2_4 = oidRoot_1.branch("2.4");
	
	/**
	 * Declared after oidRoot_1_1 because a field initializer may not read a later field by its
	 * simple name; moving a child above its parent is a compile error.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_1_1 = oidRoot_1_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_1_1_2 = oidRoot_1_1.branch("2");
	
	/**
	 * 1.3.6.1.4.1.22554.1.2.1.1 and 1.3.6.1.4.1.22554.1.2.1.2; the second is the parent of the
	 * oidRoot_1_2_1_2_1_* group.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_2_1_1 = oidRoot_1_2_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_1_2_1_2 = oidRoot_1_2_1.branch("2");
	
	/**
	 * oidRoot_1_1_2 plus "1.2" gives 1.3.6.1.4.1.22554.1.1.2.1.2, and the next two lines give
	 * ...1.1.2.1.22 and ...1.1.2.1.42. Components are whole numbers, so .1.22 is a sibling of
	 * .1.2, not a child of it.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_1_2_1_2 = oidRoot_1_1_2.branch("1.2");
	public static ASN1ObjectIdentifier oidRoot_1_1_2_1_22 = oidRoot_1_1_2.branch("1.22");
	public static ASN1ObjectIdentifier oidRoot_1_1_2_1_42 = oidRoot_1_1_2.branch("1.42");
	/**
	 * The same three suffixes sit under oidRoot_1_2_1_2 instead, giving
	 * 1.3.6.1.4.1.22554.1.2.1.2.1.2, ...1.2.1.2.1.22 and ...1.2.1.2.1.42. Equal leaf numbers under
	 * different parents still yield distinct identifiers.
	 */
	public static ASN1ObjectIdentifier oidRoot_1_2_1_2_1_2 = oidRoot_1_2_1_2.branch("1.2");
	public static ASN1ObjectIdentifier oidRoot_1_2_1_2_1_22 = oidRoot_1_2_1_2.branch("1.22");
	public static ASN1ObjectIdentifier oidRoot_1_2_1_2_1_42 = oidRoot_1_2_1_2.branch("1.42");
	
	/**
	 * Second top-level arc, 1.3.6.1.4.1.22554.2; its children 1 to 9 are declared in ascending
	 * order, each before any of its own leaves.
	 */
	public static ASN1ObjectIdentifier oidRoot_2 = oidRoot.branch("2");
	/**
	 * 1.3.6.1.4.1.22554.2.1, with three leaves ending .2.1.1, .2.1.2 and .2.1.3.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_1 = oidRoot_2.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_1_1 = oidRoot_2_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_1_2 = oidRoot_2_1.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_1_3 = oidRoot_2_1.branch("3");
	/**
	 * 1.3.6.1.4.1.22554.2.2, followed by its eight leaves 1.3.6.1.4.1.22554.2.2.1 through
	 * 1.3.6.1.4.1.22554.2.2.8.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_2 = oidRoot_2.branch("2");
	
	public static ASN1ObjectIdentifier oidRoot_2_2_1 = oidRoot_2_2.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_2_2 = oidRoot_2_2.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_2_3 = oidRoot_2_2.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_2_4 = oidRoot_2_2.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_2_5 = oidRoot_2_2.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_2_6 = oidRoot_2_2.branch("6");
	public static ASN1ObjectIdentifier oidRoot_2_2_7 = oidRoot_2_2.branch("7");
	public static ASN1ObjectIdentifier oidRoot_2_2_8 = oidRoot_2_2.branch("8");
	/**
	 * 1.3.6.1.4.1.22554.2.3, again with leaves 1 to 8; for example, oidRoot_2_3_5 is
	 * 1.3.6.1.4.1.22554.2.3.5.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_3 = oidRoot_2.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_3_1 = oidRoot_2_3.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_3_2 = oidRoot_2_3.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_3_3 = oidRoot_2_3.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_3_4 = oidRoot_2_3.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_3_5 = oidRoot_2_3.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_3_6 = oidRoot_2_3.branch("6");
	public static ASN1ObjectIdentifier oidRoot_2_3_7 = oidRoot_2_3.branch("7");
	public static ASN1ObjectIdentifier oidRoot_2_3_8 = oidRoot_2_3.branch("8");
	/**
	 * 1.3.6.1.4.1.22554.2.4. Its leaves run 1 to 5 and then jump to 11 and 12, so arcs 6 to 10
	 * under it have no constant in this interface.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_4 = oidRoot_2.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_4_1 = oidRoot_2_4.branch("1");	
	public static ASN1ObjectIdentifier oidRoot_2_4_2 = oidRoot_2_4.branch("2");	
	public static ASN1ObjectIdentifier oidRoot_2_4_3 = oidRoot_2_4.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_4_4 = oidRoot_2_4.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_4_5 = oidRoot_2_4.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_4_11 = oidRoot_2_4.branch("11");
	public static ASN1ObjectIdentifier oidRoot_2_4_12 = oidRoot_2_4.branch("12");
	/**
	 * 1.3.6.1.4.1.22554.2.5 carries the largest flat group in this interface: 36 leaves numbered 1
	 * to 36 with no gaps, from ...2.5.1 to ...2.5.36.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_5 = oidRoot_2.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_5_1 = oidRoot_2_5.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_5_2 = oidRoot_2_5.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_5_3 = oidRoot_2_5.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_5_4 = oidRoot_2_5.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_5_5 = oidRoot_2_5.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_5_6 = oidRoot_2_5.branch("6");
	public static ASN1ObjectIdentifier oidRoot_2_5_7 = oidRoot_2_5.branch("7");
	public static ASN1ObjectIdentifier oidRoot_2_5_8 = oidRoot_2_5.branch("8");
	public static ASN1ObjectIdentifier oidRoot_2_5_9 = oidRoot_2_5.branch("9");
	/**
	 * From here the leaf numbers have two digits. branch takes each one as a single component, so
	 * oidRoot_2_5_10 is ...2.5.10, not ...2.5.1.0.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_5_10 = oidRoot_2_5.branch("10");
	public static ASN1ObjectIdentifier oidRoot_2_5_11 = oidRoot_2_5.branch("11");
	public static ASN1ObjectIdentifier oidRoot_2_5_12 = oidRoot_2_5.branch("12");
	public static ASN1ObjectIdentifier oidRoot_2_5_13 = oidRoot_2_5.branch("13");
	public static ASN1ObjectIdentifier oidRoot_2_5_14 = oidRoot_2_5.branch("14");
	public static ASN1ObjectIdentifier oidRoot_2_5_15 = oidRoot_2_5.branch("15");
	public static ASN1ObjectIdentifier oidRoot_2_5_16 = oidRoot_2_5.branch("16");
	public static ASN1ObjectIdentifier oidRoot_2_5_17 = oidRoot_2_5.branch("17");
	public static ASN1ObjectIdentifier oidRoot_2_5_18 = oidRoot_2_5.branch("18");
	public static ASN1ObjectIdentifier oidRoot_2_5_19 = oidRoot_2_5.branch("19");
	public static ASN1ObjectIdentifier oidRoot_2_5_20 = oidRoot_2_5.branch("20");
	public static ASN1ObjectIdentifier oidRoot_2_5_21 = oidRoot_2_5.branch("21");
	public static ASN1ObjectIdentifier oidRoot_2_5_22 = oidRoot_2_5.branch("22");
	public static ASN1ObjectIdentifier oidRoot_2_5_23 = oidRoot_2_5.branch("23");
	public static ASN1ObjectIdentifier oidRoot_2_5_24 = oidRoot_2_5.branch("24");
	public static ASN1ObjectIdentifier oidRoot_2_5_25 = oidRoot_2_5.branch("25");
	public static ASN1ObjectIdentifier oidRoot_2_5_26 = oidRoot_2_5.branch("26");
	public static ASN1ObjectIdentifier oidRoot_2_5_27 = oidRoot_2_5.branch("27");
	public static ASN1ObjectIdentifier oidRoot_2_5_28 = oidRoot_2_5.branch("28");
	public static ASN1ObjectIdentifier oidRoot_2_5_29 = oidRoot_2_5.branch("29");
	public static ASN1ObjectIdentifier oidRoot_2_5_30 = oidRoot_2_5.branch("30");
	public static ASN1ObjectIdentifier oidRoot_2_5_31 = oidRoot_2_5.branch("31");
	public static ASN1ObjectIdentifier oidRoot_2_5_32 = oidRoot_2_5.branch("32");
	public static ASN1ObjectIdentifier oidRoot_2_5_33 = oidRoot_2_5.branch("33");
	public static ASN1ObjectIdentifier oidRoot_2_5_34 = oidRoot_2_5.branch("34");
	public static ASN1ObjectIdentifier oidRoot_2_5_35 = oidRoot_2_5.branch("35");
	public static ASN1ObjectIdentifier oidRoot_2_5_36 = oidRoot_2_5.branch("36");
	/**
	 * 1.3.6.1.4.1.22554.2.6 is the only child of arc 2 that splits one level further:
	 * oidRoot_2_6_1 holds twelve leaves and oidRoot_2_6_2 holds three.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_6 = oidRoot_2.branch("6");
	/**
	 * 1.3.6.1.4.1.22554.2.6.1; its leaves run from 1.3.6.1.4.1.22554.2.6.1.1 to
	 * 1.3.6.1.4.1.22554.2.6.1.12.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_6_1 = oidRoot_2_6.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_1 = oidRoot_2_6_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_2 = oidRoot_2_6_1.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_3 = oidRoot_2_6_1.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_4 = oidRoot_2_6_1.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_5 = oidRoot_2_6_1.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_6 = oidRoot_2_6_1.branch("6");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_7 = oidRoot_2_6_1.branch("7");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_8 = oidRoot_2_6_1.branch("8");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_9 = oidRoot_2_6_1.branch("9");
	
	public static ASN1ObjectIdentifier oidRoot_2_6_1_10 = oidRoot_2_6_1.branch("10");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_11 = oidRoot_2_6_1.branch("11");
	public static ASN1ObjectIdentifier oidRoot_2_6_1_12 = oidRoot_2_6_1.branch("12");
	/**
	 * 1.3.6.1.4.1.22554.2.6.2, with leaves .2.6.2.1 to .2.6.2.3.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_6_2 = oidRoot_2_6.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_6_2_1 = oidRoot_2_6_2.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_6_2_2 = oidRoot_2_6_2.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_6_2_3 = oidRoot_2_6_2.branch("3");
	
	/**
	 * 1.3.6.1.4.1.22554.2.7; no constant in this interface branches from it.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_7 = oidRoot_2.branch("7");
	/**
	 * Built from complete dotted strings rather than branch(), so these lie outside the
	 * 1.3.6.1.4.1.22554 tree even though they are declared among its arc 2 entries. None reads
	 * another field, so their position changes nothing but the order of construction.
	 */
	public static ASN1ObjectIdentifier oidAbs1 = new ASN1ObjectIdentifier("1.3.9999.3.1");
	public static ASN1ObjectIdentifier oidAbs2 = new ASN1ObjectIdentifier("1.3.9999.3.4");
	/**
	 * 1.3.6.1.4.1.22554.2.8, placed between the absolute constants and, like oidRoot_2_7, with no
	 * children here.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_8 = oidRoot_2.branch("8");
	/**
	 * oidAbs3 to oidAbs8 all start with 1.3.6.1.4.1.2.267 and differ only in their last three
	 * components. Each repeats that prefix as its own literal, so changing it means editing all
	 * six lines.
	 */
	public static ASN1ObjectIdentifier oidAbs3 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.7.4.4");
	public static ASN1ObjectIdentifier oidAbs4 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.7.6.5");
	public static ASN1ObjectIdentifier oidAbs5 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.7.8.7");
	public static ASN1ObjectIdentifier oidAbs6 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.11.4.4");
	public static ASN1ObjectIdentifier oidAbs7 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.11.6.5");
	public static ASN1ObjectIdentifier oidAbs8 = new ASN1ObjectIdentifier("1.3.6.1.4.1.2.267.11.8.7");
	
	/**
	 * 1.3.6.1.4.1.22554.2.9, the last child of arc 2, with six leaves ...2.9.1 to ...2.9.6.
	 */
	public static ASN1ObjectIdentifier oidRoot_2_9 = oidRoot_2.branch("9");
	public static ASN1ObjectIdentifier oidRoot_2_9_1 = oidRoot_2_9.branch("1");
	public static ASN1ObjectIdentifier oidRoot_2_9_2 = oidRoot_2_9.branch("2");
	public static ASN1ObjectIdentifier oidRoot_2_9_3 = oidRoot_2_9.branch("3");
	public static ASN1ObjectIdentifier oidRoot_2_9_4 = oidRoot_2_9.branch("4");
	public static ASN1ObjectIdentifier oidRoot_2_9_5 = oidRoot_2_9.branch("5");
	public static ASN1ObjectIdentifier oidRoot_2_9_6 = oidRoot_2_9.branch("6");
	
	/**
	 * Arcs 3 and 4 under the root are small: oidRoot_3 has the single leaf 1.3.6.1.4.1.22554.3.1,
	 * and oidRoot_4 has ...4.1 and ...4.2.
	 */
	public static ASN1ObjectIdentifier oidRoot_3 = oidRoot.branch("3");
	public static ASN1ObjectIdentifier oidRoot_3_1 = oidRoot_3.branch("1");
	public static ASN1ObjectIdentifier oidRoot_4 = oidRoot.branch("4");
	public static ASN1ObjectIdentifier oidRoot_4_1 = oidRoot_4.branch("1");
	public static ASN1ObjectIdentifier oidRoot_4_2 = oidRoot_4.branch("2");
	
	/**
	 * 1.3.6.1.4.1.22554.5, the last top-level arc; its nine children 5.1 to 5.9 each come directly
	 * before their own leaves.
	 */
	public static ASN1ObjectIdentifier oidRoot_5 = oidRoot.branch("5");
	/**
	 * 1.3.6.1.4.1.22554.5.1 with ten leaves, 1.3.6.1.4.1.22554.5.1.1 through
	 * 1.3.6.1.4.1.22554.5.1.10.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_1 = oidRoot_5.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_1_1 = oidRoot_5_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_1_2 = oidRoot_5_1.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_1_3 = oidRoot_5_1.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_1_4 = oidRoot_5_1.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_1_5 = oidRoot_5_1.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_1_6 = oidRoot_5_1.branch("6");
	public static ASN1ObjectIdentifier oidRoot_5_1_7 = oidRoot_5_1.branch("7");
	public static ASN1ObjectIdentifier oidRoot_5_1_8 = oidRoot_5_1.branch("8");
	public static ASN1ObjectIdentifier oidRoot_5_1_9 = oidRoot_5_1.branch("9");
	public static ASN1ObjectIdentifier oidRoot_5_1_10 = oidRoot_5_1.branch("10");
	
	/**
	 * 1.3.6.1.4.1.22554.5.2 with six leaves ending at ...5.2.6.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_2 = oidRoot_5.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_2_1 = oidRoot_5_2.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_2_2 = oidRoot_5_2.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_2_3 = oidRoot_5_2.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_2_4 = oidRoot_5_2.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_2_5 = oidRoot_5_2.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_2_6 = oidRoot_5_2.branch("6");
	
	
	/**
	 * 1.3.6.1.4.1.22554.5.3 with eighteen leaves, the longest run under arc 5, ending at
	 * ...5.3.18.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_3 = oidRoot_5.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_3_1 = oidRoot_5_3.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_3_2 = oidRoot_5_3.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_3_3 = oidRoot_5_3.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_3_4 = oidRoot_5_3.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_3_5 = oidRoot_5_3.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_3_6 = oidRoot_5_3.branch("6");
	public static ASN1ObjectIdentifier oidRoot_5_3_7 = oidRoot_5_3.branch("7");
	public static ASN1ObjectIdentifier oidRoot_5_3_8 = oidRoot_5_3.branch("8");
	public static ASN1ObjectIdentifier oidRoot_5_3_9 = oidRoot_5_3.branch("9");
	public static ASN1ObjectIdentifier oidRoot_5_3_10 = oidRoot_5_3.branch("10");
	public static ASN1ObjectIdentifier oidRoot_5_3_11 = oidRoot_5_3.branch("11");
	public static ASN1ObjectIdentifier oidRoot_5_3_12 = oidRoot_5_3.branch("12");
	public static ASN1ObjectIdentifier oidRoot_5_3_13 = oidRoot_5_3.branch("13");
	public static ASN1ObjectIdentifier oidRoot_5_3_14 = oidRoot_5_3.branch("14");
	public static ASN1ObjectIdentifier oidRoot_5_3_15 = oidRoot_5_3.branch("15");
	public static ASN1ObjectIdentifier oidRoot_5_3_16 = oidRoot_5_3.branch("16");
	public static ASN1ObjectIdentifier oidRoot_5_3_17 = oidRoot_5_3.branch("17");
	public static ASN1ObjectIdentifier oidRoot_5_3_18 = oidRoot_5_3.branch("18");
	
	/**
	 * 1.3.6.1.4.1.22554.5.4 with eight leaves, ...5.4.1 to ...5.4.8.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_4 = oidRoot_5.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_4_1 = oidRoot_5_4.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_4_2 = oidRoot_5_4.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_4_3 = oidRoot_5_4.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_4_4 = oidRoot_5_4.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_4_5 = oidRoot_5_4.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_4_6 = oidRoot_5_4.branch("6");
	public static ASN1ObjectIdentifier oidRoot_5_4_7 = oidRoot_5_4.branch("7");
	public static ASN1ObjectIdentifier oidRoot_5_4_8 = oidRoot_5_4.branch("8");
	
	/**
	 * 1.3.6.1.4.1.22554.5.5 with four leaves.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_5 = oidRoot_5.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_5_1 = oidRoot_5_5.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_5_2 = oidRoot_5_5.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_5_3 = oidRoot_5_5.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_5_4 = oidRoot_5_5.branch("4");
	
	/**
	 * 1.3.6.1.4.1.22554.5.6 with six leaves, ...5.6.1 to ...5.6.6.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_6 = oidRoot_5.branch("6");
	public static ASN1ObjectIdentifier oidRoot_5_6_1 = oidRoot_5_6.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_6_2 = oidRoot_5_6.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_6_3 = oidRoot_5_6.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_6_4 = oidRoot_5_6.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_6_5 = oidRoot_5_6.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_6_6 = oidRoot_5_6.branch("6");
	
	/**
	 * 1.3.6.1.4.1.22554.5.7 is the only arc-5 child with a further level: oidRoot_5_7_1 and
	 * oidRoot_5_7_2 each carry six leaves. For example, oidRoot_5_7_2_3 is
	 * 1.3.6.1.4.1.22554.5.7.2.3.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_7 = oidRoot_5.branch("7");
	public static ASN1ObjectIdentifier oidRoot_5_7_1 = oidRoot_5_7.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_1 = oidRoot_5_7_1.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_2 = oidRoot_5_7_1.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_3 = oidRoot_5_7_1.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_4 = oidRoot_5_7_1.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_5 = oidRoot_5_7_1.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_7_1_6 = oidRoot_5_7_1.branch("6");
	
	/**
	 * Second child of oidRoot_5_7. Its leaves reuse the numbers 1 to 6 from oidRoot_5_7_1 but
	 * differ because the parent does, as with ...5.7.1.4 versus ...5.7.2.4.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_7_2 = oidRoot_5_7.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_1 = oidRoot_5_7_2.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_2 = oidRoot_5_7_2.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_3 = oidRoot_5_7_2.branch("3");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_4 = oidRoot_5_7_2.branch("4");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_5 = oidRoot_5_7_2.branch("5");
	public static ASN1ObjectIdentifier oidRoot_5_7_2_6 = oidRoot_5_7_2.branch("6");
	
	/**
	 * 1.3.6.1.4.1.22554.5.8 with three leaves.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_8 = oidRoot_5.branch("8");
	public static ASN1ObjectIdentifier oidRoot_5_8_1 = oidRoot_5_8.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_8_2 = oidRoot_5_8.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_8_3 = oidRoot_5_8.branch("3");
	
	/**
	 * 1.3.6.1.4.1.22554.5.9, the final arc declared, with leaves ...5.9.1 to ...5.9.3; a new
	 * constant appended after it may branch from any field above.
	 */
	public static ASN1ObjectIdentifier oidRoot_5_9 = oidRoot_5.branch("9");
	public static ASN1ObjectIdentifier oidRoot_5_9_1 = oidRoot_5_9.branch("1");
	public static ASN1ObjectIdentifier oidRoot_5_9_2 = oidRoot_5_9.branch("2");
	public static ASN1ObjectIdentifier oidRoot_5_9_3 = oidRoot_5_9.branch("3");
	
}
