/*
 * Holds one number-format rule as read by NumberFormatDB.getFormatRule: a country name, a numeric
 * prefix, an allowed length range, a zero flag, a trunk code and a list of international dialing
 * prefixes. The constructor sets every field except that list, which starts empty and is filled
 * through getIntlPrefixes.
 */
package com.lanbedex.utils;

import java.util.ArrayList;
import java.util.List;

public class NumberFormatRule {
	protected String _countryName;
	protected long _prefix;
	protected int _fromLen;
	protected int _toLen;
	protected boolean _allowZero;
	protected String _trunkCode;
	protected List<String> _intlPrefixes;

	public NumberFormatRule(String countryName, long prefix, int fromLen, int toLen, boolean allowZero, String trunkCode)
	{
		_countryName = countryName;
		_prefix = prefix;
		_fromLen = fromLen;
		_toLen = toLen;
		_allowZero = allowZero;
		_trunkCode = trunkCode;
		_intlPrefixes = new ArrayList<String>();
	}

	public String getCountryName()
	{
		return _countryName;
	}

	public long getPrefixInt()
	{
		return _prefix;
	}

	public int getFromLen()
	{
		return _fromLen;
	}
	
	public int getToLen()
	{
		return _toLen;
	}

	public boolean getAllowZero()
	{
		return _allowZero;
	}
	
	public String getTrunkCode()
	{
		return _trunkCode;
	}

	/**
	 * Returns the live list, so adding to it changes this rule.
	 */
	public List<String> getIntlPrefixes()
	{
		return _intlPrefixes;
	}
	
}
