/*
 * Builds caller details in a CallInfo: a contact name from the device address book, plus a
 * location (tel circle) and a carrier name. resolveNumber parses the input with libphonenumber,
 * branches on the region code and derives a country-specific key, such as an area code, leading
 * digits or a slice of the raw "+"-prefixed input. It passes that key to a per-country lookup
 * method that queries the PhoneDatabase singleton. Each lookup fills the caller's CallInfo in
 * place and returns that same object, so the branch can then read getTelCircle() or
 * getCarrierName() to decide whether to fall back to the library's offline geocoder and carrier
 * mapper. resolveSimpleNumber is a shorter path without contacts that covers only US and IN.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.database.PhoneDatabase;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Has only static methods and keeps no fields; all results travel through the CallInfo argument,
 * which every lookup method mutates and then returns unchanged as a reference.
 */
public class PhoneNumberLookup {
	/**
	 * Used by the AU branch of resolveNumber with either the bracketed area code or the
	 * zero-stripped first token; the key goes to the database as given.
	 */
	public static CallInfo lookupLocationByCode(String strNumber, CallInfo callInfo, Context context)
	{
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryAustralia(strNumber, callInfo);
		return callInfo;
	}	
	/**
	 * Used by the BR branch with the text between the parentheses of the formatted number.
	 */
	public static CallInfo lookupPrefixByCode(String strNumber, CallInfo callInfo, Context context)
	{
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryBrazil(strNumber, callInfo);
		return callInfo;
	}
	/**
	 * Expects the raw input in "+880..." form; any other start leaves callInfo untouched. Input
	 * shorter than 4 characters, or shorter than 8 after a "+880" match, throws
	 * StringIndexOutOfBoundsException, which the callers in resolveNumber swallow.
	 */
	public static CallInfo lookupBangladesh(String strNumber, CallInfo callInfo, Context context)
	{
		String prefix=strNumber.substring(0,4);
		if(prefix!=null&&prefix.equals("+880"))
		{
		    // Keys are taken right after the four-character country prefix, longest first: for
		    // "+88029123456" they are "2912", then "291", "29", "2".
		    String key4=strNumber.substring(4, 8);
		    PhoneDatabase db = PhoneDatabase.getInstance(context);
		    db.queryBangladesh(key4, callInfo);
		    // A shorter key is tried only while getTelCircle() is still null after the previous
		    // query, so the longest matching prefix wins.
		    if(callInfo.getTelCircle()==null)
		    {
		      String key3=strNumber.substring(4, 7);
		      db = PhoneDatabase.getInstance(context);
		      db.queryBangladesh(key3, callInfo);
		      if(callInfo.getTelCircle()==null)
		      {
		        String key2=strNumber.substring(4, 6);
		        db = PhoneDatabase.getInstance(context);
		        db.queryBangladesh(key2, callInfo);
		        if(callInfo.getTelCircle()==null)
		        {
		          String key1=strNumber.substring(4, 5);
		          db = PhoneDatabase.getInstance(context);
		          db.queryBangladesh(key1, callInfo);
		        }
		      }
		    }
		}
		return callInfo;
	}
	
	/**
	 * Same longest-first scheme as lookupBangladesh, but with the three-character "+20" prefix and
	 * only two key lengths: "+20221234567" tries "22", then "2".
	 */
	public static CallInfo lookupEgypt(String strNumber, CallInfo callInfo, Context context)
	{
		String prefix=strNumber.substring(0,3);
		if(prefix!=null&&prefix.equals("+20"))
		{
		    String key2=strNumber.substring(3, 5);
		    PhoneDatabase db = PhoneDatabase.getInstance(context);
		    db.queryEgypt(key2, callInfo);
		    if(callInfo.getTelCircle()==null)
		    {
		      String key1=strNumber.substring(3, 4);
		      db = PhoneDatabase.getInstance(context);
		      db.queryEgypt(key1, callInfo);
		    }
		}
		return callInfo;
	}
	
