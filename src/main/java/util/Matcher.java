package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Matches string values against dot separated masks
 *
 */
public interface Matcher {

	/**
	 * Determine whether a value is matching
	 *
	 * @param value the value to match
	 * @return true if value is matching
	 */
	boolean matches(String value);

	/**
	 * Matchers util class
	 *
	 */
class MatchUtils {

	  /**
	   * Determines whether a value matches a pattern. Case insensitive match is used. * pattern matches anything.
	   *
	   * @param pattern a pattern to match
	   * @param value   the value to match
	   * @return true if value is matching
	   */
	  static boolean matchesPart(final String pattern, final String value) {
		// A null pattern never matches, even when the value is also null.
		if (pattern == null) {
		  return false;
		}
		// The wildcard is checked before the value's null check, so "*" also matches a null value
		// part.
		if ("*".equals(pattern)) {
		  return true;
		} else if (value == null) {
		  return false;
		} else {
		  // Upper-casing both sides makes the comparison case-insensitive, so "Com" matches "COM".
		  return pattern.toUpperCase().equals(value.toUpperCase());
		}
	  }

	  /**
	   * Splits a string on the points and reverses the order
	   *
	   * @param string a string to split
	   * @return a reversed list of string parts
	   */
	  static List<String> splitReversed(final String string) {
		if (string == null) {
		  throw new IllegalArgumentException("Can not split null argument");
		}
		// Arrays.asList returns a fixed-size list over the split array, so it can be reversed in
		// place but not grown. For example, "a.b.c" becomes [c, b, a].
		final List<String> list = Arrays.asList(string.split("\\."));
		Collections.reverse(list);
		return list;
	  }
	}

/**
 * Shared result for null masks; it returns false for every value.
 */
class NeverMatcher implements Matcher {

  public boolean matches(final String value) {
	return false;
  }
}

class AnyMatcher implements Matcher {

  /** matchers to match */
  private final List<? extends Matcher> matchers;

  /**
   * Creates new AnyMatcher
   *
   * @param matchers 'any' matcher will match for
   */
  AnyMatcher(final List<? extends Matcher> matchers) {
	this.matchers = matchers;
  }

  /**
   * Makes a matcher matching any of the masks
   *
   * @param masks a masks to match
   * @return a new matcher
   */
  static AnyMatcher anyOf(final String... masks) {

	// A null element in masks throws IllegalArgumentException from splitReversed.
	final List<Matcher> list = new ArrayList<Matcher>();
	for (final String s : masks) {
	  list.add(MaskMatcher.parse(s));
	}
	return new AnyMatcher(list);
  }

  /**
   * {@inheritDoc}
   */
  public boolean matches(final String value) {
	// Stops at the first matcher that accepts the value, so an empty list never matches.
	for (final Matcher matcher : this.matchers) {
	  if (matcher.matches(value)) {
		return true;
	  }
	}
	return false;
  }
}

/**
 * Matches object domain and name against 'maskable' domain and name
 *
 * Masks are matched from the right.
 */
class MaskMatcher implements Matcher {

  /**
   * Parsed maskable string
   */
  private final List<String> parts;

  /**
   * Creates new MaskMatcher
   *
   * @param parts parts of this maskable
   */
  private MaskMatcher(final List<String> parts) {
	if (parts == null) {
	  throw new IllegalArgumentException("Mask parts can not be null");
	}
	this.parts = parts;
  }

  /**
   * Creates new MaskMatcher
   *
   * @param mask to create MaskMatcher
   * @return a mask matcher
   */
  static MaskMatcher parse(final String mask) {

	final List<String> list = MatchUtils.splitReversed(mask);
	return new MaskMatcher(list);
  }

  /**
   * Determines whether a value matches this mask
   *
   * @param value a value to match
   * @return true if value is matching or this is a *
   */
  public boolean matches(final String value) {
	if (value == null) {
	  return false;
	}
	final List<String> valueParts = MatchUtils.splitReversed(value);
	final int valueSize = valueParts.size();
	final int maskSize = parts.size();

	// A mask with several parts must have exactly as many parts as the value. A one-part mask
	// compares only the rightmost part: "com" matches "a.b.com", while "*.com" does not.
	if ((maskSize > 1) && (valueSize != maskSize)) {
	  return false;
	}

	// The two sizes can differ only for a one-part mask, and then the loop checks one part at
	// most.
	final int len = Math.min(valueSize, maskSize);
	for (int i = 0; i < len; i++) {
	  if (!MatchUtils.matchesPart(parts.get(i), valueParts.get(i))) {
		return false;
	  }
	}
	return true;
  }
}

/**
 * Matcher factory
 *
 */
 class MatcherFactory {

  /**
   * Matcher that never matches
   */
  private static Matcher MATCH_NONE = new NeverMatcher();

  /**
   * Creates new MatcherFactory
   */
  public MatcherFactory() {
  }

  /**
   * Returns mask matcher
   *
   * @param mask the mask to wrap
   * @return a new matcher
   */
  public static Matcher forMask(final String mask) {
	// A null mask gives the shared never-matching instance instead of throwing.
	return (mask == null) ? MATCH_NONE : MaskMatcher.parse(mask);
  }

  /**
   * Returns a matcher matching any of the masks
   *
   * @param masks the masks to wrap
   * @return a new matcher
   */
  public static Matcher forMasks(final String[] masks) {
	// A null array gives the never-matcher, but a null element inside it still throws.
	return (masks == null) ? MATCH_NONE : AnyMatcher.anyOf(masks);
  }
}
}
