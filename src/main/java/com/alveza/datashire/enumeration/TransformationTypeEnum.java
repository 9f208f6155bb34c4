/*
 * Gives each transformation kind a fixed integer code and provides lookups from a code back to its
 * constant, plus checks that sort kinds into groups. Codes are not ordinals. Three bookkeeping
 * kinds use negative codes, the rest mostly ascend with gaps, and AUTO_INCREMENT sits apart at
 * 10000. The two code lookups differ on a miss: parse scans every constant and returns null, while
 * valueOf builds a static code-to-constant map on its first call and throws EnumException. The
 * isCommon overloads and isNotTransInputs decide by fixed membership lists, not by code ranges.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum TransformationTypeEnum implements Serializable {
	UNKNOWN(-1),
	SOURCECOLUMN(-2),
	TARGETCOLUMN(-3),

	VIRTUAL(0), UPPER(1), CONCATENATE(2), LOWER(3), CONSTANT(4), CHOICE(5), TERMEXTRACT(7), SPLIT(8), ASCII(9), UNICODE(
			10), SIMILARITY(11), CHAR(12), PATTERNINDEX(13), REPLICATE(14), NUMERICTOSTRING(15), STRINGTONUMERIC(16), REPLACE(
			17), LEFT(18), RIGHT(19), SUBSTRING(21), LENGTH(22), REVERSE(23), LEFTTRIM(24), RIGHTTRIM(25), TRIM(
			26), ROWNUMBER(27), SYSTEMDATETIME(28), STRINGTODATETIME(29), DATETIMETOSTRING(30), YEAR(31), MONTH(
			32), DAY(33), DATEDIFF(34), FORMATDATE(35), ABS(36), RANDOM(37), ACOS(38), EXP(39), ROUND(
			40), ASIN(41), FLOOR(42), SIGN(43), ATAN(44), LOG(45), SIN(46), LOG10(47), SQRT(48), CEILING(
			49), PI(50), SQUARE(51), COS(52), POWER(53), TAN(54), COT(55), RADIANS(56), CALCULATION(57), MOD(
			58), PROJECTID(59), PROJECTNAME(60), SQUIDFLOWID(61), SQUIDFLOWNAME(62), JOBID(63), TOKENIZATION(64), PREDICT(
			65), NUMASSEMBLE(68), TRAIN(70), ASSEMBLE(72), CONVERT_LABLEDPOINT(73), CONVERT_RATING(74), NUMERICCAST(75),INVERSEQUANTIFY(76),
			CSNTOSTRING(77),COUNTRY(78),PROVINCE(79),CITY(80),DISTRICT(81),STREET(82),DATEPART(83),DATETOUNIXTIME(84),
			UNIXTIMETODATE(85),DATEINC(86),TASKID(87),MAPPUT(88),MAPGET(89),MAPREMOVE(90),ARRAYPUT(91),ARRAYGET(92),ARRAYREMOVE(93),
			DATEFORMAT(94), SPLIT2ARRAY(95),TERMEXTRACT2ARRAY(96), CSVASSEMBLE(97), RULESQUERY(98), BINARYTOSTRING(99), CST(100),INVERSENORMALIZER(101),
			NVL(102), DATETOSTRING(103), NULLPERCENTAGE(104), UUID(105), ENCRYPT(106),
	AUTO_INCREMENT(10000);


	/**
	 * Code returned by value(), set once by the constructor and matched by both parse and valueOf.
	 */
	private int _value;
	/**
	 * Code-to-constant cache that valueOf(int) fills lazily; it stays null until that method is
	 * first called.
	 */
	private static Map<Integer, TransformationTypeEnum> map;

	TransformationTypeEnum(int value) {
		this._value = value;
	}

	/**
	 * 检查squid类型
	 * 
	 * @param st
	 * @return
	 * @todo 挨个检查变换类型，判断是否是公共变换。
	 */
	public boolean isCommon(SquidTypeEnum st) {

		// 如果变换类型是以下类型就不是公共变换
		if (this == TransformationTypeEnum.TOKENIZATION
				|| this == TransformationTypeEnum.AUTO_INCREMENT
				|| (this == TransformationTypeEnum.PREDICT && st == SquidTypeEnum.ALS)
				|| (this == TransformationTypeEnum.INVERSENORMALIZER)) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Stricter variant of isCommon(st). PREDICT is also excluded when inkeySize is 2, and
	 * INVERSENORMALIZER is excluded only in that case. For example, PREDICT with a non-ALS squid
	 * type is common here for inkeySize 1 but not for 2, whereas the one-argument overload calls
	 * it common either way.
	 */
	public boolean isCommon(SquidTypeEnum st, int inkeySize) {

		// 如果变换类型是以下类型就不是公共变换
		if (this == TransformationTypeEnum.TOKENIZATION
				|| this == TransformationTypeEnum.AUTO_INCREMENT
				|| (this == TransformationTypeEnum.PREDICT && st == SquidTypeEnum.ALS)
				|| (this == TransformationTypeEnum.PREDICT && inkeySize == 2)
				|| (this == TransformationTypeEnum.INVERSENORMALIZER && inkeySize == 2)) {
			return false;
		} else {
			return true;
		}
	}

	public int value() {
		return _value;
	}

	/**
	 * Linear scan over values() that returns null for codes with no constant, such as 6 or 20, so
	 * callers must check the result.
	 */
	public static TransformationTypeEnum parse(int t) {
		for (TransformationTypeEnum result : values()) {
			if (result.value() == t) {
				return result;
			}
		}

		// not found
		return null;
	}

	/**
	 * Strict counterpart of parse: the same code lookup, but through the cached map, and an
	 * unmatched code throws EnumException instead of returning null.
	 */
	public static TransformationTypeEnum valueOf(int value) throws EnumException {
		TransformationTypeEnum type = null;
		// The map is built once, holding every constant keyed by its code; later calls only read
		// it.
		if (map == null) {
			map = new HashMap<Integer, TransformationTypeEnum>();
			TransformationTypeEnum[] types = TransformationTypeEnum.values();
			for (TransformationTypeEnum tmp : types) {
				map.put(tmp.value(), tmp);
			}
		}
		type = map.get(value);
		if (type == null) {
			throw new EnumException();
		}
		return type;
	}

	// 判断是否不是变换的连接
	public static boolean isNotTransInputs(int transType) {
		// Resolves the raw code through parse, then returns false only for the listed kinds and
		// true for every other resolved kind.
		switch (TransformationTypeEnum.parse(transType)) {
			case CONCATENATE:
			case CHOICE:
			case CSVASSEMBLE:
			case NUMASSEMBLE:
			case CONSTANT:
			case SYSTEMDATETIME:
			case RANDOM:
			case PI:
			case PROJECTID:
			case PROJECTNAME:
			case SQUIDFLOWID:
			case SQUIDFLOWNAME:
			case JOBID:
				return false;
			default:
				return true;
		}
	}
}