	/**
	 * Key comes from extractLeadingDigits in the FR branch, so it is "1" or a three-digit string,
	 * or empty when extraction failed.
	 */
	public static CallInfo lookupFrance(String strNumber, CallInfo callInfo, Context context)
	{
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryFrance(strNumber, callInfo);
		return callInfo;
	}
	/**
	 * Key comes from extractFirstToken in the DE branch, so it keeps any leading zero of the
	 * formatted area code.
	 */
	public static CallInfo lookupGermany(String strNumber, CallInfo callInfo, Context context)
	{
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryGermany(strNumber, callInfo);
		return callInfo;
	}


	/**
	 * Only runs the query for "+91" input; numbers entered without the country code leave callInfo
	 * unchanged, and the IN branches then fall back to the library.
	 */
	public static CallInfo lookupIndia(String strNumber, CallInfo callInfo, Context context)
	{
        String prefix=strNumber.substring(0,3);
        if(prefix!=null&&prefix.equals("+91"))
        { 
            String key;
            // A longer input is taken to carry one separator after "+91": "+919876543210" (13
            // characters) gives "9876" from index 3, and "+91 9876543210" (14 characters) gives
            // "9876" from index 4.
            if (strNumber.length() > 13) {
            key = strNumber.substring(4, 8);
            } else {
            key = strNumber.substring(3, 7);
            }
            PhoneDatabase db = PhoneDatabase.getInstance(context);
            db.queryIndia(key,callInfo);
        }
		return callInfo;
	}
	/**
	 * Key comes from extractBracketedArea, so it is empty when the formatted number had no
	 * parentheses.
	 */
	public static CallInfo lookupIndonesia(String strNumber, CallInfo callInfo, Context context) {
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryIndonesia(strNumber, callInfo);
		return callInfo;
	}

	/**
	 * Key is the first two characters of the formatted MY number, or "" when that string is
	 * shorter.
	 */
	public static CallInfo lookupMalaysia(String strNumber, CallInfo callInfo, Context context) {
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryMalaysia(strNumber, callInfo);
		return callInfo;
	}

