/*
 * Checks the form of SQL with a small recursive-descent parser. tokenize splits the text, then
 * query and the condition, predicate, operand and term methods consume tokens through the shared
 * cursor pos, each throwing IllegalArgumentException at the first mismatch. isValidSQL turns that
 * exception into false and requires every token to be used, apart from one trailing semicolon.
 * Conditions nest as OR over AND over NOT, so AND binds tighter than OR.
 */
package com.alveza.datashire.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Syntax check of a simple query "SELECT list FROM table [WHERE condition]", used to check join
 * conditions before they are saved. Names are not resolved; only the form is checked.
 */
public class SQLValidator {

	/**
	 * Words that isIdentifier refuses as names; matching ignores case.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
			"SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IS", "NULL", "IN", "LIKE", "BETWEEN",
			"CASE", "WHEN", "THEN", "ELSE", "END", "AS", "EXISTS"));

	private final List<String> tokens;
	private int pos;

	private SQLValidator(List<String> tokens) {
		this.tokens = tokens;
	}

	/**
	 * True when the text is a well-formed simple query; false for any syntax error.
	 */
	public static boolean isValidSQL(String sql) {
		if (sql == null || sql.trim().isEmpty()) {
			return false;
		}
		try {
			SQLValidator v = new SQLValidator(tokenize(sql));
			v.query();
			// One trailing semicolon is allowed. A second semicolon, or anything else after it,
			// leaves a token behind and gives false.
			if (v.peek() != null && v.peek().equals(";")) {
				v.pos++;
			}
			return v.peek() == null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Splits the text into identifiers, numbers, quoted strings, operators and punctuation. */
	private static List<String> tokenize(String s) {
		List<String> out = new ArrayList<String>();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				int j = i + 1;
				while (true) {
					if (j >= n) {
						throw new IllegalArgumentException("unclosed string");
					}
					if (s.charAt(j) == '\'') {
						// Two quotes in a row are an escaped quote, so 'it''s' stays one token.
						if (j + 1 < n && s.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				out.add(s.substring(i, j + 1));
				i = j + 1;
			} else if (c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				int j = s.indexOf(close, i + 1);
				if (j < 0) {
					throw new IllegalArgumentException("unclosed name");
				}
				// Every style of quoted name is turned into one double-quoted form, which name()
				// accepts by its leading quote, e.g. [a b] becomes "a b".
				out.add("\"" + s.substring(i + 1, j) + "\"");
				i = j + 1;
			} else if (Character.isDigit(c)) {
				int j = i;
				// Digits and dots are taken together, so 1.5 stays one token.
				while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
					j++;
				}
				out.add(s.substring(i, j));
				i = j;
			} else if (Character.isLetter(c) || c == '_' || c == '$' || c == '@' || c == '#') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'
						|| s.charAt(j) == '$' || s.charAt(j) == '@' || s.charAt(j) == '#')) {
					j++;
				}
				out.add(s.substring(i, j));
				i = j;
			} else {
				// Two-character operators are tried first, so <= is not split into < and =.
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||")) {
					out.add(two);
					i += 2;
				} else if ("=<>+-*/%(),.;".indexOf(c) >= 0) {
					out.add(String.valueOf(c));
					i++;
				} else {
					throw new IllegalArgumentException("bad character " + c);
				}
			}
		}
		return out;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean isWord(String w) {
		String t = peek();
		return t != null && t.equalsIgnoreCase(w);
	}

	private boolean accept(String w) {
		if (isWord(w)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String w) {
		if (!accept(w)) {
			throw new IllegalArgumentException("expected " + w);
		}
	}

	private void query() {
		expect("SELECT");
		do {
			if (accept("*")) {
				continue;
			}
			operand();
			if (accept("AS")) {
				name();
			}
		} while (accept(","));
		expect("FROM");
		name();
		if (accept("WHERE")) {
			condition();
		}
	}

	private void name() {
		String t = peek();
		// A keyword is not a name, so SELECT a FROM WHERE fails here.
		if (t == null || !(isIdentifier(t) || t.startsWith("\""))) {
			throw new IllegalArgumentException("expected name");
		}
		pos++;
		while (accept(".")) {
			String u = peek();
			// After a dot, * is also accepted, as in t.*.
			if (u == null || !(isIdentifier(u) || u.startsWith("\"") || u.equals("*"))) {
				throw new IllegalArgumentException("expected name");
			}
			pos++;
		}
	}

	private static boolean isIdentifier(String t) {
		char c = t.charAt(0);
		return (Character.isLetter(c) || c == '_' || c == '$' || c == '@' || c == '#')
				&& !KEYWORDS.contains(t.toUpperCase());
	}

	private void condition() {
		andCondition();
		while (accept("OR")) {
			andCondition();
		}
	}

	private void andCondition() {
		notCondition();
		while (accept("AND")) {
			notCondition();
		}
	}

	private void notCondition() {
		// NOT may repeat, e.g. NOT NOT a = 1 parses.
		if (accept("NOT")) {
			notCondition();
			return;
		}
		if (accept("EXISTS")) {
			expect("(");
			query();
			expect(")");
			return;
		}
		predicate();
	}

	private void predicate() {
		operand();
		String t = peek();
		// A bare operand is a whole predicate, so WHERE flag is accepted.
		if (t == null) {
			return;
		}
		if (t.equals("=") || t.equals("<") || t.equals(">") || t.equals("<=") || t.equals(">=")
				|| t.equals("<>") || t.equals("!=")) {
			pos++;
			operand();
			return;
		}
		if (accept("IS")) {
			accept("NOT");
			expect("NULL");
			return;
		}
		// An optional NOT before IN, LIKE or BETWEEN. Any other following token, such as AND or ),
		// ends the predicate and is left for the caller.
		accept("NOT");
		if (accept("IN")) {
			expect("(");
			if (isWord("SELECT")) {
				query();
			} else {
				do {
					operand();
				} while (accept(","));
			}
			expect(")");
		} else if (accept("LIKE")) {
			operand();
		} else if (accept("BETWEEN")) {
			operand();
			expect("AND");
			operand();
		} else if (tokens.get(pos - 1).equalsIgnoreCase("NOT")) {
			throw new IllegalArgumentException("NOT without IN, LIKE or BETWEEN");
		}
	}

	private void operand() {
		term();
		while (true) {
			String t = peek();
			if (t != null && (t.equals("+") || t.equals("-") || t.equals("*") || t.equals("/")
					|| t.equals("%") || t.equals("||"))) {
				pos++;
				term();
			} else {
				return;
			}
		}
	}

	private void term() {
		String t = peek();
		if (t == null) {
			throw new IllegalArgumentException("unexpected end");
		}
		if (t.equals("-") || t.equals("+")) {
			pos++;
			term();
		} else if (t.equals("(")) {
			pos++;
			if (isWord("SELECT")) {
				query();
			} else {
				// A parenthesis holds either a subquery or a full condition, so (a = 1 OR b = 2)
				// can be used as an operand.
				condition();
			}
			expect(")");
		} else if (t.startsWith("'") || Character.isDigit(t.charAt(0))) {
			pos++;
		} else if (accept("NULL")) {
			// literal
		} else if (accept("CASE")) {
			// A simple CASE has an operand before its first WHEN; a searched CASE starts with WHEN
			// directly.
			if (!isWord("WHEN")) {
				operand();
			}
			expect("WHEN");
			do {
				condition();
				expect("THEN");
				operand();
			} while (accept("WHEN"));
			if (accept("ELSE")) {
				operand();
			}
			expect("END");
		} else {
			name();
			// A name followed by ( is a function call with no arguments, a *, or comma-separated
			// operands, e.g. count(*) or f(a, b + 1).
			if (accept("(")) {
				if (!accept(")")) {
					if (!accept("*")) {
						do {
							operand();
						} while (accept(","));
					}
					expect(")");
				}
			}
		}
	}
}
