/*
 * Evaluates a text rule against a user's attribute values. A rule is lines joined by OR, each line
 * is space-separated elements joined by AND, and each element is
 * "attribute[:operator]:value[:value2]" split on colons outside quotes. Each element fetches the
 * attribute's values as a collection and matches if any one value passes. Comparison is chosen by
 * the value's runtime type: string, number, boolean, Calendar or version name. Malformed rules
 * throw, and evaluateRuleOrLogSilentCrash turns any throw into false.
 */
package com.lorbebex.noom.trainer.goals.generation;

import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.VersionStringUtils;
import com.lorbebex.noom.trainer.goals.generation.data.DataLoaderUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoomUserRuleEvaluator {
	
	/**
	 * These three characters define the rule grammar and are also what createRule uses to build
	 * rules.
	 */
	public static final char OR_SEPARATOR = '\n';
	public static final char AND_SEPARATOR = ' ';
	public static final char ELEMENT_SEPARATOR = ':';
	
	public static final String TEST_ACCESS_CODE = "IAMATEST";
	
	private static final Operator DEFAULT_OPERATOR = Operator.EQUALS;

	/**
	 * Numeric EQUALS passes when the gap is under this: 5 vs "5.00005" differs by 0.00005, so it
	 * matches.
	 */
	private static final double NUMERIC_COMPARISON_TOLERANCE = .0001;
	
	/**
	 * Any failure, such as an unknown attribute, an unknown operator or unbalanced quotes, prints
	 * a stack trace and counts as no match.
	 */
	public static boolean evaluateRuleOrLogSilentCrash(NoomUser noomUser, String ruleText) {
		try {
			return NoomUserRuleEvaluator.doesRuleMatchUser(noomUser, ruleText);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A null or blank rule, or one made only of blank lines, returns false; the first matching
	 * line stops the loop.
	 */
	public static boolean doesRuleMatchUser(NoomUser noomUser, String ruleText) {
		boolean result = false;
		if (ruleText != null && ruleText.trim().length() != 0) {
			// This newline split ignores quotes, so a quoted value cannot contain a newline.
			String[] ruleLines = ruleText.split(String.valueOf(OR_SEPARATOR));
			for (String ruleLine : ruleLines) {
				ruleLine = ruleLine.trim();
				if (ruleLine.length() != 0) {
					result |= doesRuleLineMatch(noomUser, ruleLine);
					if (result) break; // This is done to avoid evaluating all rules for no reason. We know the result is true now.
				}
			}
		}

		return result;
	}

	/**
	 * Starts at true and stops at the first failing element; the split keeps quoted spaces, so 'a
	 * b' stays one element.
	 */
	private static boolean doesRuleLineMatch(NoomUser noomUser, String ruleLine) {
		boolean result = true;
		String[] elements = splitQuotedStringBySeparator(ruleLine, AND_SEPARATOR);
		for (String element : elements) {
			element = element.trim();
			if (element.length() != 0) {
				result &= doesElementMatch(noomUser, element);
				if (!result) break; // This is done to avoid evaluating all rules for no reason. We know the result is false now.
			}
		}
		return result;
	}

	private static boolean doesElementMatch(NoomUser noomUser, String element) {
		// Quote characters remain in the parts; they are stripped only later, by
		// maybeTrimQuotedString.
		String[] elementParts = splitQuotedStringBySeparator(element, ELEMENT_SEPARATOR);
		
		NoomUserAttribute noomUserAttribute = NoomUserAttribute.getNoomUserAttributeByName(elementParts[0]);
		if (noomUserAttribute == null) {
			throw new IllegalArgumentException("No attribute found for field: " + elementParts[0] + " for element: " + element);
		}
		Collection<Object> valuesToMatch = getValuesForAttribute(noomUser, noomUserAttribute);
		
		if (valuesToMatch == null) {
			return false; // null does not contain anything
		}
		
		// A bare attribute name matches if any of its values coerces to Boolean true.
		if (elementParts.length == 1) {
			for (Object valueToMatch : valuesToMatch) {
				if (DataLoaderUtils.coerceToType(valueToMatch, Boolean.class)) {
					return true;
				}
			}
			return false;
		}

		Operator operator = DEFAULT_OPERATOR;
		String valueOneString = null;
		String valueTwoString = null;
		
		if (elementParts.length == 2) {
			// no operator specified, use default operator
			valueOneString = elementParts[1];
		} 
		else if (elementParts.length >= 3) {
			// Parts after the fourth are ignored; operator names must match exactly, for example
			// "over".
			operator = Operator.getOperatorByRepresentation(elementParts[1]);
			if (operator == null) {
				throw new IllegalArgumentException("Unknown operator: " + elementParts[1] + " for element: " + element);
			}
			valueOneString = elementParts[2];
			if (elementParts.length > 3) {
				valueTwoString = elementParts[3];
			}
		}
		
		if (valueOneString == null) {
			throw new IllegalArgumentException("Null value for element: " + element);
		}
		
		if (operator == Operator.BETWEEN && valueTwoString == null) {
			throw new IllegalArgumentException("Between operator requires two values for element: " + element);
		}

		// The element passes as soon as one attribute value matches, so multi-valued attributes
		// act as "any".
		for (Object valueToMatch : valuesToMatch) {
			NoomUserAttribute referenceNoomUserAttribute = null;

			// An unquoted value that is itself an attribute name is compared against that
			// attribute; quoting forces a literal, so "a:over:b" compares a with attribute b, but
			// "a:over:'b'" compares with the text b.
			if (valueOneString != null
					&& !valueOneString.startsWith("'") 
					&& !valueOneString.startsWith("\"")) {
				referenceNoomUserAttribute = NoomUserAttribute.getNoomUserAttributeByName(valueOneString);
			}
			
			if (referenceNoomUserAttribute != null) {
				if (operator == Operator.BETWEEN) {
					throw new IllegalArgumentException("Between operator comparison not allowed for attribute values for element: " + element);
				}
				Collection<Object> referenceValues = getValuesForAttribute(noomUser, referenceNoomUserAttribute);

				// A null reference attribute ends the whole element as false, even if other values
				// of the first attribute are left.
				if (referenceValues == null) {
					return false; // null doesn't match anything
				}
				
				// for comparisons between attributes we only need at least one pair to match
				for (Object referenceValue : referenceValues) {
					if (doesValueMatchOperatorAndValues(valueToMatch, operator, referenceValue, null, element)) {
						return true;
					}
				}
				
			} else {
				if (doesValueMatchOperatorAndValues(valueToMatch, operator, maybeTrimQuotedString(valueOneString), maybeTrimQuotedString(valueTwoString), element)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A collection is used as is, a map contributes its keys, and a single value is wrapped, so
	 * "attr:x" matches a map holding key x.
	 */
	private static Collection<Object> getValuesForAttribute(NoomUser noomUser, NoomUserAttribute noomUserAttribute) {
		Object values = noomUser.getAttributeValue(noomUserAttribute);
		return values == null 
				? null 
				: Collection.class.isAssignableFrom(values.getClass()) 
				? (Collection<Object>) values 
				: Map.class.isAssignableFrom(values.getClass()) 
				? ((Map<Object, ?>) values).keySet() 
				: Collections.singletonList(values);
	}

	/**
	 * An unsupported runtime type throws, and evaluateRuleOrLogSilentCrash then reports it as
	 * false.
	 */
	private static boolean doesValueMatchOperatorAndValues(Object value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		if (String.class.isAssignableFrom(value.getClass())) {
			return doStringValuesMatch((String) value, operator, valueOneString, valueTwoString, element);
		} else if (Number.class.isAssignableFrom(value.getClass())) {
			return doNumericValuesMatch((Number) value, operator, valueOneString, valueTwoString, element);
		} else if (Boolean.class.isAssignableFrom(value.getClass())) {
			return doBooleanValuesMatch((Boolean) value, operator, valueOneString, valueTwoString, element);
		} else if (Calendar.class.isAssignableFrom(value.getClass())) {
			return doCalendarValuesMatch((Calendar) value, operator, valueOneString, valueTwoString, element);
		} else if (VersionStringUtils.VersionName.class.isAssignableFrom(value.getClass())) {
			return doNoomVersionNameValuesMatch((VersionStringUtils.VersionName) value, operator, valueOneString, valueTwoString, element);
		} else {
			throw new IllegalArgumentException("Unmatchable type for element: " + element + " type: " + value.getClass());
		}
	}

	/**
	 * Strings support only EQUALS; the match is case-sensitive unless the underscore rewrite below
	 * applies.
	 */
	private static boolean doStringValuesMatch(String value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		if (operator != Operator.EQUALS) {
			throw new IllegalArgumentException("Only 'equals' operator supported for strings, element: " + element);
		}
		String valueOne = DataLoaderUtils.coerceToType(valueOneString, String.class);
		// if the data value contains "_" and the rule value does not, turn the camel case rule value into underscore form
		// and compare without case
		if (value.contains("_") && !valueOne.contains("_")) {
			// An underscore goes before each capital except the first character: rule "logMeal"
			// becomes "log_Meal", which equalsIgnoreCase matches data "LOG_MEAL".
			valueOne = valueOne.replaceAll("(?<=.)([A-Z])", "_$1");
			return value.equalsIgnoreCase(valueOne);
		}
		return value.equals(valueOne);
	}

	private static boolean doNoomVersionNameValuesMatch(VersionStringUtils.VersionName value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		boolean result = true;
		try {
			VersionStringUtils.VersionName valueOne =  DataLoaderUtils.coerceToType(valueOneString, VersionStringUtils.VersionName.class);
			switch (operator) {
			case EQUALS:
				result = value.compareTo(valueOne) == 0;
				break;
			case UNDER:
				result = value.compareTo(valueOne) < 0;
				break;
			case OVER:
				result = value.compareTo(valueOne) > 0;
				break;
			case BETWEEN:
				VersionStringUtils.VersionName valueTwo =  DataLoaderUtils.coerceToType(valueTwoString, VersionStringUtils.VersionName.class);
				// Version BETWEEN is exclusive at both ends.
				result = value.compareTo(valueOne) > 0 && value.compareTo(valueTwo) < 0;
				break;
			default:
				throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
			return result;
		} catch (Throwable t) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value 
					+ " with valueOne = " + valueOneString + " and valueTwo=" + valueTwoString + " for element: " + element, t);
		}
	}

	private static boolean doNumericValuesMatch(Number value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		try {
			boolean result = true;
			double val = value.doubleValue();
			switch (operator) {
			case EQUALS:
				result = Math.abs(val - DataLoaderUtils.coerceToType(valueOneString, Double.class)) < NUMERIC_COMPARISON_TOLERANCE;
				break;
			case UNDER:
				result = val < DataLoaderUtils.coerceToType(valueOneString, Double.class);
				break;
			case OVER:
				result = val > DataLoaderUtils.coerceToType(valueOneString, Double.class);
				break;
			case BETWEEN:
				double valOne =  DataLoaderUtils.coerceToType(valueOneString, Double.class);
				double valTwo =  DataLoaderUtils.coerceToType(valueTwoString, Double.class);
				// Numeric BETWEEN is exclusive: 10 between 10 and 20 is false, while 10.5 is true.
				result = val > valOne && val < valTwo;
				break;
			default:
				throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
			return result;
		} catch (Throwable t) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value 
					+ " with valueOne = " + valueOneString + " and valueTwo=" + valueTwoString + " for element: " + element, t);
		}
	}

	private static boolean doCalendarValuesMatch(Calendar value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		try {
			boolean result = true;
			Calendar valOne =  DataLoaderUtils.coerceToType(valueOneString, Calendar.class);
			switch (operator) {
			case EQUALS:
				// Calendar.equals compares the instant and calendar settings such as time zone, so
				// equal instants in different zones differ.
				result = value.equals(valOne);
				break;
			case UNDER:
				result = value.before(valOne);
				break;
			case OVER:
				result = value.after(valOne);
				break;
			case BETWEEN:
				Calendar valTwo =  DataLoaderUtils.coerceToType(valueTwoString, Calendar.class);
				// Calendar BETWEEN is inclusive at both ends, unlike the numeric and version
				// forms.
				boolean left = value.equals(valOne) || value.after(valOne);
				boolean right = value.equals(valTwo) || value.before(valTwo);
				result = left && right;
				break;
			default:
				throw new IllegalArgumentException("Unhandled operator: " + operator);
			}
			return result;
		} catch (Throwable t) {
			throw new IllegalStateException("Could apply operator: " + operator + " for value: " + value 
					+ " with valueOne = " + valueOneString + " and valueTwo=" + valueTwoString + " for element: " + element, t);
		}
	}

	/**
	 * Booleans support only EQUALS, comparing against the coerced rule value.
	 */
	private static boolean doBooleanValuesMatch(Boolean value, Operator operator, Object valueOneString, Object valueTwoString, String element) {
		if (operator != Operator.EQUALS) {
			throw new IllegalArgumentException("Only 'equals' operator supported for booleans, element: " + element);
		}
		Boolean valueOne = DataLoaderUtils.coerceToType(valueOneString, Boolean.class);
		
		return value.equals(valueOne);		
	}

	/**
	 * Splits on the separator only outside quotes and keeps the quote characters; empty pieces are
	 * dropped, so "a::b" gives two parts, not three.
	 */
	private static String[] splitQuotedStringBySeparator(String elem, char separator) {
		final List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(elem.length());
		char lastChar = 0;
		char inQuoteChar = 0;
		for (char ch : elem.toCharArray()) {
			boolean appendCharToBuffer = true;
			if (inQuoteChar == 0 && ch == separator) { // only treat separator as a real splitter if not inside a quoted
												// string
				if (sb.length() > 0) result.add(sb.toString());
				sb.delete(0, sb.length());
				appendCharToBuffer = false;
			} else if ((ch == '\'' || ch == '\"') && lastChar != '\\') {
				if (inQuoteChar == 0 || inQuoteChar == ch) {
					if (inQuoteChar == 0) {
						inQuoteChar = ch;
					} else {
						inQuoteChar = 0;
					}
				} else {
					throw new IllegalStateException("Mixed quotes found in element: " + elem);
				}
			}
			if (appendCharToBuffer) sb.append(ch);
			lastChar = ch;
		}
		if (inQuoteChar != 0) {
			throw new IllegalStateException("Unbalanced quotes in element: " + elem);
		}
		// Adds the last piece; a trailing separator adds no empty piece.
		if (sb.length() > 0) result.add(sb.toString());
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Removes one pair of matching outer quotes, so "'x'" becomes x and "'x" stays as it is; null
	 * passes through.
	 */
	private static String maybeTrimQuotedString(String value) {
		String result = value;
		if (value == null) {
			result = null;
		} else if ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'"))) {
			result = value.substring(1, value.length() - 1);
		}
		return result;
	}
	
	/**
	 * Builds "attribute:operator:'value'"; the quotes make the value literal, so it is never read
	 * as a reference to another attribute.
	 */
	public static String createRule(NoomUserAttribute noomUserAttribute, Operator operator, String value) {
		return StringUtils.join(String.valueOf(ELEMENT_SEPARATOR), noomUserAttribute.getAttributeName(), operator.getRepresentation(), String.format("'%s'", value));
	}
	
	public static enum Operator {
		UNDER("under"), OVER("over"), EQUALS("equals"), BETWEEN("between");
		
		private String representation;
		
		Operator(String representation) {
			this.representation = representation;
		}
		
		public String getRepresentation() {
			return representation;
		}
		
		/**
		 * Enum static fields are set up after the constants are built, so values() is ready; a
		 * duplicate representation would fail class setup.
		 */
		private static final Map<String, Operator> BY_REPRESENTATION_MAP = getOperatorRepresentationMap();

		private static Map<String, Operator> getOperatorRepresentationMap() {
			Map<String, Operator> result = new HashMap<String, Operator>();
			for (Operator operator : Operator.values()) {
				if (result.containsKey(operator.getRepresentation()))
						throw new IllegalStateException("Duplicate operator representation detected: " 
								+ operator.getRepresentation() + " for operator: " + operator);
				result.put(operator.getRepresentation(), operator);
			}
			return result;
		}

		/**
		 * Lookup is exact and case-sensitive; an unknown text returns null, which doesElementMatch
		 * turns into an exception.
		 */
		public static Operator getOperatorByRepresentation(String representation) {
			return BY_REPRESENTATION_MAP.get(representation);				
		}

	}
}