	/**
	 * Builds a CallInfo for inputNumber. It looks up the contact name first, only when contacts
	 * can be read. It then finds location and carrier by the code in phoneRegionCode, trying the
	 * database first and the library second. The input goes to parse with "US" as the default region.
	 * Returns null early (no cursor, or SA input shorter than four characters); otherwise
	 * setNumber always runs.
	 */
	public static CallInfo resolveNumber(Context context, String inputNumber) {
		CallInfo callInfo = new CallInfo();

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		PhoneNumberOfflineGeocoder phoneGeocoder = PhoneNumberOfflineGeocoder.getInstance();

		PhoneNumberToCarrierMapper phoneCarrierMapper = PhoneNumberToCarrierMapper.getInstance();
		// The contacts query runs only with the permission; without it callInfo gets no contact
		// name, and number parsing still follows.
		boolean canReadContacts = PermissionUtil.hasContactsPermission(context);

		if (canReadContacts) {
			try {

				// define the columns I want the query to return
				String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};

				//encode the phone number and build the filter URI
				Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(inputNumber));
				//query time
				Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
				// A null or already closed cursor makes the whole method return null, so no
				// location, carrier or number is filled in that case.
				try {
					if (cursor == null || cursor.isClosed()) {
						return null;
					}

					String contactName = null;
					String contactId = null;

					// Every matching contact row is read, and each non-null display name
					// overwrites the previous one, so the last row with a name decides the contact
					// name.
					if (cursor.moveToFirst()) {
						do {
							//Get contacts ID
							contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

							//Get contacts Name
							String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							if (name != null) {
								contactName = name;
								callInfo.setContactName(contactName);
							}

						} while (cursor.moveToNext());
					}
					// Closing here happens only when the loop finished without an exception.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// With "US" as the default region, input without a leading "+" is read as a US
			// national number; a parse failure lands in the outer catch, leaving only the contact
			// name and the number set.
			PhoneNumber phoneObj = phoneUtil.parse(inputNumber, "US");
			String phoneRegionCode = phoneUtil.getRegionCodeForNumber(phoneObj);
			// The region code is stored before any branching, so it is kept even when a later step
			// throws.
			callInfo.setRegionCode(phoneRegionCode);

			if (phoneRegionCode.equals("US")) {
				// Skips the first character of the string from formatInOriginalFormat and takes the next three as the
				// key. A value shorter than 4 characters throws into the outer catch.
				String areaCodeWithOne = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
				lookupUnitedStates(areaCodeWithOne.substring(1, 4), callInfo, context);

				// The library fills location and carrier only when the database left no tel
				// circle.
				if (callInfo.getTelCircle() == null) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			} else if (phoneRegionCode.equals("AU")) {
				String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);

				ArrayList<String> prefixList = splitBySpace(values);

				String prefix = null;
				if (prefixList.size() > 0) {
					prefix = prefixList.get(0);

					if (null != prefix) {
						// The regex strips leading zeros but keeps a lone "0": "02" becomes "2",
						// "0" stays "0".
						prefix = prefix.replaceFirst("^0+(?!$)", "");
					}
				}

				int nPos1 = values.indexOf("(");
				int nPos2 = values.indexOf(")");
				String strAreaCode = null;

				if (nPos1 != -1 && nPos2 != -1) {
					strAreaCode = values.substring(nPos1 + 1, nPos2);
				}

				// For "02 9374 4000" there are no parentheses, so the key is "2"; for "(02) 9374
				// 4000" it would be the unstripped "02".
				lookupLocationByCode(strAreaCode != null ? strAreaCode : prefix,
									 callInfo, context);

				// The carrier and location fallbacks each run when the field is empty or equals
				// the localized unknown text; a library result that is empty does not overwrite
				// what the database wrote.
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}

			} else if (phoneRegionCode.equals("IN")) {
				// lookupIndia works on the raw input, not the parsed number, so its key depends on
				// how the user typed it.
				lookupIndia(inputNumber, callInfo, context);

				if (callInfo.getTelCircle() == null) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			} else if (phoneRegionCode.equals("PK")) {
				// The number type picks the source: database lookups for FIXED_LINE and
				// FIXED_LINE_OR_MOBILE, the library alone for MOBILE, UNKNOWN, UAN and TOLL_FREE,
				// and nothing for any other type.
				PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneObj);
				if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
					try {
						lookupPakistan(inputNumber, callInfo, context);
					} catch (Exception e) {

					}
					// For a fixed line only the location is backfilled from the geocoder; the
					// carrier stays as the database left it.
					if (callInfo.getTelCircle() == null) {
						String location =
								phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
						callInfo.setTelCircle(location);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					try {
						lookupPakistan(inputNumber, callInfo, context);
					} catch (Exception e) {

					}

					if (callInfo.getTelCircle() == null) {
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UNKNOWN) || phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UAN)
						|| phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.TOLL_FREE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			} else if (phoneRegionCode.equals("TW")) {
				// TW keeps the first token of the formatted number, trimmed of leading and
				// trailing zeros: "02 2345 6789" gives "2", and "0800 000 123" gives "8".
				String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
				Log.e("km", "orginal number :" + values);
				ArrayList<String> prefixList = splitBySpace(values);
				String prefix = null;
				if (prefixList.size() > 0) {
					prefix = prefixList.get(0);

					if (null != prefix) {
						prefix = prefix.replaceFirst("^0+(?!$)", "");
						prefix = prefix.replaceAll("0+$", "");
					}
				}

				lookupTaiwan(prefix,
						callInfo, context);

				if (callInfo.getTelCircle() == null) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			} else if (phoneRegionCode.equals("BR")) {
				String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
				int nPos1 = values.indexOf("(");
				int nPos2 = values.indexOf(")");
				// Without parentheses both indexes are -1, substring(0, -1) throws, and the outer
				// catch skips every remaining lookup for this number.
				String strAreaCode = values.substring(nPos1 + 1, nPos2);

				lookupPrefixByCode(strAreaCode, callInfo, context);

				if (callInfo.getTelCircle() == null) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
            } else if (phoneRegionCode.equals("SA")) {
            	// FIXED_LINE and UNKNOWN numbers bypass the database and fill both fields from the
            	// library after the reparse below; MOBILE uses the library directly; other types
            	// get nothing.
            	PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneObj);
            	if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE) || phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UNKNOWN)) {
                            String strPhoneNumber = "";
                            if (inputNumber.length() < 4) {
                                return null;
                            }
                            // Drops the first four characters of the raw input, so this assumes a
                            // four-character prefix such as "+966". A remainder under 10
                            // characters gets "+96601" in front and goes to parse again:
                            // "+96612345678" leaves "12345678", which becomes "+9660112345678".
                            // Only the geocoder and carrier calls below see the replaced phoneObj.
                            strPhoneNumber = inputNumber.substring(4, inputNumber.length());
                            if(strPhoneNumber.length() < 10 )
                            {
                                strPhoneNumber = "+96601" + strPhoneNumber;
                            	phoneObj = phoneUtil.parse(strPhoneNumber, phoneRegionCode);
                             	
                            }
                            
            		callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
            		callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));
	            } else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)) {
	            		// Mobile numbers use the library with the number as first parsed.
	            		fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
            	}
            }
			else if (phoneRegionCode.equals("CH")) {
                // CH uses the zero-stripped first token as the key: "044 668 18 00" gives "44".
                String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
                ArrayList<String> prefixList = splitBySpace(values);
                String prefix = null;
                if (prefixList.size() > 0) {
                    prefix = prefixList.get(0);

                    if (null != prefix) {
                        prefix = prefix.replaceFirst("^0+(?!$)", "");

                    }
                }

                lookupSwitzerland(prefix,
                                 callInfo, context);
			
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}

            } else if (phoneRegionCode.equals("GB")) {
                // GB uses the same zero-stripped first token: "020 7946 0958" gives "20".
                String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
                ArrayList<String> prefixList = splitBySpace(values);
                String prefix = null;
                if (prefixList.size() > 0) {
                    prefix = prefixList.get(0);

                    if (null != prefix) {
                        prefix = prefix.replaceFirst("^0+(?!$)", "");

                    }
                }
                lookupUnitedKingdom(prefix,
                                     callInfo, context);
			
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unknown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}

            } else if (phoneRegionCode.equals("TW")) {
                String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
                ArrayList<String> prefixList = splitBySpace(values);
                String prefix = null;
                if (prefixList.size() > 0) {
                    prefix = prefixList.get(0);

                    if (null != prefix) {
                        prefix = prefix.replaceFirst("^0+(?!$)", "");
						prefix = prefix.replaceAll("0+$", "");
                    }
                }

                lookupTaiwan(prefix,
                                 callInfo, context);
			
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("AU")) {
                String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);

                ArrayList<String> prefixList = splitBySpace(values);

                String prefix = null;
                if (prefixList.size() > 0) {
                    prefix = prefixList.get(0);

                    if (null != prefix) {
                        prefix = prefix.replaceFirst("^0+(?!$)", "");
                        prefix = prefix.replaceAll("0+$", "");

                    }
                }

                int nPos1 = values.indexOf("(");
                int nPos2 = values.indexOf(")");
                String strAreaCode = null;

                if (nPos1 != -1 && nPos2 != -1) {
                    strAreaCode = values.substring(nPos1 + 1, nPos2);
                }
                lookupLocationByCode(strAreaCode != null ? strAreaCode : prefix,
                callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("BR")) {
                String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
                int nPos1 = values.indexOf("(");
                int nPos2 = values.indexOf(")");
                String strAreaCode = values.substring(nPos1 + 1, nPos2);
                lookupPrefixByCode(strAreaCode, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("ID")) {

			 // ID first fills both fields from the library, then the database lookup may replace
			 // them, and the library fallback below runs again only if a field ended empty or
			 // unknown.
			 callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
			 callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));
			
			// The key is the text between the parentheses of the formatted number, or "" when
			// there are none.
			String areaCode = extractBracketedArea(phoneUtil, phoneObj, phoneRegionCode);
			 lookupIndonesia(areaCode, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("MY")) {

			 // MY, SG, FR and DE follow the same order: library values first, then the database
			 // lookup, then a library fallback for fields that are empty or equal to the unknown
			 // text.
			 callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
			 callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));
			String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
			String code = "";
			try {
				// The key is the first two characters of the string from formatInOriginalFormat. A shorter string
				// leaves the key empty, and the lookup still runs with "".
				code = values.substring(0, 2);
			} catch (Exception e) {
				code = "";
			}
			lookupMalaysia(code, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("SG")) {

			 callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
			 callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));

			// For a Singapore national number 61234567 the key is "612"; one starting with 1 gives
			// just "1".
			String areaCode = extractLeadingDigits(phoneUtil, phoneObj, phoneRegionCode);
			 lookupSingapore(areaCode, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("FR")) {

			 callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
			 callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));

			// For a French national number 612345678 the key is "612".
			String areaCode = extractLeadingDigits(phoneUtil, phoneObj, phoneRegionCode);
			 lookupFrance(areaCode, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
            } else if (phoneRegionCode.equals("DE")) {

			 callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
			 callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));

			// The DE key keeps its leading zero: "030 123456" gives "030".
			String areaCode = extractFirstToken(phoneUtil, phoneObj, phoneRegionCode);
			 lookupGermany(areaCode, callInfo, context);
				if (TextUtils.isEmpty(callInfo.getCarrierName()) || callInfo.getCarrierName().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String carierName =
							phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(carierName)) {
						callInfo.setCarrierName(carierName);
					}
				}

				if (TextUtils.isEmpty(callInfo.getTelCircle()) || callInfo.getTelCircle().equalsIgnoreCase(context.getString(R.string.unKnown))) {
					String location =
							phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
					if (!TextUtils.isEmpty(location)) {
						callInfo.setTelCircle(location);
					}
				}
			} else if (phoneRegionCode.equals("EG")) {
				// EG follows the same type-based routing as PK, with lookupEgypt reading the raw
				// "+20..." input.
				PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneObj);
				if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
					try {
						lookupEgypt(inputNumber, callInfo, context);
					} catch (Exception e) {

					}
					if (callInfo.getTelCircle() == null) {
						String location =
								phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
						callInfo.setTelCircle(location);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					try {
						lookupEgypt(inputNumber, callInfo, context);
					} catch (Exception e) {

					}

					if (callInfo.getTelCircle() == null) {
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UNKNOWN) || phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UAN)
						|| phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.TOLL_FREE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			}

			else if (phoneRegionCode.equals("BD")) {
				// BD follows the same type-based routing as PK, with lookupBangladesh reading the
				// raw "+880..." input.
				PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneObj);
				if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
					try {
						lookupBangladesh(inputNumber, callInfo, context);
					} catch (Exception e) {

					}
					if (callInfo.getTelCircle() == null) {
						String location =
								phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH);
						callInfo.setTelCircle(location);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					try {
						lookupBangladesh(inputNumber, callInfo, context);
					} catch (Exception e) {

					}

					if (callInfo.getTelCircle() == null) {
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UNKNOWN) || phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UAN)
						|| phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.TOLL_FREE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			}
			else if (phoneRegionCode.equals("RU")) {
				// RU routes the other way round: fixed lines use only the library, mobiles use
				// only the database, and FIXED_LINE_OR_MOBILE tries the database before the
				// library.
				PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneObj);
				if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
					callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
					callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)) {
					// No library fallback follows for mobiles, so a database miss leaves both
					// fields as they were.
					try {
						lookupRussia(inputNumber, callInfo, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					try {
						lookupRussia(inputNumber, callInfo, context);
					} catch (Exception e) {

					}
					// Either missing field triggers the library call, which replaces both fields,
					// including one the database did fill.
					if (callInfo.getCarrierName() == null || callInfo.getTelCircle() == null) {
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				} else if (phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UNKNOWN) || phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.UAN)
						|| phoneNumberType.equals(PhoneNumberUtil.PhoneNumberType.TOLL_FREE)) {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
			} else {
				// Regions with no branch of their own get both fields from the library only.
				fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a caught exception as well, but not after the two early null returns.
		callInfo.setNumber(inputNumber);

		return callInfo;
	}

	/**
	 * Writes both fields unconditionally with English descriptions from the library, replacing
	 * anything already in callInfo.
	 */
	public static CallInfo fillFromPhoneUtil(PhoneNumberOfflineGeocoder phoneGeocoder, PhoneNumberToCarrierMapper phoneCarrierMapper, CallInfo callInfo, PhoneNumber phoneObj) {
		callInfo.setTelCircle(phoneGeocoder.getDescriptionForNumber(phoneObj, Locale.ENGLISH));
		callInfo.setCarrierName(phoneCarrierMapper.getNameForNumber(phoneObj, Locale.ENGLISH));
		return callInfo;
	}

	/**
	 * Key is three characters taken from the formatted US number, as cut by resolveNumber or
	 * resolveSimpleNumber.
	 */
	public static CallInfo lookupUnitedStates(String strNumber, CallInfo callInfo, Context context)
	{
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryUnitedStates(strNumber, callInfo);
		return callInfo;
	}
	/**
	 * StringTokenizer skips runs of spaces, so "02  9374" yields ["02", "9374"] with no empty
	 * entries, and an empty string yields an empty list.
	 */
	public static ArrayList<String> splitBySpace(String prefix) {
		StringTokenizer st = new StringTokenizer(prefix, " ");
		ArrayList<String> splittedText =  new ArrayList<String>();
		while (st.hasMoreTokens()) {
			splittedText.add(st.nextToken());
		}
		return splittedText;
	}
	/**
	 * Tries keys of four, three and two characters after "+92", stopping once getTelCircle() is
	 * non-null: "+92421234567" tries "4212", "421", "42". Input under 7 characters throws, and
	 * every caller catches it.
	 */
	public static CallInfo lookupPakistan(String strNumber, CallInfo callInfo, Context context) {
		
		String prefix = strNumber.substring(0, 3);
		if (prefix != null && prefix.equals("+92")) {
			String key4 = strNumber.substring(3, 7);
			PhoneDatabase db = PhoneDatabase.getInstance(context);
			db.queryPakistan(key4, callInfo);
			if (callInfo.getTelCircle() == null) {
				String key3 = strNumber.substring(3, 6);
				db = PhoneDatabase.getInstance(context);
				db.queryPakistan(key3, callInfo);
				if (callInfo.getTelCircle() == null) {
					String key2 = strNumber.substring(3, 5);
					db = PhoneDatabase.getInstance(context);
					db.queryPakistan(key2, callInfo);
				}
			}
		}
		return callInfo;

	}
	/**
	 * A single query with the three characters after "+7": "+74951234567" gives "495". Input under
	 * 5 characters throws, which callers catch.
	 */
	public static CallInfo lookupRussia(String strNumber, CallInfo callInfo, Context context) {
		
		String prefix = strNumber.substring(0, 2);
		if (prefix != null && prefix.equals("+7")) {
			String key = strNumber.substring(2, 5);
			PhoneDatabase db = PhoneDatabase.getInstance(context);
			db.queryRussia(key, callInfo);
			
		}
		return callInfo;

	}
	/* SG:Singapore */
	public static CallInfo lookupSingapore(String strNumber, CallInfo callInfo, Context context)
	{
		// Called from the SG branch with a key from extractLeadingDigits.
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.querySingapore(strNumber, callInfo);
		return callInfo;
	}

    /* CH:Switzerland */
    public static CallInfo lookupSwitzerland(String strNumber, CallInfo callInfo, Context context) {
        PhoneDatabase db = PhoneDatabase.getInstance(context);
        db.querySwitzerland(strNumber, callInfo);
        return callInfo;
    }

    /* TW:Taiwan */
    public static CallInfo lookupTaiwan(String strNumber, CallInfo callInfo, Context context) {
        // Called from the TW branch with a key trimmed of both leading and trailing zeros.
        PhoneDatabase db = PhoneDatabase.getInstance(context);
        db.queryTaiwan(strNumber, callInfo);
        return callInfo;
    }
    /* GB:United Kingdom */
	public static CallInfo lookupUnitedKingdom(String strNumber, CallInfo callInfo, Context context)
	{
		// Called from the GB branch with the leading-zero-stripped first token.
		PhoneDatabase db = PhoneDatabase.getInstance(context);
		db.queryUnitedKingdom(strNumber, callInfo);
		return callInfo;
	}

    /*ID:Indonesia */
	public static String extractBracketedArea(PhoneNumberUtil phoneUtil, PhoneNumber phoneObj, String phoneRegionCode)
	{
		String areaCode = "";
		try {
			String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
			Log.e("RV",values);
			int nPos1 = values.indexOf("(");
			int nPos2 = values.indexOf(")");
			// With no "(" and no ")", both indexes are -1 and substring throws, so the catch
			// returns "" instead of a key.
			areaCode = values.substring(nPos1 + 1, nPos2);
		} catch (Exception e) {
			areaCode = "";
		}
		return areaCode;
	}

	/**
	 * Leading digits of the national number without a leading zero:
	 * the first digit if it is 1, otherwise the first three (used for SG and FR).
	 */
	public static String extractLeadingDigits(PhoneNumberUtil phoneUtil, PhoneNumber phoneObj, String phoneRegionCode) {
		String areaCode = "";
		try {
			// The national number is a long, so its text carries no formatting; a number shorter
			// than three digits that does not start with 1 makes substring throw, and the key
			// becomes "".
			String values = String.valueOf(phoneObj.getNationalNumber());
			if (values.startsWith("0")) {
				values = values.substring(1);
			}
			if (values.startsWith("1")) {
				areaCode = values.substring(0, 1);
			} else {
				areaCode = values.substring(0, 3);
			}
		} catch (Exception e) {
			areaCode = "";
		}
		return areaCode;
	}

	/**
	 * First space-delimited segment of the formatted number for the given region
	 * (used for DE).
	 */
	public static String extractFirstToken(PhoneNumberUtil phoneUtil, PhoneNumber phoneObj, String phoneRegionCode) {
		String areaCode = "";
		try {
			String values = phoneUtil.formatInOriginalFormat(phoneObj, phoneRegionCode);
			// Splitting on a single space means a leading space would make the first token empty.
			String[] tokens = values.split(" ");
			if (tokens.length > 0) {
				areaCode = tokens[0];
			}
		} catch (Exception e) {
			areaCode = "";
		}
		return areaCode;
	}

	/**
	 * Differs from resolveNumber: no contact lookup, no number set on the result, only US and IN
	 * use the database, and it never returns null; a parse failure returns the empty CallInfo.
	 */
	public static CallInfo resolveSimpleNumber(String inputNumber,Context context)
	{
		CallInfo callInfo = new CallInfo();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		 PhoneNumberOfflineGeocoder phoneGeocoder = PhoneNumberOfflineGeocoder.getInstance();
		PhoneNumberToCarrierMapper phoneCarrierMapper = PhoneNumberToCarrierMapper.getInstance();
        try
        {

				PhoneNumber phoneObj = phoneUtil.parse(inputNumber,"US");
				String phoneRegionCode = phoneUtil.getRegionCodeForNumber(phoneObj);
			
				
				if(phoneRegionCode.equals("US"))
				{
					String areaCodeWithOne=phoneUtil.formatInOriginalFormat(phoneObj,phoneRegionCode);
	         		lookupUnitedStates(areaCodeWithOne.substring(1,4),callInfo,context);
					if(callInfo.getTelCircle()==null)
					{
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				}
				else if (phoneRegionCode.equals("IN")) {
					lookupIndia(inputNumber, callInfo, context);

					if (callInfo.getTelCircle() == null) {
						fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
					}
				} else {
					fillFromPhoneUtil(phoneGeocoder, phoneCarrierMapper, callInfo, phoneObj);
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The returned CallInfo has no number set, so callers that need it must set it themselves.
		return callInfo;
	}
}
