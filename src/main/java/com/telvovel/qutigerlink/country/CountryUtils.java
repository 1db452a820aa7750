/*
 * Reads the country groups for letters A to Z from string-array resources and returns them in
 * letter order, with each entry split into its fields.
 */
package com.telvovel.qutigerlink.country;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CountryUtils {
	public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList(Context context) {
		Character[] charArray={'A','B','C','D','E','F','G','H',
			               'I','J','K','L','M','N','O','P',
			               'Q','R','S','T','U','V','W','X',
			               'Y','Z'};
		// A LinkedHashMap keeps the groups in A to Z insertion order, even though the declared
		// return type is HashMap.
		LinkedHashMap<Character, ArrayList<String[]>> countryRulesMap = new LinkedHashMap<Character, ArrayList<String[]>>();
		
	    for(Character value : charArray){
	    	ArrayList<String[]> arrayList=getArray(context, "smssdk_country_group_"
	    			+String.valueOf(value).toLowerCase());
	    	// A letter whose resource is missing or empty gets no key in the map.
	    	if(!(arrayList.isEmpty())){
	    		countryRulesMap.put(value, arrayList);
	    	}
	    }
		return countryRulesMap;
	}
	
	/**
	 * 获取数据
	 * @param context
	 * @param name
	 * @return
	 */
	private static ArrayList<String[]> getArray(Context context,String name) {
		ArrayList<String[]> array = new ArrayList<String[]>();
		// getIdentifier returns 0 when no array with that name exists, and in that case an empty
		// list is returned.
		int res = context.getResources().getIdentifier(name, "array",
				context.getPackageName());
		if (res > 0) {
			String[] countries = context.getResources().getStringArray(res);
			for (String country : countries) {
				// An entry with two comma-separated fields becomes a two-element array, which
				// CountryPageActivity reads as name and id.
				array.add(country.split(","));
			}
		}
		return array;
	}
	
	
}
