/*
 * Holds one country's name, ISO code, dialling prefix, mobile country code and show flag, set once
 * in the constructor and read through getters.
 */
package com.lanbedex.utils;

/**
 * One entry of PhoneUtil's country list. show is 1 for the entries CountriesActivity lists.
 */
public class CountryCode {
	protected String _countryName;
	protected String _iso;
	protected int _prefix;
	protected int _mcc;
	protected int _show;

	public CountryCode(String countryName, String iso, int prefix, int mcc, int show)
	{
		_countryName = countryName;
		_iso = iso;
		_prefix = prefix;
		_mcc = mcc;
		_show = show;
	}

	public String getCountryName()
	{
		return _countryName;
	}

	public String getIso()
	{
		return _iso;
	}

	/**
	 * Decimal text with no plus sign: a prefix of 972 gives "972".
	 */
	public String getPrefix()
	{
		return String.valueOf(_prefix);
	}

	public int getPrefixInt()
	{
		return _prefix;
	}

	public int getMcc()
	{
		return _mcc;
	}

	public int getShow()
	{
		return _show;
	}
}
